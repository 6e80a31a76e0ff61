/*
 * Shows one check-in mission as a pull-to-refresh list: a header with today's and total counts
 * plus either a join button or the user's own rank and check-in icon, followed by a paged
 * leaderboard. onCreate reads the mission id from the launching intent and shows any cached
 * detail; onResume and the list gestures call loadData, which requests one page. requestCallback
 * merges each detail page into checkData, caches page 1, and then on the UI thread rebuilds the
 * list and advances pageIndex. Join and check-in replies restart from page 1, and the loading flag
 * stops detail requests from overlapping.
 */
package com.tortavia.cling.social.check;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.adapter.BaseListAdapter;
import com.tortavia.cling.model.community.UserProfile;
import com.tortavia.cling.social.PostActivity;
import com.tortavia.cling.social.tip.SocialTipListActivity;
import com.tortavia.cling.social.userhome.UserHomepageNewV2Activity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.PathConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * Depends on the base activity supplying networkRequester, navigationBar and refreshListView, plus
 * the cache, image-loading and page-start helpers called below.
 */
public class CheckDetailActivity extends ClingFinalBaseActivity {
    /**
     * Turns the maps built by buildDataList into rows: view type 0 renders the header from the
     * checkData stored under headerKey, and any other type renders a leaderboard row.
     */
    private class CheckListAdapter extends BaseListAdapter {
        public CheckListAdapter(Context context, List<? extends Map<String, ?>> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View contentView = convertView;
            Object obj = getItem(position);
            // A new row is inflated only when nothing can be recycled; a header is built even
            // without an item, but a leaderboard layout needs a non-null item.
            if (contentView == null) {
                if (type == 0) {
                    contentView = this.inflater.inflate(R.layout.view_check_detail_header, null);
                    contentView.setTag(new HeaderViewHolder(contentView));
                } else if (obj != null) {
                    contentView = this.inflater.inflate(R.layout.view_check_leader_board_item, null);
                    contentView.setTag(new LeaderBoardViewHolder(contentView));
                }
            }
            // Binding needs both an item and a view; the tag set at inflation supplies the
            // matching holder.
            if (!(obj == null || contentView == null)) {
                if (type == 0) {
                    UserProfile header = (UserProfile) ((Map) obj).get(CheckDetailActivity.this.headerKey);
                    ((HeaderViewHolder) contentView.getTag()).bind(header);
                } else {
                    // castObject may return null, and in that case the recycled row is returned
                    // without being rebound.
                    UserProfile2 rankedUser = (UserProfile2) ClingCommonUtil.castObject(obj);
                    if (rankedUser != null) {
                        ((LeaderBoardViewHolder) contentView.getTag()).bind(rankedUser);
                    }
                }
            }
            // Returns a blank placeholder View rather than null when there was nothing to bind.
            if (obj == null || contentView == null) {
                return new View(CheckDetailActivity.this);
            }
            return contentView;
        }
    }

    /**
     * Holds the header's views, looked up once per inflated header so that later binds skip
     * findViewById.
     */
    private class HeaderViewHolder {
        public RecyclingImageView avatar;
        public ImageView iconBg;
        public TextView iconFgText;
        public View iconLayout;
        public TextView joinInView;
        private View todaySection;
        public View descSection;
        public TextView descValue;
        public TextView tagValue;
        public View myCheckView;
        public RecyclingImageView myAvatar;
        public TextView myRank;
        public TextView myValue;
        public TextView todayNumber;
        public TextView totalCount;

        public HeaderViewHolder(View headerView) {
            this.descSection = headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_VIEW_DESC_SECTION);
            this.iconLayout = headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_LAYOUT);
            this.avatar = (RecyclingImageView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_AVATAR);
            this.descValue = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_DESC_VALUE);
            this.tagValue = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_TAG_VALUE);
            this.iconBg = (ImageView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_BG);
            this.iconFgText = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_TOP_ICON_FG_TEXT);
            this.todaySection = headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_TODAY_CHECK_SECTION);
            this.todayNumber = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_TODAY_CHECK_NUMBER);
            this.totalCount = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_CHECK_TOTAL);
            this.joinInView = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_JOININ);
            this.myCheckView = headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_MY_CHECK);
            this.myRank = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_MY_CHECK_RANK);
            this.myAvatar = (RecyclingImageView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_MY_AVATAR);
            this.myValue = (TextView) headerView.findViewById(R.id.CHECK_DETAIL_HEADER_VIEW_MY_CHECK_VALUE);
        }

        /**
         * Does nothing unless mission data is present. It always sets today's count, the total
         * count and the tap target, then switches the layout on isJoined: 0 shows the description
         * and join button, anything else shows the user's rank and the check-in icon.
         */
        public void bind(UserProfile data) {
            if (data != null && data.mission != null) {
                // The string resource is a format pattern, for example a todayCount of 12 is
                // filled into its integer slot.
                String headerDesc = CheckDetailActivity.this.getString(R.string.CHECK_DETAIL_TODAY_CHECK_NUM);
                headerDesc = String.format(headerDesc, new Object[]{Integer.valueOf(data.mission.todayCount)});
                // Colours the formatted text with the blue colour resource; no size array is
                // passed.
                SpannableStringBuilder headerText = ClingCommonUtil.buildSegmentedText(headerDesc, null, new int[]{CheckDetailActivity.this.getResources().getColor(R.color.tortavia_blue)});
                this.todayNumber.setText(headerText);
                // The user's own avatar loads only when the server sent a self entry that has an
                // avatar.
                if (!(data.self == null || data.self.avatar == null)) {
                    CheckDetailActivity.this.loadRecyclingImage(this.myAvatar, data.self.avatar, CheckDetailActivity.this.requestCallback, true, true);
                }
                String buf = CheckDetailActivity.this.getString(R.string.CHECK_DETAIL_TOTAL_CHECK_NUM);
                this.totalCount.setText(String.format(buf, new Object[]{Integer.valueOf(data.mission.joinCount)}));

                // Tapping today's section opens the tip list in view type 1 for this check id.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(PathConstants.socialTipViewTypeKey, 1);
                        bundle.putInt(PathConstants.socialTipCheckIdKey, CheckDetailActivity.this.checkId);
                        CheckDetailActivity.this.startPage(SocialTipListActivity.class, bundle);
                    }
                };
                this.todaySection.setOnClickListener(clickListener);

                String avatarUrl;
                // Both branches set every one of the four sections' visibility, so a recycled
                // header never keeps the other state's layout.
                if (data.mission.isJoined == 0) {
                    this.descSection.setVisibility(View.VISIBLE);
                    this.joinInView.setVisibility(View.VISIBLE);
                    this.iconLayout.setVisibility(View.GONE);
                    this.myCheckView.setVisibility(View.GONE);

                    // Tag and intro come from the activity's checkData rather than the data
                    // argument; each null becomes an empty string so that no stale text remains.
                    String tag = CheckDetailActivity.this.checkData.mission.tagText;
                    if (tag == null) {
                        tag = "";
                    }
                    this.tagValue.setText(tag);

                    String desc = CheckDetailActivity.this.checkData.mission.intro;
                    if (desc == null) {
                        desc = "";
                    }
                    this.descValue.setText(desc);

                    // Joining shows the waiting dialog and sends joinCheck; the join reply in
                    // requestCallback then reloads page 1, which flips this header to the joined
                    // layout.
                    this.joinInView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CheckDetailActivity.this.networkRequester != null) {
                                CheckDetailActivity.this.showDefaultWaitingDialog();
                                CheckDetailActivity.this.networkRequester.joinCheck(CheckDetailActivity.this.checkId, CheckDetailActivity.this.requestCallback);
                            }
                        }
                    });
                } else {
                    this.descSection.setVisibility(View.GONE);
                    this.joinInView.setVisibility(View.GONE);
                    this.iconLayout.setVisibility(View.VISIBLE);
                    this.myCheckView.setVisibility(View.VISIBLE);
                    // Rank and personal value appear only when the server sent a self entry;
                    // otherwise the previous text stays.
                    if (data.self != null) {
                        this.myRank.setText(String.valueOf(data.self.rank));
                        SpannableStringBuilder spstr = CheckDetailActivity.this.buildCountText(data.type, R.string.CHECK_DETAIL_MY_CHECK_VALUE, data.self.checkParam);
                        // Type 0 uses the text built from the resource string at size 10; every
                        // numeric type uses 16, in scaled pixels, which is setTextSize's default
                        // unit.
                        int textSize = CheckDetailActivity.this.checkData.type == 0 ? 10 : 16;
                        this.myValue.setTextSize(textSize);
                        this.myValue.setText(spstr);
                    }

                    // The mission cover wins, and the avatar passed in the intent is the fallback.
                    if (data.mission.cover != null) {
                        avatarUrl = data.mission.cover;
                    } else {
                        avatarUrl = CheckDetailActivity.this.checkAvatar;
                    }
                    if (avatarUrl != null) {
                        // removeCSegment can return null, so the result is checked again before
                        // loading.
                        avatarUrl = ClingCommonUtil.removeCSegment(avatarUrl);
                        if (avatarUrl != null) {
                            CheckDetailActivity.this.loadRecyclingImage(this.avatar, avatarUrl, CheckDetailActivity.this.requestCallback, false, false);
                        }
                    }

                    // With isChecked equal to 0, the icon opens the post popup; the early return
                    // ends bind after that listener is set.
                    if (data.mission.isChecked == 0) {
                        this.iconBg.setImageResource(R.drawable.check_view_checked_done_3x);
                        this.iconFgText.setVisibility(View.GONE);
                        this.iconBg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckDetailActivity.this.showPostPopup(data);
                            }
                        });
                        return;
                    }
                    // The other state clears the listener explicitly, because a recycled header
                    // could still carry the popup listener from an earlier bind.
                    this.iconBg.setImageResource(R.drawable.check_view_btn_checked_3x);
                    this.iconBg.setOnClickListener(null);
                    this.iconFgText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds one leaderboard row's views, looked up once per inflated row.
     */
    private class LeaderBoardViewHolder {
        RecyclingImageView avatar;
        ImageView rankIcon;
        TextView rankNum;
        TextView nickname;
        TextView checkValue;

        public LeaderBoardViewHolder(View rowView) {
            this.rankIcon = (ImageView) rowView.findViewById(R.id.VIEW_CHECK_LEADER_BOARD_TOP_RANK_ICON);
            this.rankNum = (TextView) rowView.findViewById(R.id.VIEW_CHECK_LEADER_BOARD_TOP_RANK_NUM);
            this.avatar = (RecyclingImageView) rowView.findViewById(R.id.VIEW_CHECK_LEADER_BOARD_AVATAR);
            this.nickname = (TextView) rowView.findViewById(R.id.VIEW_CHECK_LEADER_BOARD_NICKNAME);
            this.checkValue = (TextView) rowView.findViewById(R.id.VIEW_CHECK_LEADER_BOARD_CHECK_VALUE);
        }

        /**
         * Ranks 1 to 3 get a trophy image and all other ranks hide the icon; every field is reset
         * on each bind because rows are recycled.
         */
        public void bind(UserProfile2 userProf) {
            if (userProf != null) {
                switch (userProf.rank) {
                    case 1:
                        this.rankIcon.setVisibility(View.VISIBLE);
                        this.rankIcon.setImageResource(R.drawable.social_friend_champion_icon_3x);
                        break;
                    case 2:
                        this.rankIcon.setVisibility(View.VISIBLE);
                        this.rankIcon.setImageResource(R.drawable.social_friend_secondcup_icon_3x);
                        break;
                    case 3:
                        this.rankIcon.setVisibility(View.VISIBLE);
                        this.rankIcon.setImageResource(R.drawable.social_friend_thirdcup_icon_3x);
                        break;
                    default:
                        this.rankIcon.setVisibility(View.GONE);
                        break;
                }
                this.rankNum.setText(String.valueOf(userProf.rank));
                CheckDetailActivity.this.loadRecyclingImage(this.avatar, userProf.avatar, CheckDetailActivity.this.requestCallback, true, true);
                // A null nickname becomes an empty string so that a recycled row does not keep the
                // previous user's name.
                String nickText = "";
                if (userProf.nickName != null) {
                    nickText = userProf.nickName;
                }
                this.nickname.setText(nickText);
                // The value format follows the mission type in checkData; if buildCountText
                // returns null for an unknown type, the old text is left in place.
                if (CheckDetailActivity.this.checkData != null) {
                    SpannableStringBuilder spstr = CheckDetailActivity.this.buildCountText(CheckDetailActivity.this.checkData.type, R.string.CHECK_DETAIL_CHECKED_DAYS, userProf.checkParam);
                    int textSize = CheckDetailActivity.this.checkData.type == 0 ? 10 : 16;
                    this.checkValue.setTextSize(textSize);
                    if (spstr != null) {
                        this.checkValue.setText(spstr);
                    }
                }
            }
        }
    }

    /**
     * Cover URL taken from the intent; it is used when the mission has no cover and is forwarded
     * to the edit page.
     */
    private String checkAvatar = null;
    /**
     * Created on the first refreshViews and then updated in place with the rebuilt list.
     */
    private CheckListAdapter adapter = null;
    private ArrayList<Map<String, Object>> dataList = null;
    /**
     * Merged result of all loaded pages; it holds null until the cache or the server supplies
     * data.
     */
    private UserProfile checkData = null;
    private int checkId = -1;
    private String checkName = null;
    /**
     * Taken from the intent and used only by updateNavBar before any mission data has arrived.
     */
    private int viewType = CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_JOININ;
    public static final String BUNDLE_KEY_CHECK_DETAIL_VIEW_TYPE = "com.tortavia.cling.social.CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_VIEW_TYPE";
    public static final String BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR = "com.tortavia.cling.social.CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR";
    public static final String BUNDLE_KEY_CHECK_DETAIL_CHECK_ID = "com.tortavia.cling.social.CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_ID";
    public static final String BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME = "com.tortavia.cling.social.CheckDetailActivity.BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME";
    public static int CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_JOININ = 0;
    public static int CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_CHECKED = 1;
    public static int CHECK_DETAIL_VIEW_TYPE_INDEX_CHECKED = 2;
    /**
     * The page to request next: reset to 1 by refresh, resume and join or check-in replies, and
     * incremented after each detail reply is shown.
     */
    private int pageIndex = 1;
    /**
     * Each request asks for 100 leaderboard entries.
     */
    private int pageSize = 100;
    private final String headerKey = "check_detail_header";
    private final String rankingKey = "check_detail_ranking";
    /**
     * A HashSet, so only distinct avatar URLs are kept and no ranking order survives.
     */
    private Set<String> rankedAvatars = new HashSet();
    public static final String TAG = "CheckDetailActivity";
    /**
     * Set by loadData and cleared after a detail reply is shown or after a detail request fails.
     */
    private boolean loading = false;

    /**
     * Dispatches every reply by matching the request URL against the server base URL plus an
     * endpoint path.
     */
    private ResponseListener requestCallback = new ResponseListener() {
        @Override
        public boolean onSimpleResponse(UploadRequest req, HttpResponse resp) {
            return false;
        }

        @Override
        public void onResponse(UploadRequest req, String resp) {
        }

        @Override
        public boolean onResponse(UploadRequest req, HashMap<String, Object> data) {
            // Stops all progress indicators and then merges the page; updateCheckData runs before
            // pageIndex advances, so it still sees the number of the page that was just fetched.
            if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/detail?")) {
                CheckDetailActivity.this.dismissWaitingDialog();
                CheckDetailActivity.this.stopRefresh();
                CheckDetailActivity.this.stopLoadMore();
                CheckDetailActivity.this.refreshListView.updateRefreshTime();
                CheckDetailActivity.this.updateCheckData(data);
                // Only the first page refreshes the saved top avatars and the cache, so the cache
                // holds the raw page-1 response that onCreate later shows.
                if (CheckDetailActivity.this.pageIndex <= 1) {
                    CheckDetailActivity.this.saveRankedAvatars();
                    CheckDetailActivity.this.cacheDetail(data);
                }
                // Rebuilding the list, clearing loading and advancing the page all happen together
                // on the UI thread; for example, after page 1 is shown, pageIndex becomes 2 for
                // the next load-more.
                CheckDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckDetailActivity.this.refreshViews();
                        CheckDetailActivity.this.loading = false;
                        CheckDetailActivity.this.pageIndex = CheckDetailActivity.this.pageIndex + 1;
                    }
                });
            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/join")) {
                // A join reply requests page 1 straight from the requester instead of through
                // loadData, so the loading flag is not set for this request.
                CheckDetailActivity.this.pageIndex = 1;
                CheckDetailActivity.this.networkRequester.requestCheckDetail(CheckDetailActivity.this.checkId, CheckDetailActivity.this.pageIndex, CheckDetailActivity.this.pageSize, CheckDetailActivity.this.requestCallback);
            } else if (req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/in")) {
                // A check-in reply reloads page 1 in the same way, so the header reflects the new
                // state.
                CheckDetailActivity.this.pageIndex = 1;
                CheckDetailActivity.this.networkRequester.requestCheckDetail(CheckDetailActivity.this.checkId, CheckDetailActivity.this.pageIndex, CheckDetailActivity.this.pageSize, CheckDetailActivity.this.requestCallback);
            }
            // Returns true for every URL, including ones that match none of the branches.
            return true;
        }

        @Override
        public void onNetworkFailed(UploadRequest req, Object error) {
            // Only a failed detail request clears loading, so the next refresh or load-more can
            // send a new request; every failure shows an error toast.
            if (req != null && req.url.startsWith(ClingNetWorkService.mServerBaseUrl + "check/mission/detail?")) {
                CheckDetailActivity.this.loading = false;
            }
            CheckDetailActivity.this.showErrorToast(error);
        }

        @Override
        public void onFileDownloadResponse(UploadRequest req, Object data) {
            // Downloaded image data is passed to the base loadImage together with the request URL.
            CheckDetailActivity.this.loadImage(req.url, data);
        }
    };

    /**
     * Builds the styled value for one check type: 0 fills the resource pattern and sizes it at 16,
     * 1 formats an integer, 2 formats a decimal, 3 formats gray calories, and any other type
     * returns null.
     */
    private SpannableStringBuilder buildCountText(int checkType, int resourceID, int count) {
        SpannableStringBuilder spstr = null;
        String str;
        switch (checkType) {
            case 0:
                str = getString(resourceID);
                str = String.format(str, new Object[]{Integer.valueOf(count)});
                return ClingCommonUtil.buildSegmentedText(str, new int[]{16}, null);
            case 1:
                return ClingCommonUtil.buildIntSpannable(count, -1);
            case 2:
                return ClingCommonUtil.buildValueSpannable((double) count, -1);
            case 3:
                return ClingCommonUtil.buildGrayCaloriesSpannable((double) count);
            default:
                return spstr;
        }
    }

    /**
     * Bottom action sheet with three choices; each one dismisses the dialog after it acts.
     */
    private void showPostPopup(final UserProfile data) {
        final Dialog menuDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_check_postbottompop, null);
        ImageView quickCheckIcon = (ImageView) contentView.findViewById(R.id.Imgv_CheckPostBottomPop_QuickCheckIcon);
        ImageView postCheckIcon = (ImageView) contentView.findViewById(R.id.Imgv_CheckPostBottomPop_PostCheckIcon);
        TextView cancelTxt = (TextView) contentView.findViewById(R.id.Txtv_CheckPostBottomPop_Cancel);
        // A quick check sends the mission id; its reply, matched as check/mission/in in
        // requestCallback, reloads page 1.
        quickCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckDetailActivity.this.networkRequester != null) {
                    CheckDetailActivity.this.networkRequester.quickCheck(data.mission.missionId, CheckDetailActivity.this.requestCallback);
                }
                menuDialog.dismiss();
            }
        });
        // Posting opens PostActivity with origin type 4 and the mission id passed as superid.
        postCheckIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("PostOriginType", 4);
                bundle.putInt("superid", data.mission.missionId);
                CheckDetailActivity.this.startPage(PostActivity.class, bundle);
                menuDialog.dismiss();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
        menuDialog.setContentView(contentView);
        Window window = menuDialog.getWindow();
        // The sheet sits at the bottom, and y lifts it 20 pixels from the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.y = 20;
        window.setAttributes(attr);
        // Touches outside the sheet are ignored, so only one of the three buttons closes it.
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.show();
    }

    /**
     * Stored under the per-mission key, so each check id has its own cache entry.
     */
    private void cacheDetail(Map<String, Object> data) {
        saveCache(getCacheKey(), data);
    }

    /**
     * A null map is ignored. Page 1, or the first data ever, replaces checkData; a later page
     * appends its ranks, so 100 ranks after page 1 plus 50 from page 2 gives 150.
     */
    private void updateCheckData(Map<String, Object> data) {
        if (data != null) {
            // The mission payload lives under the "data" key of the response map.
            Map<String, Object> detailMap = ClingCommonUtil.getMap(data, "data");
            UserProfile newData = new UserProfile(detailMap);
            if (this.checkData == null || this.pageIndex == 1) {
                this.checkData = newData;
            } else if (this.checkData.ranks == null) {
                this.checkData.ranks = newData.ranks;
            } else {
                if (this.pageIndex <= 1) {
                    this.checkData.ranks.clear();
                }
                // A page without ranks leaves the existing list unchanged.
                if (newData.ranks != null) {
                    this.checkData.ranks.addAll(newData.ranks);
                }
            }
        }
    }

    /**
     * Sends one detail request for pageIndex; the reply handling is in requestCallback.
     */
    protected void loadData() {
        if (this.networkRequester == null) {
            return;
        }
        // While a request is in flight, a second gesture only stops its spinners and the dialog,
        // so the pending reply is not duplicated.
        if (this.loading) {
            dismissWaitingDialog();
            stopRefresh();
            stopLoadMore();
            return;
        }
        this.loading = true;
        this.networkRequester.requestCheckDetail(this.checkId, this.pageIndex, this.pageSize, this.requestCallback);
    }

    /**
     * Sets the title and decides whether the right button, which opens the edit page, is shown.
     */
    private void updateNavBar() {
        if (this.navigationBar != null) {
            boolean enableRight;
            // Before mission data exists, the intent's viewType decides: type 1 or 2 shows the
            // button and type 0 hides it.
            if (this.checkData == null || this.checkData.mission == null) {
                enableRight = this.viewType == CHECK_DETAIL_VIEW_TYPE_INDEX_NOT_CHECKED || this.viewType == CHECK_DETAIL_VIEW_TYPE_INDEX_CHECKED;
            } else {
                if (this.checkData.mission.title != null) {
                    this.checkName = this.checkData.mission.title;
                }
                // Once data exists, only a joined mission shows the button; its title also
                // replaces the name from the intent.
                if (this.checkData.mission.isJoined != 0) {
                    enableRight = true;
                } else {
                    enableRight = false;
                }
            }
            if (this.checkName != null) {
                this.navigationBar.setNavTitle(this.checkName);
            }
            if (enableRight) {
                this.navigationBar.setNavRightVisible(true);
                this.navigationBar.setNavRightImage(R.drawable.social_message_context_menu_3x);
                return;
            }
            this.navigationBar.setNavRightVisible(false);
        }
    }

    /**
     * Example: check id 42 gives "CheckDetailActivity_check_detail_42"; it also serves as the
     * list's last-update tag.
     */
    private String getCacheKey() {
        return TAG + "_check_detail_" + this.checkId;
    }

    private Map<String, Object> loadCachedData() {
        return loadCache(getCacheKey());
    }

    /**
     * Rebuilds the list in place with at most two entries: the header map and, when ranks exist,
     * one map holding the whole ranks list. checkData must be non-null here.
     */
    private void buildDataList() {
        if (this.dataList == null) {
            this.dataList = new ArrayList();
        }
        this.dataList.clear();
        Map<String, Object> headerMap = new HashMap();
        headerMap.put(this.headerKey, this.checkData);
        Map<String, Object> rankingMap = null;
        // With no ranks there is nothing more to page through, so load-more is turned off.
        if (this.checkData.ranks == null || this.checkData.ranks.size() <= 0) {
            this.refreshListView.setPullLoadEnable(false);
        } else {
            rankingMap = new HashMap();
            rankingMap.put(this.rankingKey, this.checkData.ranks);
        }
        this.dataList.add(headerMap);
        if (rankingMap != null) {
            this.dataList.add(rankingMap);
        }
    }

    /**
     * Runs after each change of checkData: it updates the nav bar, rebuilds dataList, and hands it
     * to the adapter.
     */
    private void refreshViews() {
        updateNavBar();
        buildDataList();
        if (this.adapter == null) {
            this.adapter = new CheckListAdapter(this, this.dataList);
            this.refreshListView.setAdapter(this.adapter);
        } else {
            this.adapter.updateItems(this.dataList);
        }
        // Load-more stops once the loaded ranks reach today's count; for example, with todayCount
        // 150, 100 ranks keeps it on and 150 turns it off.
        if (this.refreshListView != null && this.checkData != null && this.checkData.mission != null && (this.checkData.ranks == null || this.checkData.ranks.size() >= this.checkData.mission.todayCount)) {
            this.refreshListView.setPullLoadEnable(false);
        }
    }

    // Keeps the avatars of up to three top ranked users.
    private void saveRankedAvatars() {
        // The stored set is replaced only when this page has ranks, so an empty page keeps the
        // previous avatars.
        if (this.checkData != null && this.checkData.ranks != null && this.checkData.ranks.size() > 0) {
            this.rankedAvatars.clear();
            for (UserProfile2 rank : this.checkData.ranks) {
                if (rank != null) {
                    // Skips null and default-icon avatars as well as duplicates; the loop stops at
                    // the third distinct avatar.
                    if (rank.avatar != null && !ClingCommonUtil.isDefaultIcon(rank.avatar) && !this.rankedAvatars.contains(rank.avatar)) {
                        this.rankedAvatars.add(rank.avatar);
                    }
                }
                if (this.rankedAvatars.size() >= 3) {
                    break;
                }
            }
            // Saved under this activity's tag only when at least one avatar was found.
            if (this.rankedAvatars.size() > 0) {
                ClingSharedPreferenceUtil.getInstance().saveRecentAvatar(TAG, this.rankedAvatars);
            }
        }
    }

    @Override
    protected void onLoadMore(boolean reset) {
        loadData();
    }

    /**
     * Maps a list position to a rank index by subtracting 2, so position 2 opens ranks[0];
     * positions past the end of the ranks are ignored.
     */
    @Override
    protected void onListItemClick(int position) {
        if (position > 1) {
            int rankPos = position - 2;
            if (rankPos < this.checkData.ranks.size()) {
                UserProfile2 userProf = this.checkData.ranks.get(rankPos);
                if (userProf != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", userProf.userId);
                    startPage(UserHomepageNewV2Activity.class, bundle);
                }
            }
        }
    }

    /**
     * A pull-to-refresh restarts from page 1.
     */
    @Override
    protected void onRefresh() {
        this.pageIndex = 1;
        // Load-more may have been turned off by an earlier full list, so it is re-enabled before
        // reloading.
        this.refreshListView.setPullLoadEnable(true);
        loadData();
    }

    /**
     * Opens the edit page only for a positive check id and a loaded mission title; the avatar is
     * passed along when one is known.
     */
    @Override
    protected void onNavRightClick() {
        LogUtil.info(TAG, "onNavRightBtnClicked is in");
        boolean isValidID = true;
        Bundle bundle = new Bundle();
        if (this.checkId <= 0) {
            isValidID = false;
        }
        if (!(!isValidID || this.checkData == null || this.checkData.mission == null || this.checkData.mission.title == null)) {
            bundle.putInt(BUNDLE_KEY_CHECK_DETAIL_CHECK_ID, this.checkId);
            bundle.putString(BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME, this.checkData.mission.title);
            if (this.checkAvatar != null) {
                bundle.putString(BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR, this.checkAvatar);
            }
            startPage(CheckEditActivity.class, bundle);
            return;
        }
        // When the edit page cannot open, the right button is made clickable again.
        this.navigationBar.setNavRightClickable(true);
    }

    /**
     * The order matters: read the extras, set the title, configure the list, then show cached data
     * before any network reply arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.enableTag(TAG);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so a missing view type means "not
                // joined" and a missing id becomes 0.
                this.viewType = bundle.getInt(BUNDLE_KEY_CHECK_DETAIL_VIEW_TYPE);
                this.checkId = bundle.getInt(BUNDLE_KEY_CHECK_DETAIL_CHECK_ID);
                this.checkName = bundle.getString(BUNDLE_KEY_CHECK_DETAIL_CHECK_NAME);
                this.checkAvatar = bundle.getString(BUNDLE_KEY_CHECK_DETAIL_CHECK_AVATAR);
            }
        }
        LogUtil.info(TAG, "checkid is %d, checkname is %s", Integer.valueOf(this.checkId), this.checkName);
        // An id of 0 or below closes the activity.
        if (this.checkId <= 0) {
            finishActivity();
        }
        LogUtil.info(TAG, "detail check type: " + this.viewType + ", id: " + this.checkId);
        if (this.navigationBar != null) {
            if (this.checkName != null) {
                this.navigationBar.setNavTitle(this.checkName);
            }
            this.navigationBar.setNavTitleTextSize(ClingCommonUtil.dipToPx(15.0f));
        }
        // The cache key also tags the list's last-refresh time, so each mission keeps its own
        // time.
        this.refreshListView.setLastUpdateTag(getCacheKey());
        this.refreshListView.setPullLoadEnable(true);
        this.refreshListView.setPullRefreshEnable(true);
        // With pageIndex still 1, cached data replaces checkData entirely; a missing cache leaves
        // it null.
        updateCheckData(loadCachedData());
        updateNavBar();
        // The list is built only when the cache supplied data, because buildDataList needs
        // checkData.
        if (this.checkData != null) {
            refreshViews();
        }
    }

    /**
     * Reloads page 1 when the global flag is enabled or nothing has been loaded yet; a cached
     * entry with the flag off means no request is sent on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.networkRequester != null && (ClingCommonUtil.isGlobalFlagEnabled() || this.checkData == null)) {
            this.pageIndex = 1;
            loadData();
        }
    }
}
