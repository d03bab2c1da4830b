package com.bratetix.onetwo.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.StartedAppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.module.rank.Rank1Activity;
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.rank.RankActivity;
import com.bratetix.onetwo.module.rank.contribu.ContributionActivity;

import lib.viewpager.banner.ConvenientBanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankTest extends StartedAppTest {

    /** The main screen's rank tab opens the week's top catchers; the day tab shows today's. */
    @Test
    public void rankTabShowsWeekAndDayTopLists() throws Exception {
        Activity main = mainScreen();
        main.findViewById(R.id.shopLL).performClick();
        Activity rank = start(shadowOf(main).getNextStartedActivity());
        assertTrue(rank instanceof Rank2Activity);
        waitFor(() -> texts(rank).contains("Caught 3 times"));
        List<String> week = texts(rank);
        assertEquals("Lily", week.get(week.indexOf("Caught 3 times") - 1));
        rank.findViewById(R.id.dayRL).performClick();
        waitFor(() -> texts(rank).contains("Caught 2 times"));
        List<String> day = texts(rank);
        assertEquals("Tom", day.get(day.indexOf("Caught 2 times") - 1));
    }

    /** The week's senders and receivers; the event's gift and the gift stars of the week. */
    @Test
    public void platformRankingsBySideAndGift() throws Exception {
        signIn("10001");
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        waitFor(() -> texts(rank).contains("130"));
        assertEquals(Arrays.asList("Lily", "Tom"), names(rank));
        rank.findViewById(R.id.tv_receive).performClick();
        waitFor(() -> texts(rank).contains("Received "));
        assertEquals(Arrays.asList("Tom", "Lily"), names(rank));

        rank.findViewById(R.id.eventRL).performClick();
        waitFor(() -> texts(rank).contains("Rose") && texts(rank).contains("3"));
        assertEquals(Arrays.asList("Lily"), names(rank));
        rank.findViewById(R.id.giftRL).performClick();
        waitFor(() -> texts(rank).contains("Rocket") && names(rank).size() == 2);
    }

    /** Receivers of the day first, then senders over all time. */
    @Test
    public void senderAndReceiverRankingsByPeriod() throws Exception {
        signIn("10002");
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), Rank1Activity.class));
        waitFor(() -> texts(rank).contains("100") && texts(rank).contains("30"));
        assertEquals(Arrays.asList("Lily", "Tom"), names(rank));
        rank.findViewById(R.id.sendRL).performClick();
        waitFor(() -> texts(rank).contains("Sent "));
        assertTrue(tap(shown(rank), "All time"));
        waitFor(() -> texts(rank).contains("630"));
        assertTrue(texts(rank).contains("200"));
    }

    /** A user's contributors by day, month and all time. */
    @Test
    public void contributorsOfAUser() throws Exception {
        signIn("10001");
        Activity main = mainScreen();
        ContributionActivity.startFrom(main, "10002");
        Activity c = start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> texts(c).contains("30"));
        c.findViewById(R.id.tv_month).performClick();
        waitFor(() -> texts(c).contains("130"));
        c.findViewById(R.id.tv_total).performClick();
        waitFor(() -> texts(c).contains("630"));
        assertEquals("Lily", names(c).get(0));
    }

    /** With no gifts on record the ranking shows its empty page. */
    @Test
    public void emptyRanking() throws Exception {
        for (String id : new String[]{"10001", "10002"}) {
            server.users().get(id).remove("gifts_sent");
        }
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), Rank1Activity.class));
        waitFor(() -> texts(rank).contains(rank.getString(R.string.Ui_empty)));
        assertTrue(names(rank).isEmpty());
    }

    /** Tapping the follow mark of a row follows that user (once the server agrees), and again unfollows. */
    @Test
    public void followFromARankRow() throws Exception {
        signIn("10001");
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        waitFor(() -> names(rank).contains("Tom"));
        row(rank, "Tom").findViewById(R.id.iv_status).performClick();
        waitFor(() -> followMark(rank, "Tom") == BitmapCache.getBitmap(R.drawable.follow_on));
        row(rank, "Tom").findViewById(R.id.iv_status).performClick();
        waitFor(() -> followMark(rank, "Tom") == BitmapCache.getBitmap(R.drawable.follow_no));
    }

    /** Sent/Received tapped while a follow's answer is still to be drawn switches the rows, again and again. */
    @Test
    public void switchSidesRightAfterAFollow() throws Exception {
        signIn("10001");
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        waitFor(() -> names(rank).contains("Tom"));
        for (String side : new String[]{"Received ", "Sent ", "Received ", "Sent "}) {
            row(rank, "Tom").findViewById(R.id.iv_status).performClick();
            callsEnded();
            rank.findViewById(side.equals("Sent ") ? R.id.tv_send : R.id.tv_receive).performClick();
            waitFor(() -> texts(rank).contains(side) && names(rank).size() == 2);
        }
        assertEquals(Arrays.asList("Lily", "Tom"), names(rank));
    }

    /** The event's ranking turned to its receivers right after a follow shows them, not the senders as receivers. */
    @Test
    public void eventRankingSwitchesSideRightAfterAFollow() throws Exception {
        signIn("10002");
        mainScreen();
        Activity rank = start(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
        rank.findViewById(R.id.eventRL).performClick();
        waitFor(() -> names(rank).contains("Lily"));
        row(rank, "Lily").findViewById(R.id.iv_status).performClick();
        callsEnded();
        shown(rank).findViewById(R.id.typeLL).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_receive).performClick();
        waitFor(() -> texts(rank).contains("Received ") && names(rank).equals(Collections.singletonList("Tom")));
    }

    private static Bitmap followMark(Activity a, String nick) {
        return ((BitmapDrawable) ((ImageView) row(a, nick).findViewById(R.id.iv_status)).getDrawable()).getBitmap();
    }

    /** What the screen shows: the page its pager (cb_banner) is on. */
    static View shown(Activity a) {
        ViewPager pager = ((ConvenientBanner) a.findViewById(R.id.cb_banner)).getViewPager();
        String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();
        Fragment page = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
        return page == null || page.getView() == null ? new View(a) : page.getView();
    }

    /** The texts of the shown page, in order. */
    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (View v : views(shown(a), new ArrayList<>())) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The nicknames of the rank rows shown, in order. */
    static List<String> names(Activity a) {
        return names(shown(a));
    }

    private static View row(Activity a, String nick) {
        for (View v : views(shown(a), new ArrayList<>())) {
            if (v.getId() == R.id.userRL && names(v).equals(Collections.singletonList(nick))) {
                return v;
            }
        }
        throw new AssertionError("no row of " + nick);
    }

    private static List<String> names(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            if (v.getId() == R.id.infoView) {
                out.add(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
            }
        }
        return out;
    }
}
