/*
 * Shows sport types grouped into titled sections in a three-column grid, marks the stored last
 * sport type with a check, and on a tap saves the tapped type as the new last sport type and goes
 * back. onCreate reads the stored type and then calls setupRecycler. setupRecycler builds sections
 * from sectionItems and sectionTitleIds, flags the matching items, wires a GridLayoutManager with
 * SectionSpanSizeLookup and SectionAdapter, and scrolls toward the match. Each bound item view
 * carries an ItemTag with its section and item index, which the shared click listener uses to find
 * the SportItem. The selected flags live on SportItem objects that sections and sectionItems
 * share.
 */
package com.tortavia.cling.map;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.baseview.section.BaseSectionAdapter;
import com.tortavia.cling.baseview.section.SectionSpanSizeLookup;
import com.tortavia.cling.touch.OverScrollTouchListener;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;

public class MapSportsTypeSelectionActivity extends ClingFinalBaseActivity {

    /**
     * Used as the log message in onCreate.
     */
    private final String logTag = MapSportsTypeSelectionActivity.class.getSimpleName();
    RecyclerView recyclerView = null;
    SectionAdapter adapter = null;

    /**
     * Overwritten from preferences in onCreate before setupRecycler reads it, so the 3 only shows
     * through if that order changes.
     */
    private int sportType = 3;


    private final int spanCount = 3;

    /**
     * Holds an item's indices into sections, stored as the tag of the item's group view so the
     * click listener can find its SportItem.
     */
    class ItemTag {

        int sectionIndex;
        int itemIndex;
    }


    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag();
            // A view with no ItemTag, such as one not yet bound, is ignored.
            if ( !(tagObject instanceof ItemTag) )
                return;

            ItemTag itemTag = ClingCommonUtil.cast(tagObject)
                    ;
            // Indexes sections, so setupRecycler must already have filled it.
            SportItem item = sections[itemTag.sectionIndex].items[itemTag.itemIndex];
            // Clearing first and then flagging one item leaves exactly one selection;
            // notifyDataSetChanged then rebinds so the check mark moves.
            clearSelection();
            item.selected = true;
            adapter.notifyDataSetChanged();
            // Saved before goBack so the next opening of this screen starts with the new type.
            ClingSharedPreferenceUtil.getInstance().setLastSportType(item.typeId);
            goBack();
        }
    };

    /**
     * Builds sections and works out the adapter position to scroll to, then attaches the layout
     * manager, adapter and touch listener. The type lists must not change later, because the
     * adapter counts items from sectionItems.
     */
    private void setupRecycler() {

        // One Section per group in sectionItems; a group with no title entry keeps titleResId 0
        // because of the length check below.
        sections = new Section[sectionItems.length];

        // adapter position of the selected item, section headers included
        int scrollToPos = -1;
        boolean located = false;
        for ( int i = 0; i < sections.length; ++i ) {
            Section sec = new Section();
            sections[i] = sec;
            if ( i < sectionTitleIds.length )
                sec.titleResId = sectionTitleIds[i];


            // The header takes one adapter position, but only sections before the match are
            // counted.
            if ( !located )
                ++scrollToPos;

            // Assigns the same array, not a copy, so flags set here are also seen through
            // sectionItems.
            sec.items = sectionItems[i];
            for ( SportItem item : sec.items ) {
                if ( !located )
                    ++scrollToPos;

                // Every item with a matching type is flagged, but the count stops at the first
                // match while the loop still fills every section. With type 3 the count ends at 4:
                // starting from -1, it counts two headers plus types 1, 2 and 3.
                if ( item.typeId == sportType ) {
                    item.selected = true;
                    located = true;
                }
            }
        }


        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        adapter = new SectionAdapter();
        layoutManager.setSpanSizeLookup((new SectionSpanSizeLookup(adapter, layoutManager)));


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(OverScrollTouchListener.attach(recyclerView, null));

        // Scrolls only when a match was found. With type 0, the last item, the position is 22: six
        // headers plus sixteen items before it. An unknown type leaves located false, so there is
        // no scroll.
        if ( sportType >= 0 && located )
            recyclerView.smoothScrollToPosition(scrollToPos);
    }

    @Override
    protected void initNavigationBar() {

        // Stored in the inherited navigationBar; onCreate checks it for null before setting the
        // title.
        navigationBar = (NavigationBarView) findViewById(R.id.NavigationBar_Map_Sports_Type_Selection);
    }

    protected void initViews() {

    }


    /**
     * The title and items of one header row.
     */
    class Section {

        int titleResId;
        SportItem[] items;
    }

    /**
     * The icon and name resources are looked up from the type id once, at construction.
     */
    class SportItem {

        SportItem(int type) {

            typeId = type;
            iconResId = ClingCommonUtil.getSportTypeIconRes(type);
            titleResId = ClingCommonUtil.getSportTypeNameRes(type);
        }

        int typeId;
        int iconResId;
        int titleResId;

        /**
         * Read by bindItemHolder to show or hide the check mark.
         */
        boolean selected = false;
    }

    /**
     * Maps sections to header and item rows for BaseSectionAdapter; every section reports no
     * footer.
     */
    class SectionAdapter extends BaseSectionAdapter {

        @Override
        protected int getSectionCount() {
            return sections.length;
        }

        @Override
        protected int getSectionItemCount(int sectionIndex) {
            // Counts from sectionItems, which holds the same arrays as sections[i].items.
            return sectionItems[sectionIndex].length;
        }

        @Override
        protected boolean hasFooter(int sectionIndex) {
            return false;
        }

        @Override
        protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int headerType) {
            return createHeaderHolder(parent, headerType);
        }

        @Override
        protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int footerType) {
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
            return createItemHolder(parent, itemType);
        }

        @Override
        protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
            bindHeaderHolder((HeaderViewHolder)holder, sectionIndex);
        }

        @Override
        protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {

        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex) {
            bindItemHolder((ItemViewHolder)holder, sectionIndex, itemIndex);
        }

        protected HeaderViewHolder createHeaderHolder(ViewGroup parent, int headerType) {
            View view = getLayoutInflater().inflate(R.layout.view_map_sports_type_section_header, null);
            return new HeaderViewHolder(view);
        }

        protected ItemViewHolder createItemHolder(ViewGroup parent, int itemType) {
            View view = getLayoutInflater().inflate(R.layout.view_map_sports_item, parent, false);
            return new ItemViewHolder(view);
        }

        protected void bindHeaderHolder(HeaderViewHolder holder, int sectionIndex) {
            holder.titleView.setText(sections[sectionIndex].titleResId);
        }

        /**
         * The tag is reset on every bind because holders are reused for other positions; a stale
         * tag would make a tap select the wrong item.
         */
        protected void bindItemHolder(ItemViewHolder holder, int sectionIndex, int itemIndex) {
            SportItem item = sections[sectionIndex].items[itemIndex];
            holder.icon.setImageResource(item.iconResId);
            holder.title.setText(item.titleResId);
            holder.setPosition(sectionIndex, itemIndex);
            boolean selected = item.selected;
            // GONE also removes the check mark's space on unselected items.
            holder.check.setVisibility(selected? View.VISIBLE : View.GONE);
        }
    }



    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        View group;
        View check;

        ItemViewHolder(View itemView) {

            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.view_map_sports_item_img);
            title = (TextView) itemView.findViewById(R.id.view_map_sports_item_img_title);
            group = itemView.findViewById(R.id.view_map_sports_item_grp);
            check = itemView.findViewById(R.id.view_map_sports_item_grp_check);
            // The click is taken on the inner group view, which is also the view that setPosition
            // tags.
            group.setOnClickListener(itemClickListener);
        }

        void setPosition(int sectionIndex, int itemIndex) {
            ItemTag tag = new ItemTag();
            tag.itemIndex = itemIndex;
            tag.sectionIndex = sectionIndex;
            group.setTag(tag);
        }
    }


    /** View holder of a section header title **/
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.view_map_sports_type_section_header_title);
        }
    }

    /**
     * Six groups of type ids, matched by index to sectionTitleIds; this order sets both the grid
     * layout and the scroll position count.
     */
    final SportItem[][] sectionItems = new SportItem[][]{
            new SportItem[]{
                    new SportItem(1),
                    new SportItem(2)
            },
            new SportItem[]{
                    new SportItem(3),
                    new SportItem(4),
                    new SportItem(5),
                    new SportItem(6),
                    new SportItem(7),
                    new SportItem(8),
                    new SportItem(9),
            },
            new SportItem[]{
                    new SportItem(10),
                    new SportItem(11),
                    new SportItem(12),
            },
            new SportItem[]{
                    new SportItem(13),
                    new SportItem(14),
            },
            new SportItem[]{
                    new SportItem(15),
                    new SportItem(16),
            },
            new SportItem[]{
                    new SportItem(0),
            },
    };

    /**
     * Index-aligned with sectionItems; a missing entry leaves that section's title as 0.
     */
    private final int[] sectionTitleIds = new int[] {
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_WALK,
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_RUN,
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_CYCLING,
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_AQUATIC,
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_SKI,
            R.string.MAP_SPORTS_TYPE_SECTION_TITLE_MISC,
    };

    /**
     * Null until setupRecycler runs; clearSelection and the click listener both read it.
     */
    private Section[] sections = null;

    /**
     * Resets every flag, including duplicates of the selected type, so only the tapped item is
     * checked afterwards.
     */
    void clearSelection() {
        for ( Section sec : sections ) {
            for ( SportItem item : sec.items ) {
                item.selected = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.log(logTag);


        recyclerView = (RecyclerView)findViewById(R.id.Recycler_View_Map_Sports_Type);
        if ( navigationBar != null )
            navigationBar.setNavTitle(R.string.MAP_SPORTS_TYPE_PAGE_TITLE);
        // Must be read before setupRecycler, which uses sportType to flag and scroll to the item.
        sportType = ClingSharedPreferenceUtil.getInstance().getLastSportType();


        recyclerView.setVisibility(View.VISIBLE);
        setupRecycler();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void setActivityContentLayout() {

        setContentView(R.layout.activity_map_sports_selection);
    }
}
