package com.bratetix.onetwo.module.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.message.notice.NoticeListActivity;
import com.bratetix.onetwo.module.message.notice.NoticeListData;
import com.bratetix.onetwo.module.message.sys.SysListActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends AppTest {

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A like and a comment on my post are listed newest first and lead to the post; reading them clears the count. */
    @Test
    public void noticesOfLikesAndComments() throws Exception {
        startApp();
        signIn("10001");
        ask("w11/post/star/2", "10002");
        ask("w11/comment/add/post/2?content=Cute%20bear", "10002");
        assertEquals("2", ask("w11/notice/num", "10001").get("data").getAsString());

        Activity notices = start(new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class));
        RecyclerView list = notices.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Tom", text(list, 0, R.id.tv_who));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(notices).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("dynamicid"));
        assertEquals("0", ask("w11/notice/num", "10001").get("data").getAsString());
    }

    /** With no notices, a reload that fails keeps the empty page. */
    @Test
    public void noNoticesStayEmptyAfterAFailedReload() throws Exception {
        startApp();
        signIn("10003");
        Activity notices = start(new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class));
        RecyclerView list = notices.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 1);
        View empty = list.getChildAt(0);
        EventBus.getDefault().post(new NoticeListData()); // what a failed reload posts
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(empty.getClass(), list.getChildAt(0).getClass());
    }

    /** System notices, newest first; one opens in the web screen, with the token for the app's own server. */
    @Test
    public void systemNoticesOpenInTheWebScreen() throws Exception {
        startApp();
        signIn("10001");
        Activity sys = start(new Intent(RuntimeEnvironment.getApplication(), SysListActivity.class));
        RecyclerView list = sys.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Shipping is free from 3 dolls", text(list, 0, R.id.tv_txt));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(sys).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").matches("http://127.0.0.1:\\d+/w11/system/notice/3\\?token=\\w+"));
    }
}
