package com.bratetix.onetwo.module.personal.record;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.personal.balance.BalanceTest;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.personal.record.charge.ChargeRecordFragment;
import com.bratetix.onetwo.module.personal.record.game.GameRecordFragment;
import com.bratetix.onetwo.module.personal.record.receive.ReceiveListFragment;
import com.bratetix.onetwo.module.personal.record.send.SendListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTest {

    /** The records screen as the balance screen's bill button opens it. */
    private static Activity records() throws Exception {
        Activity app = BalanceTest.startedApp();
        MyBalance2Activity.startFrom(app, null);
        Activity balance = start(shadowOf(app).getNextStartedActivity());
        balance.findViewById(R.id.tv_bill).performClick();
        return start(shadowOf(balance).getNextStartedActivity());
    }

    private static View page(Activity screen, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Charges, sent and received gifts from the server, and the game bets page with the user's token. */
    @Test
    public void recordsShowChargesGiftsAndBets() throws Exception {
        Activity screen = records();
        RecyclerView charges = page(screen, ChargeRecordFragment.class).findViewById(R.id.rv_users);
        waitFor(() -> charges.getChildCount() == 1 && charges.getChildAt(0).findViewById(R.id.tv_status) != null);
        assertEquals("30.00 330 Paid", text(charges.getChildAt(0), R.id.tv_rmb) + " " + text(charges.getChildAt(0), R.id.tv_shell)
                + " " + text(charges.getChildAt(0), R.id.tv_status));

        screen.findViewById(R.id.tv_send).performClick();
        View send = page(screen, SendListFragment.class);
        RecyclerView sent = send.findViewById(R.id.rv_users);
        waitFor(() -> sent.getChildCount() == 1 && sent.getChildAt(0).findViewById(R.id.tv_who) != null);
        assertEquals("Tom Rose 3", text(sent.getChildAt(0), R.id.tv_who) + " " + text(sent.getChildAt(0), R.id.tv_what) + " " + text(send, R.id.tv_flymsg));

        screen.findViewById(R.id.tv_receive).performClick();
        RecyclerView received = page(screen, ReceiveListFragment.class).findViewById(R.id.rv_users);
        waitFor(() -> received.getChildCount() == 2 && received.getChildAt(0).findViewById(R.id.tv_who) != null);
        assertEquals("Rose", text(received.getChildAt(0), R.id.tv_what));

        screen.findViewById(R.id.tv_game).performClick();
        android.view.ViewGroup web = page(screen, GameRecordFragment.class).findViewById(R.id.webview);
        String url = shadowOf((android.webkit.WebView) web.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("iumobile/h5/game_bet.php?token=" + App.getApp().getUserInfo().token));
        assertTrue(BalanceTest.get(url, null).contains("Big or small"));
    }

    /** Records that cannot be loaded leave the empty page. */
    @Test
    public void failedLoadShowsTheEmptyPage() throws Exception {
        server.cutOff("w11/usercharge");
        Activity screen = records();
        RecyclerView charges = page(screen, ChargeRecordFragment.class).findViewById(R.id.rv_users);
        waitFor(() -> charges.getChildCount() == 1 && charges.getChildAt(0).findViewById(R.id.v_top) != null);
    }
}
