/*
 * Base activity for screens that list social posts. It keeps one shared list of Post objects,
 * merges server replies into it, and saves and reloads those replies through per-user preference
 * storage. It also turns row callbacks from the list adapter into navigation, share, favorite,
 * like, follow, comment and delete requests. Every request here passes the single networkCallback,
 * which routes each reply by its URL path, often re-fetches the affected post, and passes results
 * to the empty hooks onDataLoaded, onContentDeleted and onFollowAdded for subclasses. While any
 * row is marked selected, a list tap only clears the selection.
 */
package com.tortavia.cling.util.baseactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.ContentListAdapter;
import com.tortavia.cling.baseview.SocialContentView;
import com.tortavia.cling.share.ShareManager;
import com.tortavia.cling.map.TrailRecordPagerActivity;
import com.tortavia.cling.menu.timeline.TimeLineBubbleDetailActivity;
import com.tortavia.cling.model.community.ArticleResponse;
import com.tortavia.cling.model.community.Post;
import com.tortavia.cling.social.TipLikeUsersActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.ImageCacheManager;
import com.tortavia.cling.util.ImageLoader;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public abstract class ClingContentCacheActivity  extends ClingRefreshActivity{
	/**
	 * Used by loadRecentCache as a maximum cache age: 30 * 24 * 3600 = 2,592,000 seconds, which fits
	 * in an int.
	 */
	private static int cacheDays=30;
	/**
	 * Key under the reply's data map that holds the array of post maps. It is used both when
	 * parsing live replies and when reading the cache.
	 */
	private String contentsKey="contents";
	/**
	 * Shared, mutable list that parseArticles, loadArticles and upsertArticle write into.
	 * buildArticleMap and loadArticles put this same list object into the maps they return, so
	 * later changes show through those maps.
	 */
	protected ArrayList<Post> articleList = new ArrayList<Post>();
	public EditText mEditInputServer=null;
	public AlertDialog mAdlgAlert=null;
	protected boolean isInitialized=false;
	/**
	 * The %d is filled with the post id in onContentLoaded to build the link that gets shared.
	 */
	private String detailUrlFormat="http://m.activity.vendor.example/article/detail/%d";
	 /**
	  * Installed on refreshListView in onCreate. A tap while any row is selected only clears the
	  * selection; the item's own action runs only when nothing is selected.
	  */
	 protected AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)     {

	      LogUtil.info(simpleClassName, "Content listview pressed: %d", position);
	      if(null!= selectedViews &&selectedViews.size()>0){
	    	  clearSelectedViews();
	      }
	      else{
	    	  onItemPressed(position);
	      }
	      
	    }
	  };
	  /**
	   * Rows currently marked selected. The list is created on the first selection and is null
	   * until then, which every reader checks.
	   */
	  private ArrayList<SocialContentView> selectedViews=null;
	  /**
	   * Receives row callbacks from the list adapter and maps each one to navigation or a network
	   * request. Request paths show the waiting dialog, and networkCallback's reply handling later
	   * dismisses it.
	   */
	  protected ContentListAdapter.ContentListener contentViewListener = new ContentListAdapter.ContentListener() {
			@Override
			public void onLikeClick(int userid) {
				// isUserSelf returns false for every id, so this always opens the homepage page
				// with the id in the bundle.
				if (isUserSelf(userid)) {

				} else {
					Bundle b = new Bundle();

					b.putInt("userid", userid);
					startPage(UserHomepageNewV2Activity.class, b);

				}

			}

			@Override
			public void onContentClick(SocialContentView view) {
				// Tapping a row's content drops just that row from the selection set, without
				// calling resetSelection on it.
				removeSelectedView(view);

			}

			@Override
			public void onContentSelected(SocialContentView view ,boolean bSelected) {
				// Every earlier selection is reset first, so selectedViews holds at most one row.
				// A deselect call then finds an empty list and changes nothing.
				clearSelectedViews();
				if(null!= view){
					try{
						if(bSelected){
							if(selectedViews==null){
								selectedViews=new ArrayList<SocialContentView>();
							}
							
							if(false==selectedViews.contains(view)){
								selectedViews.add(view);
							}
						}
						else{
								removeSelectedView(view);
							
						}
						
					}
					catch(Exception e){
						
					}
				}
			}

			@Override
			public void onAttachmentClick(Post.Bubble bubble, int contentuserid) {
				// Passes the bubble's start and end time, activity type and parameter, plus a
				// nav-from value of 1, to the bubble detail page.
				Bundle b = new Bundle();
				b.putInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_BUBBLE_DETAIL_NAV_FROM", 1);
				b.putLong("starttime", bubble.startTime);
				b.putLong("endtime", bubble.endTime);
				b.putInt("sporttype", bubble.actType);
				b.putInt("userid", contentuserid);
				b.putInt("params", bubble.bubbleParam);
				startPage(TimeLineBubbleDetailActivity.class, b);		
				
				
			}

			@Override
			public void onLinkClick(Post.Trail trail, int contentuserid) {
				Bundle b = new Bundle();
				b.putInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_GPS_ID", trail.gpsId);
				b.putInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_TRACK_RECORD_USER_ID", contentuserid);
				b.putLong("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_DAYTIME", trail.startTime);
				b.putLong("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_ENDTIME", trail.endTime);
				b.putInt("com.tortavia.cling.util.ClingConst.BUNDLE_STRING_MAP_DETAIL_TRAIL_TYPE", trail.trailType);
				b.putInt("com.tortavia.cling.util.ClingConst.STRING_BUNDLE_MAP_DETAIL_NAV_FROM", 1);
				// The converted trail is handed over through the ImageCacheManager singleton
				// rather than the bundle, so it is set before startPage.
				ImageCacheManager.getInstance().currentTrail=(ClingCommonUtil.convertTrail(trail));
				startPage(TrailRecordPagerActivity.class, b);	
				
			}


			@Override
			public void onContentLoaded(Post post) {
				// Sharing happens only when dataCenter exists. The share call is followed at once
				// by unbinding ShareManager, which onCreate bound.
				if(null!=dataCenter){
					String urlString=String.format(detailUrlFormat,post.id);
					ShareManager.shareImage(ClingContentCacheActivity.this, urlString,null);
					ShareManager.unbindActivity(ClingContentCacheActivity.this);
				}
				
			}


			@Override
			public void onUserListLoaded(ArrayList<UserProfile2> userprofiles) {
				// The liked-by user list goes through the ImageCacheManager singleton, not a
				// bundle.
				ImageCacheManager.getInstance().likeUsers=userprofiles;
				startPage(TipLikeUsersActivity.class);
			}


			@Override
			public void onImageClick(int contentuserid) {
				onLikeClick(contentuserid);
			}


			@Override
			public void onDelete(Post p) {
				if(null!=networkRequester){
					showDefaultWaitingDialog();
					// p.collection ^ 1 flips a 0/1 flag: a post with collection 1 is submitted
					// with 0, and one with 0 is submitted with 1.
					networkRequester.favoriteSubmit((long) p.id, p.collection ^ 1, networkCallback);
				}
				
			}


			@Override
			public void onShare(Post p) {
				// This callback opens the delete confirmation for the post.
				confirmDeleteArticle(p);
				
				
			}


			@Override
			public void onPageScrolled(int loadSeqId) {
				if(null!=networkRequester){
					showDefaultWaitingDialog();
					// loadSeqId is sent to likeSubmit as the content id.
					networkRequester.likeSubmit((long) loadSeqId, networkCallback);
				}
				
			}


			@Override
			public void onMore(int position) {
				onSocialItemClicked(position);
				
			}

			@Override
			public void onRetry(int position) {
				// Positions of 0 or less send nothing; otherwise the position value itself goes to
				// followUser.
				if(null!=networkRequester&&position>0){
					showDefaultWaitingDialog();
					networkRequester.followUser(position, networkCallback);
				}
				
			}
			
		};
	  private boolean isUserSelf(int userid){
		  return false;
	  }
	private void removeSelectedView(SocialContentView view){
		if(null!=selectedViews &&selectedViews.contains(view)){
			selectedViews.remove(view);
		}
	}

	private void clearSelectedViews(){
	  	
	  	// Each row's selection look is reset before the list is emptied, and the list object is
	  	// kept for reuse.
	  	if(null!=selectedViews&&selectedViews.size()>0){
	  		for(SocialContentView view :selectedViews){
	  			 view.resetSelection(true);
	  		}
	  		
	  		selectedViews.clear();
	  	}
	  }
	/**
	 * Post id targeted by the last comment dialog; the submit branch of networkCallback re-fetches
	 * this post. It is -1 until a dialog is shown.
	 */
	private int commentTargetId=-1;
	protected void onFollowAdded(){
		
	}
	/**
	 * Every reply first stops the refresh and load-more indicators, then is routed by the server
	 * path its request URL starts with. Unmatched URLs get no further handling, and true is
	 * returned in all cases.
	 */
	private ResponseListener networkCallback=new ResponseListener() {

		@Override
		public boolean onResponse(UploadRequest request,
				HashMap<String, Object> resultMap) {
			
			stopRefreshing();
			stopLoadMore();
			// Praise and collection replies carry the post id under data.id, and that post is
			// re-fetched. The waiting dialog is not dismissed here; it stays up until the
			// follow-up get reply dismisses it.
			if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/praise?")||
					request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/collection?")){
				Map<String, Object> map = (Map<String, Object>) resultMap.get("data");
                if(null!=map){
                	int id=ClingCommonUtil.getIntValue(map, "id");
                	 requestContentInfo(id);
                }
               
				
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/submit?")){/////post text
				
               requestContentInfo(commentTargetId);
				
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/get?")){
				dismissWaitingDialog();
				onDataLoaded(resultMap);
			} else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"social/content/delete?")){
                  dismissWaitingDialog();				
                  showToast(getString(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE_SUCCESSFULLY));
                  // The success toast shows for every delete reply, but onContentDeleted runs only
                  // when data is a map with an id above 0.
                  Map data = (Map<String, Object>) resultMap.get("data");
                  if(data!=null&&data instanceof Map){
                	  int podtoid = ClingCommonUtil.getIntValue((Map<String, Object>) data, "id");
					
					if(podtoid>0){	
						onContentDeleted(podtoid);
					}
                    
                }
               
			}
			else if(request.url.startsWith(ClingNetWorkService.mServerBaseUrl+"follow/add?")){
                dismissWaitingDialog();
				
                 onFollowAdded();
               
			}
			return true;
		}

		@Override
		public boolean onSimpleResponse(UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public void onFileDownloadResponse(UploadRequest request,
				Object response) {
			
			LogUtil.info(simpleClassName, "onFileDownloadResponse(), url: %s",
					request);
			// A finished download's URL is evicted from ImageLoader's cache.
			ImageLoader.removeFromCache(request.url);
		}
		
	
		

		@Override
		@Deprecated
		public void onResponse(UploadRequest request, String response) {


		}

		// showErrorToast, overridden below, also stops the list indicators.
		@Override
		public void onNetworkFailed(UploadRequest request, Object error) {
			dismissWaitingDialog();
			showErrorToast(error);
		}
		
	};

	
	/**
	 * Removes only the first post with the id. The break right after remove leaves the for-each
	 * loop before its iterator would throw ConcurrentModificationException.
	 */
	protected void removeArticleById(ArrayList<Post> articlelist, int id){
		
		if(null!=articlelist&&articlelist.size()>0){
			for(Post p:articlelist){
				if(p.id==id){
					articlelist.remove(p);
					break;
				}
			}
		}
	}
	/**
	 * Matches by id, not by object identity. It returns the element already in the list, or null
	 * when the list is null or has no match.
	 */
	protected Post findArticleById(Post rp,ArrayList<Post> articlelist){
		if(null!=articlelist){
			for(Post p:articlelist){
				if(p.id==rp.id){
					return p;
					
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Reads the stored map for the key and, when maxElapseTime is positive, drops it if it is
	 * older than that many seconds by its backtime field. Example: backtime 1,000,000 and now
	 * 3,592,001 give an age of 2,592,001, over the 30-day limit, so null is returned. A
	 * maxElapseTime of 0 or less skips the check and returns whatever was stored.
	 */
	protected Map<String, Object> loadCachedResponse(String key,long maxElapseTime){
		 Map<String, Object> dataMap = ClingSharedPreferenceUtil.getInstance().loadUserContent(key);
		 if(maxElapseTime>0){
			 if(dataMap!=null){
				 int backtime=ClingCommonUtil.getIntValue(dataMap, "backtime");
				// entries without a saved time are returned without an age check
				if(backtime>0){
					long currenttime= TimeUtils.getCurrentSeconds();
					long lastsavedtime = backtime;
					if ((currenttime-lastsavedtime)>maxElapseTime) {
						dataMap=null;
					}
					else{
						// The formatted time is only logged.
						SimpleDateFormat fomatter=new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
						String datestr= TimeUtils.formatDate(lastsavedtime, fomatter);
						LogUtil.info(simpleClassName,"last saved timestamp: %s",datestr);
					}
				}
			 }
			 else{
				 dataMap=null;
			 }
			 
		 }
		return dataMap;
		
	}
	protected void storeCachedResponse(String key,Map<String,Object> value){
		 ClingSharedPreferenceUtil.getInstance().saveUserContent(key, value);
	}
	
	protected void removeCachedData(String key){
		ClingSharedPreferenceUtil.getInstance().removeUserContent(key);
	}

	/**
	 * Merges the reply into articleList and returns a map wrapping that list. Null input returns
	 * null and leaves the list unchanged.
	 */
	protected Map<String, Object> processArticleResponse(Map<String, Object> resultMap) {
		
		if(null!=resultMap){
			
			parseArticles(resultMap);
			
			return buildArticleMap();
		}
		
		
		
		return null;
	}
	/**
	 * Each post map becomes a Post that is upserted into articleList, so a post already held by id
	 * is replaced in place and new ones are appended. Returns the raw post maps, or null when the
	 * reply, its data or its contents entry is missing.
	 */
	protected ArrayList<Map<String, Object>> parseArticles(Map<String, Object> resultMap) {
		
		if(null!=resultMap){
			Map<String, Object> map = (Map<String, Object>) resultMap.get("data");
			
				if(null!=map){
					ArrayList<Map<String, Object>> articms =  ( ArrayList<Map<String, Object>>) map.get(contentsKey);
					
					if(articms!=null){
						for(Map<String, Object> articm : articms){
							Post postdto= new Post(articm);
							upsertArticle(postdto, articleList);
							
						}
						
					}		
					return articms;
					
				}
		}
		
		return null;
	}
	/**
	 * Appends two entries in order: a map holding the cached user profile under UserProfile, then
	 * the cached articles map. loadArticles always returns a map, so both are added.
	 */
	protected void addProfileAndCachedArticles(ArrayList<Map<String, ?>> dataList,String key){
		if(null!=dataList){
			UserProfile2 userProfile=AppState.getInstance().getCachedUserInfo();	
			Map<String,UserProfile2> mapProfile=new HashMap<String,UserProfile2>();
			mapProfile.put("UserProfile", userProfile);
			dataList.add(mapProfile);
				Map<String, Object> articleMap =  loadArticles(key);
				if(articleMap!=null){
					dataList.add(articleMap);
				}	
		}
		
			
	}
	protected void addProfileAndData(ArrayList<Map<String, ?>> dataList,Map<String, Object> articleMap){
		if(null!=dataList){
			UserProfile2 userProfile=AppState.getInstance().getCachedUserInfo();
			Map<String,UserProfile2> mapProfile=new HashMap<String,UserProfile2>();
			mapProfile.put("UserProfile", userProfile);
			dataList.add(mapProfile);
			dataList.add(articleMap);
		}
	}
	/**
	 * When a fresh cache entry holds contents, articleList is cleared and rebuilt from it;
	 * otherwise articleList keeps its current posts. Either way, the returned map wraps
	 * articleList under articlelist.
	 */
	protected Map<String, Object> loadArticles(String key) {
		Map<String, Object> dataMap =loadRecentCache(key);
		if(dataMap!=null){
			Map<String,Map<String,Object>> map=(Map<String, Map<String, Object>>) dataMap.get("data");
			Object articlesObj=map.get(contentsKey);
			if(articlesObj!=null){
				ArrayList<Map<String,Object>> articlems=(ArrayList<Map<String, Object>>) articlesObj;
				if(articlems!=null){
					articleList.clear();
					for(Map<String,Object> articlem:articlems){
						Post postdto=new Post(articlem);
						articleList.add(postdto);
					}
					
				}
				
			}
			
		}
		
		
		Map<String,Object> articleMap=new HashMap<String,Object>();
		articleMap.put("articlelist", articleList);
		return articleMap;
	}
	/**
	 * Returns null only if articleList has been set to null, since it is initialised at
	 * declaration.
	 */
	protected Map<String, Object> buildArticleMap() {
		Map<String, Object> articleMap=null;
		if(null!=articleList){
			articleMap =new HashMap<String,Object>();
			articleMap.put("articlelist", articleList);
		}
		return articleMap;
	}
	/**
	 * Empty hook; networkCallback calls it with each content get reply.
	 */
	protected void onDataLoaded(Map<String, Object> resultMap) {
		
	}
	
	/**
	 * Empty hook, called with the id from a delete reply when that id is above 0.
	 */
	protected void onContentDeleted(int contentid){
		
	}
	
	/**
	 * A replacement keeps the old position. For ids [1,2,3] and an incoming post with id 2, index
	 * 1 is found, the old post is removed and the new one is inserted at 1, giving [1,2',3].
	 * Unknown ids are appended.
	 */
	protected void upsertArticle(Post dto,ArrayList<Post> articlelist) {
		Post pdto=findArticleById(dto,articlelist);
		if(pdto!=null){
			int index=articlelist.indexOf(pdto);
			articlelist.remove(pdto);
			articlelist.add(index, dto);
			
		}else{
			articlelist.add(dto);
		}
	}
	/**
	 * Turns the reply's data map into a Post through ArticleResponse and upserts it. A missing
	 * reply or data map does nothing.
	 */
	protected void upsertArticleFromResponse(Map<String, Object> resultMap,ArrayList<Post> articlelist){
		if(null!=resultMap){
			Map<String, Object> map = (Map<String, Object>) resultMap.get("data");
			if(null!=map){
				upsertArticle(new ArticleResponse(map).toPost(), articlelist);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.enableTag(simpleClassName);
		  // The click listener is attached only if refreshListView already exists after
		  // super.onCreate. The ShareManager binding here pairs with the unbind in
		  // onContentLoaded.
		  isInitialized=true;
		    this.needNetworkService = true;
			if(null!=refreshListView){
				refreshListView.setOnItemClickListener(itemClickListener2);
			}
			
			ShareManager.bindActivity(this);
	}
	
	/**
	 * Same two-entry layout as addProfileAndData, with the profile map at index 0 and articleMap
	 * at index 1, but in a new list. articleMap is added even when it is null.
	 */
	protected ArrayList<Map<String, ?>> buildProfileList(Map<String, Object> articleMap) {
		UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
		
		Map<String, UserProfile2> map=new HashMap<String,UserProfile2>();
		
		map.put("UserProfile", profile);
		ArrayList<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();
		
		dataList.add(map);
		
		dataList.add(articleMap);
		return dataList;
	}
	/**
	 * New-list form of addProfileAndCachedArticles. As a side effect, loadArticles refills
	 * articleList from the cache.
	 */
	protected ArrayList<Map<String, ?>> buildArticleListWithProfile(String key){
		UserProfile2 profile = AppState.getInstance().getCachedUserInfo();
		ArrayList<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();	
		Map<String, UserProfile2> map=new HashMap<String,UserProfile2>();		
		map.put("UserProfile", profile);
		dataList.add(map);
		Map<String, Object> articleMap =  loadArticles(key);
		if(articleMap!=null){
			dataList.add(articleMap);	
		}
		return dataList;
		
	}
	
	protected void saveCachedData(String key,Map<String,Object> articlemap){
		 storeCachedResponse(key, articlemap);
		 
	}
	
	protected void saveCache(String key, Map<String, Object> map) {
		saveCachedData(key, map);
	}

	protected Map<String, Object> loadCache(String key) {
		return loadRecentCache(key);
	}

	protected Map<String, Object> loadRecentCache(String key) {
		Map<String, Object> dataMap =loadCachedResponse(key,cacheDays*24*3600);
		
		return dataMap;
	}
	protected void requestContentInfo(int contentid) {
		if(null!=networkRequester){
			networkRequester.getContentDetails((long) contentid,0,2, networkCallback);
		}
		
	}
	
	protected void onSocialItemClicked(int contentuserid) {
		
		
	}
	/**
	 * The target id is saved before the dialog opens, so the submit reply re-fetches that post.
	 * The positive button reads mEditInputServer, which is rebuilt on each call.
	 */
	protected void showCommentDialog(final int targetId){
		commentTargetId=targetId;
		mEditInputServer = new EditText(this);
		mEditInputServer.setBackground(null);
		
		mEditInputServer.setFocusable(true);
		mEditInputServer.setImeOptions(EditorInfo.IME_ACTION_SEND); 
		hideKeyboard(mEditInputServer);
		mAdlgAlert =  createAlertDialog(this ,AlertDialog.THEME_HOLO_DARK,getString(R.string.SOCIAL_POST_COMMENT_DIALOG_TITLE),null);
		
		mAdlgAlert.setIcon(R.drawable.social_post_2x);
		mAdlgAlert.setView(mEditInputServer);
		mAdlgAlert.setButton(
				DialogInterface.BUTTON_POSITIVE,
				this. getString(R.string.SOCIAL_SPORT_DETAIL_POST_DESCRIPTION),
				new DialogInterface.OnClickListener() {
					
					@Override						
					public void onClick(
							DialogInterface dialog,
							int which) {
						String text=mEditInputServer.getText().toString();
						postComment(targetId, text);
					}
				});
			
		mAdlgAlert.show();
		
	
	}
    /**
     * Null or empty text sends nothing and shows no waiting dialog.
     */
    protected void postComment(int targetId,String text){
		
		if(null!=networkRequester&&null!=text&&text.length()>0){
			showDefaultWaitingDialog();
			networkRequester.postTextComment(-1,-1,targetId, text, networkCallback);
		}
	}
    
	/**
	 * The list refresh and load-more indicators stop only when refreshListView exists, before the
	 * parent shows the error.
	 */
	@Override
	protected void showErrorToast(Object errorMsg) {
        if(null!=refreshListView){
			
			stopLoadMore();
			stopRefreshing();
		}
		super.showErrorToast(errorMsg);
	}
	
	/**
	 * Results are forwarded to ShareManager after the parent handles them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Nothing is shown without networkRequester, which is checked again when the button is
	 * clicked. The delete reply goes to networkCallback.
	 */
	protected void confirmDeleteArticle(final Post article)
	{
		if (null != networkRequester)
		{
			AlertDialog create = createAlertDialog(
					this,
					AlertDialog.THEME_HOLO_DARK,
					getString(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE_ALERT_TITLE),getString(R.string.SOCIAL_CONTENT_USER_ACTIONS_DELETE_ALERT));
			
			create.setButton(
					DialogInterface.BUTTON_POSITIVE,
					getString(R.string.String_OK),
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								if (null != networkRequester)
								{
									showDefaultWaitingDialog();
									networkRequester
											.deleteTip(
													article.userId,
													article.id,
													networkCallback);
								}
								break;
							}
						}
					});
			create.show();
		}
	}
	
}
