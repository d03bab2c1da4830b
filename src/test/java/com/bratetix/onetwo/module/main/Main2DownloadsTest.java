package com.bratetix.onetwo.module.main;

import android.content.Intent;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.entity.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class Main2DownloadsTest extends AppTest {

    /** The main screen fetches the room music and the share texts in the background. */
    @Test
    public void theMainScreenFetchesMusicAndShareTexts() throws Exception {
        AppConfig config = new AppConfig();
        config.music_url = "http://127.0.0.1:18080/files/bgm.wav";
        App.getApp().saveAppConfig(config);
        File music = new File(StoragePaths.roomDir + "bgm.wav");
        music.delete();
        start(new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class));
        waitFor(() -> App.getApp().getShareInfoFromPreference() != null && music.length() > 0);
        assertEquals("Catch a doll with me", App.getApp().getShareInfoFromPreference().get(0).title);
    }
}
