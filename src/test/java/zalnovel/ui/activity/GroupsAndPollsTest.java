/*
 * Robolectric UI tests that seed groups, memberships and polls on the shared backend fixture, then
 * drive the main screen's tabs, the poll list, the group screen, the create and edit steps and the
 * removal screen. Each test checks both what the screens show and what the backend stores
 * afterwards. Every test starts signed in through setUp. The private builders write JSON straight
 * into backend and return the new record ids, which later assertions use to read the stored state
 * back. Asynchronous work is awaited with Harness.idleUntil or idleFor before anything is
 * asserted.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.posts.Permissions;
import app.posts.PostDispatcher;
import app.util.JsonMapper;
import testing.Harness;
import zalnovel.model.Poll;
import zalnovel.zema.R;

/** Polls and groups from the main screen and the group screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupsAndPollsTest {

    /**
     * Every test needs a signed-in session before any screen is built; signIn comes from the
     * static Fixture import.
     */
    @Before
    public void setUp() throws Exception {
        signIn();
    }

    /**
     * The group record and its member list are stored under two keys, groups/{id} and
     * groups/{id}/members. The member strings are joined with commas into one JSON array, so
     * passing no members stores an empty array. Example: group("Team", "SINGLE", …) stores the
     * description "About Team", which groupScreenOpensPolls later expects on the group screen.
     */
    private static int group(String title, String type, String... members) {
        int id = id(backend.add("groups", json("{title:'" + title + "',type:'" + type + "',description:'About " + title + "'}")));
        backend.put("groups/" + id + "/members", new JsonParser().parse("[" + String.join(",", members) + "]"));
        return id;
    }

    /** A membership; "ADMIN" is an active admin. */
    private static String member(JsonObject user, String status) {
        // Example: "ADMIN" gives status STATUS_ACTIVE with admin:true, while "INVITED" gives
        // STATUS_INVITED with admin:false.
        return "{user:" + id(user) + ",status:'STATUS_" + status.replace("ADMIN", "ACTIVE") + "',admin:" + status.equals("ADMIN") + "}";
    }

    /**
     * group is a raw JSON fragment appended right after expired, so it must be empty or start with
     * a comma, as in ",group:" + id. Every poll gets option 1 Yes with 0 votes and option 2 No
     * with 2 votes, so the first Yes vote reads "Yes (1)".
     */
    private static int poll(String question, boolean expired, String group) {
        return id(backend.add("polls", json("{question:'" + question + "',expired:" + expired + group
                + ",options:[{id:1,text:'Yes',votes:0},{id:2,text:'No',votes:2}]}")));
    }

    /**
     * The label carries a count while rows are pending, for example "Pending (2)", and drops the
     * count when none are left.
     */
    private static String tab(TabLayout tabs, int index) {
        return tabs.getTabAt(index).getText().toString();
    }

    /**
     * The first fragment of the main screen is taken as the pager host, and its child fragments
     * are taken as the tab pages in tab order.
     */
    private static List<Fragment> pages(PostsActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
    }

    /**
     * Each row is compared by its adapter item's toString, so the assertions check row text rather
     * than the views themselves.
     */
    private static List<String> rows(Fragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    @Test
    public void pollsListedAndVoted() throws Exception {
        Permissions.set(Arrays.asList("polls.view", "groups.tab.mine"));
        // Only the open poll should be counted, so the counter must read 1, not 2.
        int open = poll("Lunch?", false, "");
        int closed = poll("Old?", true, "");
        PostsActivity main = mainTab(1);
        // The counter view may not exist until the screen has loaded, hence the null check before
        // reading it; a click on its parent opens the poll list.
        Harness.idleUntil(() -> main.findViewById(R.id.poll_count) != null && text(main.findViewById(R.id.poll_count)).equals("1"));
        ((View) main.findViewById(R.id.poll_count).getParent()).performClick();

        PollListActivity polls = started(PollListActivity.class);
        ViewGroup list = polls.findViewById(R.id.poll_list);
        // The view is looked up again on every call because the list's children can be rebuilt
        // after a vote. Child 1 holds the options, and its first child is the Yes option.
        Supplier<View> yes = () -> ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        Harness.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Lunch?", text(list.getChildAt(0)));
        yes.get().performClick();
        // The vote raises Yes from 0 to 1 and disables the option, so the list cannot send the
        // same vote twice.
        Harness.idleUntil(() -> text(yes.get()).equals("Yes (1)") && !yes.get().isEnabled());
        ((TabLayout) polls.findViewById(R.id.poll_tabs)).getTabAt(1).select();
        // The second tab lists closed polls, so the expired poll comes first there.
        Harness.idleUntil(() -> text(list.getChildAt(0)).equals("Old?"));

        // voting again (409) and on a closed poll (412) count as done; nothing more is counted
        List<Boolean> results = new ArrayList<>();
        // Each poll is read back from the backend and voted through the dispatcher directly,
        // bypassing the UI: the open poll was already voted above, and the closed poll is expired.
        for (int id : new int[]{open, closed}) {
            Poll poll = JsonMapper.get().readValue(backend.get("polls/" + id).toString(), Poll.class);
            new PostDispatcher().vote(app, poll, poll.getOptions().get(0), (ok, p, o) -> results.add(ok));
        }
        // The callbacks arrive asynchronously, so the test waits until both have reported.
        Harness.idleUntil(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, true), results);
        // Yes still holds the single vote from the list, so neither extra vote was stored.
        assertTrue(backend.get("polls/" + open).toString().contains("\"votes\":1}"));
    }

    @Test
    public void groupsTabWithAndWithoutPermissions() {
        Permissions.set(Arrays.asList("groups.tab.mine", "groups.tab.announcement"));
        // ana administers Team, where bob has requested to join, and ana is only invited to Club.
        // Pending therefore holds one invitation and one join request, which gives the count 2.
        int team = group("Team", "SINGLE", member(ana, "ADMIN"), member(bob, "REQUESTED"));
        group("News", "ANNOUNCEMENT", member(ana, "ADMIN"));
        int club = group("Club", "SINGLE", member(ana, "INVITED"));
        PostsActivity main = mainTab(1);
        TabLayout tabs = main.findViewById(R.id.pager_tab);
        // Tab 0 is the groups the user belongs to, tab 1 is announcements and tab 2 is pending;
        // the count suffix on tab 2 shows that loading has finished.
        Harness.idleUntil(() -> tab(tabs, 2).equals("Pending (2)"));
        assertEquals("Announcements", tab(tabs, 1));
        List<Fragment> pages = pages(main);
        // News is an announcement group, so it appears only on page 1. Club is absent from page 0
        // because ana is only invited to it.
        Harness.idleUntil(() -> rows(pages.get(0)).equals(Arrays.asList("Team")) && rows(pages.get(1)).equals(Arrays.asList("News")));
        assertEquals(Arrays.asList("You are invited to Club", "Bob asks to join Team"), rows(pages.get(2)));

        // accepting both makes Ana and Bob active members
        for (int i = 0; i < 2; i++) {
            ((ListView) pages.get(2).getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the first acceptance one pending row is left, and after the second none are
            // left.
            int left = 1 - i;
            Harness.idleUntil(() -> rows(pages.get(2)).size() == left);
        }
        // With no pending rows the label loses its count.
        assertEquals("Pending", tab(tabs, 2));
        assertTrue(backend.get("groups/" + club + "/members").toString().contains("STATUS_ACTIVE"));
        // bob's request is no longer stored as requested once it has been accepted.
        assertFalse(backend.get("groups/" + team + "/members").toString().contains("STATUS_REQUESTED"));

        // without announcements the pending tab is the second and last
        group("Choir", "SINGLE", member(ana, "INVITED"));
        // Choir adds one new invitation. With only the mine permission the strip has just two
        // tabs, so pending moves to index 1.
        Permissions.set(Arrays.asList("groups.tab.mine"));
        // A fresh main screen is built so that the tab layout is rebuilt from the changed
        // permissions.
        TabLayout two = mainTab(1).findViewById(R.id.pager_tab);
        Harness.idleUntil(() -> tab(two, 1).equals("Pending (1)"));
        assertEquals(2, two.getTabCount());

        // With no permissions at all, the tab strip is hidden and a single page lists the
        // announcement groups under the title Announcements.
        Permissions.set(new ArrayList<>());
        PostsActivity lite = mainTab(1);
        assertEquals(View.GONE, lite.findViewById(R.id.pager_tab).getVisibility());
        assertEquals("Announcements", lite.getTitle().toString());
        Fragment only = pages(lite).get(0);
        Harness.idleUntil(() -> rows(only).equals(Arrays.asList("News")));
    }

    @Test
    public void groupScreenOpensPolls() {
        int team = group("Team", "SINGLE", member(ana, "ADMIN"));
        // The ",group:" fragment ties the poll to Team, which lets the group screen offer its
        // polls.
        poll("Team lunch?", false, ",group:" + team);
        Permissions.set(Arrays.asList("groups.tab.mine"));
        Fragment mine = pages(mainTab(1)).get(0);
        Harness.idleUntil(() -> rows(mine).size() == 1);
        ((ListView) mine.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        GroupActivity screen = started(GroupActivity.class);
        // the group and its polls load apart
        Harness.idleUntil(() -> screen.findViewById(R.id.group_polls).getVisibility() == View.VISIBLE
                && text(screen.findViewById(R.id.group_description)).equals("About Team"));
        screen.findViewById(R.id.group_polls).performClick();
        // Only the started intent's target class is checked; the poll list itself is never built
        // here.
        assertEquals(PollListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.group_posts).performClick();
        GroupPostActivity posts = started(GroupPostActivity.class);
        // The posts screen is titled with the group's name.
        assertEquals("Team", posts.getTitle().toString());
        assertEquals(2, posts.tabLayout.getTabCount());
    }

    @Test
    public void groupCreatedInThreeStepsThenEdited() {
        // An id of 0 opens the create flow. A non-zero id loads and edits that group, as done
        // below with board.
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, GroupCreateActivity.intent(app, 0)).setup().get();
        // a picture from the gallery, uploaded when the group is sent
        create.findViewById(R.id.group_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Uri picked = Uri.parse("content://media/picked");
        // Three bytes are registered under the URI so that the upload has content to read.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // The pending request is answered with RESULT_OK and the picked URI, as a gallery app
        // would return it.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        steps(create, "Runners", R.id.visibility_private, "A private group");
        JsonObject made = backend.list("groups").get(0);
        assertEquals("Runners", made.get("title").getAsString());
        // visibility_private is stored as privacy true.
        assertTrue(made.get("privacy").getAsBoolean());
        // The group's photo_id must point at the attachment uploaded from the picked picture.
        assertEquals(made.get("photo_id").getAsInt(), id(backend.list("attachments").get(0)));
        // The creator is stored as an admin member of the new group.
        assertTrue(backend.get("groups/" + id(made) + "/members").toString().contains("admin\":true"));

        // an announcement board's one visibility
        int board = group("News", "ANNOUNCEMENT", member(ana, "ADMIN"));
        GroupCreateActivity edit = Robolectric.buildActivity(GroupCreateActivity.class, GroupCreateActivity.intent(app, board)).setup().get();
        // Edit mode builds its form only after the group has loaded, so the test waits until the
        // name field exists.
        Harness.idleUntil(() -> edit.findViewById(R.id.name_input_layout) != null);
        // For an announcement board, confirm_button is the only visibility step offered.
        steps(edit, "Company news", R.id.confirm_button, "Stays an announcement board");
        // The regex requires the new title and the unchanged ANNOUNCEMENT type, in that key order
        // within the stored JSON.
        assertTrue(backend.get("groups/" + board).toString().matches(".*\"title\":\"Company news\".*\"type\":\"ANNOUNCEMENT\".*"));
    }

    /**
     * Runs the three shared steps: the name, the visibility chooser started for result, and the
     * review before sending. The chooser is built from the exact intent the activity started, and
     * its result is handed back with receiveResult, because Robolectric does not pass results
     * between activities by itself. review is the type description expected on the review page.
     */
    private static void steps(GroupCreateActivity activity, String name, int visibility, String review) {
        ((TextInputLayout) activity.findViewById(R.id.name_input_layout)).getEditText().setText(name);
        activity.findViewById(R.id.next_button).performClick();
        ShadowActivity.IntentForResult step = shadowOf(activity).getNextStartedActivityForResult();
        GroupVisibilityActivity chooser = Robolectric.buildActivity(GroupVisibilityActivity.class, step.intent).setup().get();
        chooser.findViewById(visibility).performClick();
        shadowOf(activity).receiveResult(step.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // A short idle lets the review page bind the name and the description before they are
        // read.
        Harness.idleFor(100);
        assertEquals(name, text(activity.findViewById(R.id.group_name)));
        assertEquals(review, text(activity.findViewById(R.id.group_type_description)));
        activity.findViewById(R.id.create_group).performClick();
        // The activity finishes only after the create or update request has completed.
        Harness.idleUntil(activity::isFinishing);
    }

    @Test
    public void groupRemovedOnlyWithThreeBoxesTicked() {
        int team = group("Team", "SINGLE", member(ana, "ADMIN"));
        RemoveGroupActivity remove = Robolectric.buildActivity(RemoveGroupActivity.class, RemoveGroupActivity.intent(app, team)).setup().get();
        // The header text also shows that the group has loaded.
        Harness.idleUntil(() -> text(remove.findViewById(R.id.header_remove_group)).equals("Remove the group Team?"));
        ((CheckBox) remove.findViewById(R.id.first_check)).setChecked(true);
        ((CheckBox) remove.findViewById(R.id.second_check)).setChecked(true);
        // With two of the three boxes ticked, the tap must do nothing.
        remove.findViewById(R.id.remove_ok).performClick();
        // A fixed idle is used because the test is waiting for nothing to happen, so there is no
        // condition to wait for.
        Harness.idleFor(300);
        assertFalse(remove.findViewById(R.id.remove_ok).isEnabled());
        // The group still exists on the server.
        assertTrue(backend.get("groups/" + team) != null);
        ((CheckBox) remove.findViewById(R.id.last_check)).setChecked(true);
        remove.findViewById(R.id.remove_ok).performClick();
        // With all three boxes ticked, the screen deletes the group and finishes with RESULT_OK.
        Harness.idleUntil(remove::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
        assertNull(backend.get("groups/" + team));
    }
}
