package com.bratetix.onetwo.module.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.dynamic.mine.DynamicListData;
import com.bratetix.onetwo.module.dynamic.mine.MyPublishActivity;
import com.bratetix.onetwo.module.found.FoundActivity;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import com.bratetix.onetwo.config.StoragePaths;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On a tall screen, so that the whole seeded feed is laid out. */
@Config(qualifiers = "h2000dp")
public class DynamicTest extends AppTest {
    static final String BUNNY = "Caught a bunny on the first try!";
    static final String MORNING = "Good morning, who is playing today?";
    static final String BEAR = "My pink bear is home";

    /** The row of a list whose text view tv_content shows the text, or null. */
    static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && t.getVisibility() == View.VISIBLE && content.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Activity openFeed(String userid) throws Exception {
        startApp();
        signIn(userid);
        return start(new Intent(RuntimeEnvironment.getApplication(), FoundActivity.class));
    }

    /** The feed lists every post; a like counts, and the author is told. */
    @Test
    public void feedListsPostsAndALikeCounts() throws Exception {
        RecyclerView feed = openFeed("10001").findViewById(R.id.rv_dynamic);
        waitFor(() -> row(feed, BUNNY) != null && row(feed, MORNING) != null);
        assertEquals(View.VISIBLE, row(feed, MORNING).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, row(feed, BUNNY).findViewById(R.id.iv_delete).getVisibility());

        row(feed, BUNNY).findViewById(R.id.iv_like).performClick();
        waitFor(() -> "1".equals(text(row(feed, BUNNY), R.id.tv_like_count)));
        assertEquals(1, server.users().get("10002").getAsJsonArray("notices").size());

        row(feed, BUNNY).findViewById(R.id.iv_like).performClick();
        waitFor(() -> "You already like this post".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(row(feed, BUNNY), R.id.tv_like_count));
    }

    /** A tag shows only its posts. */
    @Test
    public void aTagFiltersTheFeed() throws Exception {
        Activity found = openFeed("10001");
        RecyclerView feed = found.findViewById(R.id.rv_dynamic);
        RecyclerView tags = found.findViewById(R.id.rv_tags);
        waitFor(() -> row(feed, MORNING) != null && tags.getChildCount() == 3);
        tags.getChildAt(1).performClick();
        waitFor(() -> row(feed, MORNING) == null && row(feed, BUNNY) != null);
    }

    /** My posts are mine only; deleting one takes two taps and removes it. */
    @Test
    public void myPostsListsAndDeletesMine() throws Exception {
        startApp();
        signIn("10001");
        Activity mine = start(new Intent(RuntimeEnvironment.getApplication(), MyPublishActivity.class));
        RecyclerView list = mine.findViewById(R.id.rv_dynamic);
        waitFor(() -> row(list, MORNING) != null);
        assertNull(row(list, BUNNY));

        int toasts = ShadowToast.shownToastCount();
        row(list, BEAR).findViewById(R.id.iv_delete).performClick();
        row(list, MORNING).findViewById(R.id.iv_delete).performClick(); // a tap on another post asks again
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        row(list, MORNING).findViewById(R.id.iv_delete).performClick();
        waitFor(() -> row(list, MORNING) == null);
        assertEquals(1, ask("w11/post/list/10001", "10001").getAsJsonArray("data").size());
    }

    /** With no posts of mine, a reload that fails keeps the empty page. */
    @Test
    public void myEmptyPostsStayEmptyAfterAFailedReload() throws Exception {
        startApp();
        signIn("10003");
        Activity mine = start(new Intent(RuntimeEnvironment.getApplication(), MyPublishActivity.class));
        RecyclerView list = mine.findViewById(R.id.rv_dynamic);
        waitFor(() -> list.getChildCount() == 1);
        View empty = list.getChildAt(0);
        EventBus.getDefault().post(new DynamicListData()); // what a failed reload posts
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(empty.getClass(), list.getChildAt(0).getClass());
    }

    /** The detail shows the post; a comment and a like change its counts; an empty comment is not sent. */
    @Test
    public void detailTakesCommentsAndLikes() throws Exception {
        Activity found = openFeed("10001");
        RecyclerView feed = found.findViewById(R.id.rv_dynamic);
        waitFor(() -> row(feed, BUNNY) != null);
        row(feed, BUNNY).performClick();
        Activity detail = start(shadowOf(found).getNextStartedActivity());
        TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> BUNNY.contentEquals(content.getText()) && "0".contentEquals(((TextView) detail.findViewById(R.id.tv_like_count)).getText()));

        detail.findViewById(R.id.tv_publish).performClick();
        assertEquals(detail.getString(R.string.Dynamic_txt_8), ShadowToast.getTextOfLatestToast());

        long listed = System.currentTimeMillis() + 500; // the first (empty) page of comments comes in first
        waitFor(() -> System.currentTimeMillis() > listed);
        ((EditText) detail.findViewById(R.id.et_comment)).setText("So cute & soft!");
        detail.findViewById(R.id.tv_publish).performClick();
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        waitFor(() -> comments.getChildCount() == 1 && "So cute & soft!".equals(text(comments.getChildAt(0), R.id.tv_comment)));

        detail.findViewById(R.id.iv_like).performClick();
        RecyclerView likers = detail.findViewById(R.id.rv_liker);
        waitFor(() -> "1".contentEquals(((TextView) detail.findViewById(R.id.tv_like_count)).getText()) && likers.getChildCount() == 1);
        assertEquals(2, server.users().get("10002").getAsJsonArray("notices").size());
    }

    /** From the feed's "+" to a screen of the publish menu (tv_pic or tv_video). */
    static Activity plus(Activity found, int item) throws Exception {
        found.findViewById(R.id.iv_plus).performClick();
        Activity menu = start(shadowOf(found).getNextStartedActivity());
        menu.findViewById(item).performClick();
        return start(shadowOf(menu).getNextStartedActivity());
    }

    /** A picture from the album, a tag, some text: published, the feed shows it first. */
    @Test
    public void publishedPicturePostComesFirstInTheFeed() throws Exception {
        Activity found = openFeed("10001");
        RecyclerView feed = found.findViewById(R.id.rv_dynamic);
        waitFor(() -> row(feed, BUNNY) != null);
        Activity publish = plus(found, R.id.tv_pic);

        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals(publish.getString(R.string.Publish_tip_1), ShadowToast.getTextOfLatestToast());

        File picture = File.createTempFile("doll", ".png");
        Files.copy(new File("stubs/server/api/files/upload.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        publish.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choosephoto).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(2, ((android.view.ViewGroup) publish.findViewById(R.id.picLL)).getChildCount()); // the picture, then "add"

        waitFor(() -> publish.findViewById(R.id.tv_tag).performClick() // the tags come from the server
                && "Latest".equals(((TextView) publish.findViewById(R.id.tv_tag)).getText().toString()));
        ((EditText) publish.findViewById(R.id.et_content)).setText("My first doll");
        publish.findViewById(R.id.tv_publish).performClick();
        waitFor(publish::isFinishing);
        assertEquals(publish.getString(R.string.Publish_tip_3), ShadowToast.getTextOfLatestToast());
        waitFor(() -> feed.getChildCount() > 0 && row(feed, "My first doll") == feed.getChildAt(0));
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.iv_img1).getVisibility());
    }

    /** Recorded (the streamer stand-in writes the clip) and published; the feed shows a recorded video. */
    @Test
    public void recordedVideoIsPublished() throws Exception {
        Activity found = openFeed("10001");
        RecyclerView feed = found.findViewById(R.id.rv_dynamic);
        waitFor(() -> row(feed, BUNNY) != null);
        new File(StoragePaths.rootDir).mkdirs(); // the app's folder, there on a phone that has used it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity pre = plus(found, R.id.tv_video);
        Activity record = start(shadowOf(pre).getNextStartedActivity());

        record.findViewById(R.id.iv_start).performClick();
        record.findViewById(R.id.stopRL).performClick();
        Activity publish = start(shadowOf(record).getNextStartedActivity());
        publish.findViewById(R.id.tv_publish).performClick();
        waitFor(publish::isFinishing);
        waitFor(() -> feed.getChildCount() > 0 && feed.getChildAt(0).findViewById(R.id.tv_type) != null
                && publish.getString(R.string.Dynamic_txt_2).equals(text(feed.getChildAt(0), R.id.tv_type)));
    }
}
