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

}
