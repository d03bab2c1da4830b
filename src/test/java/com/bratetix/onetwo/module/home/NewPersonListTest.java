package com.bratetix.onetwo.module.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.main.MainScreens;
import com.bratetix.onetwo.module.room.viewer.ZhuaWaWaWebActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import lib.pulllayout.PullLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewPersonListTest extends MainScreens {

    /** A group's machines, a nested group, and a machine that opens its web room with the user's token. */
    @Test
    public void groupListsItsMachinesAndLevels() throws Exception {
        String token = signIn("10001").token;
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Plush corner");
        item(text(home.getWindow().getDecorView(), "Plush corner")).findViewById(R.id.iv_cover).performClick();
        NewPersonListActivity group = follow(home, NewPersonListActivity.class);
        waitForList(group, "Kitten machine");
        assertEquals("Plush corner", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shows(group, "Puppy machine"));
        assertFalse(shows(group, "Bunny machine"));

        item(text(group.getWindow().getDecorView(), "Big dolls")).findViewById(R.id.iv_cover).performClick();
        NewPersonListActivity level = follow(group, NewPersonListActivity.class);
        waitForList(level, "Giant bear machine");

        item(text(level.getWindow().getDecorView(), "Giant bear machine")).findViewById(R.id.iv_cover).performClick();
        Intent room = opened();
        assertEquals(ZhuaWaWaWebActivity.class.getName(), room.getComponent().getClassName());
        String url = room.getStringExtra("url");
        assertTrue(url, url.contains("zww/room.php?id=301&") && url.contains("token=" + token));
    }

    /** Pulled up after a full page, the list gets the next page, not the first again (two a page here). */
    @Test
    public void loadMoreAddsTheNextPage() throws Exception {
        ZhuaWaWaActivity home = toHome();
        waitForList(home, "Plush corner");
        item(text(home.getWindow().getDecorView(), "Plush corner")).findViewById(R.id.iv_cover).performClick();
        NewPersonListActivity group = follow(home, NewPersonListActivity.class);
        waitForList(group, "Kitten machine");
        RecyclerView list = group.findViewById(R.id.rv_livelist);
        PullLayout pull = group.findViewById(R.id.pullView);
        PullLayout.OnPullListener listener = ReflectionHelpers.getField(pull, "listener");
        ReflectionHelpers.setField(group, "pageNum", 2);
        listener.onRefresh(pull);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        listener.onLoadMore(pull);
        waitFor(() -> list.getAdapter().getItemCount() != 2);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
