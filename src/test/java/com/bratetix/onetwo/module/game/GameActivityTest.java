package com.bratetix.onetwo.module.game;

import android.content.Intent;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.main.MainScreens;
import com.bratetix.onetwo.module.room.WatchLiveActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class GameActivityTest extends MainScreens {

    /** The lobby lists the games being played live with their audience and the user's balance; play opens the room. */
    @Test
    public void lobbyListsGameRooms() throws Exception {
        signIn("10001");
        GameActivity lobby = startScreen(GameActivity.class);
        waitForList(lobby, "320");
        waitFor(() -> shows(lobby, "80"));
        assertEquals("500", ((TextView) lobby.findViewById(R.id.tv_youxibi)).getText().toString());
        assertFalse(shows(lobby, "0"));
        item(text(lobby.getWindow().getDecorView(), "80")).findViewById(R.id.tv_play).performClick();
        Intent room = opened();
        assertEquals(WatchLiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("20003", room.getStringExtra("roomnumber"));
    }
}
