/*
 * Checks that a group members view, hosted in ContentListAdapterTest's Host activity, shows three
 * member rows after its list grows from two members and is then set again with the same three.
 */
package com.tortavia.cling.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.tortavia.cling.baseview.HealthClubGroupMembersView;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.clingsdk.model.UserProfile2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    /**
     * Member i gets userId 100 + i and nickname "Member i"; members(3) gives 100, 101 and 102.
     */
    private static ArrayList<UserProfile2> members(int count) {
        ArrayList<UserProfile2> members = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UserProfile2 member = new UserProfile2();
            member.userId = 100 + i;
            member.nickName = "Member " + i;
            members.add(member);
        }
        return members;
    }

    /** A group's member list, one section a member, gets a third member and is shown again. */
    @Test
    public void aListWithMoreSectionsThanAtAttachLaysOutAgain() {
        ContentListAdapterTest.Host host = Robolectric.buildActivity(ContentListAdapterTest.Host.class).setup().get();
        HealthClubGroupMembersView view = new HealthClubGroupMembersView(host, null);
        host.setContentView(view);
        view.setJoinMembersList(members(2));
        MapTestSession.layOut(view, 2000);
        view.setJoinMembersList(members(3));
        MapTestSession.layOut(view, 2000);
        // Setting the same three members again checks that a repeat set does not add rows.
        view.setJoinMembersList(members(3));
        MapTestSession.layOut(view, 2000);
        ListView list = view.getRefreshView();
        // Header and footer views are subtracted so only member rows are counted.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
