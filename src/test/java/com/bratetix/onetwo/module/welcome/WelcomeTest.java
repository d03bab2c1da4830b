package com.bratetix.onetwo.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.main.Main2Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {
    private static final String SPLASH = "http://127.0.0.1:18080/files/welcome_720x1280.png";

    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), WelcomImgActivity.class).putExtra("picpath", SPLASH);
    }

    private static String nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** The first time, the splash is not cached yet, so it is fetched for next time and the app goes straight on. */
    @Test
    public void anUncachedSplashIsFetchedForNextTime() throws Exception {
        File cached = new File(StoragePaths.pictureDir + "welcome_720x1280.png");
        cached.delete();
        Activity welcome = start(splash());
        assertEquals(Main2Activity.class.getName(), nextScreen(welcome));
        waitFor(() -> cached.length() > 0);
    }

    /** A cached splash is shown with its skip countdown, then the main screen opens. */
    @Test
    public void aCachedSplashCountsDownToTheMainScreen() throws Exception {
        File cached = new File(StoragePaths.pictureDir + "welcome_720x1280.png");
        cached.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/api/files/welcome_720x1280.png").toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Activity welcome = start(splash());
        TextView skip = welcome.findViewById(R.id.tv_skip);
        waitFor(() -> skip.getText().toString().endsWith(" 2"));
        assertEquals(Main2Activity.class.getName(), nextScreen(welcome));
    }

    /** The three-page guide; a tap on its last page goes on to the splash. */
    @Test
    public void theGuideEndsOnTheSplash() throws Exception {
        Activity guide = start(splash().setClass(RuntimeEnvironment.getApplication(), AppGuideActivity.class));
        lib.viewpager.banner.ConvenientBanner banner = guide.findViewById(R.id.cb_guide);
        assertEquals(3, banner.getAdapter().getCount());
        banner.setCurrentItem(2);
        android.view.View last = null;
        for (int i = 0; i < banner.getViewPager().getChildCount(); i++) {
            android.view.View image = banner.getViewPager().getChildAt(i).findViewById(R.id.iv_img);
            if (image.hasOnClickListeners()) {
                last = image;
            }
        }
        last.performClick();
        assertEquals(WelcomImgActivity.class.getName(), nextScreen(guide));
    }
}
