/*
 * Robolectric tests that open PlayActivity on a video served by a local TestApi server and check
 * streaming, the banner ad, downloading into external storage, and the share buttons. start() must
 * create the server before url is read, because its port is only known once it runs. A file at the
 * downloaded path decides each case. When it exists before open(), the player and every share use
 * that local copy. When it is absent, each share button downloads the video instead of opening
 * another app.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.NativeAdLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** Jobs 7 to 11: play, download and share a video. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * A new TestApi per test also clears the fragments' static video lists, the tap counter and
     * FileProvider's cached roots, so no test sees another's state.
     */
    TestApi api;
    Application app;
    /**
     * Any path outside /api/ gets the body "video" from this server, so both streaming and
     * downloading this url receive those five bytes.
     */
    String url;
    /**
     * The local copy the tests expect, named from the title extra Cat and the id extra 7: Cat7.mp4
     * under the Storage_Video folder.
     */
    File downloaded;

    @Before
    public void start() throws Exception {
        api = TestApi.paged(1, 1);
        app = RuntimeEnvironment.getApplication();
        url = api.server.url("/media/7.mp4").toString();
        // External storage is fresh in each test, so this file never exists until a test writes it
        // or the activity downloads it.
        downloaded = new File(Environment.getExternalStorageDirectory(), AppConfigFile.Storage_Video + "/Cat7.mp4");
    }

    @After
    public void stop() throws Exception {
        api.shutdown();
    }

    /**
     * The extra keys must match the ones PlayActivity reads, character for character. setup()
     * takes the activity through its whole start so the views and player are ready.
     */
    PlayActivity open() {
        Intent intent = new Intent(app, PlayActivity.class)
                .putExtra("videourl", url)
                .putExtra("videotitile", "Cat")
                .putExtra("videoid", "7")
                .putExtra("videothumb", api.server.url("/thumb/7.png").toString());
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    void download() throws Exception {
        // The folder does not exist in fresh storage, and Files.write would fail without it.
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), "video".getBytes());
    }

    /**
     * The download icon's source resource tells which state the activity shows: download while no
     * local copy is known, done once one is.
     */
    int drawableOf(PlayActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void streamsTheUrlInALoopWithABannerAdAndTheBackButtonLeaves() {
        PlayActivity activity = open();
        JzvdStd player = activity.findViewById(R.id.video_view);

        assertEquals(url, player.jzDataSource.getCurrentUrl());
        assertTrue(player.jzDataSource.looping);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        assertEquals(R.drawable.download, drawableOf(activity));
        NativeAdLayout banner = activity.findViewById(R.id.native_banner_ad_container);
        // The stub AdView reports its load through a post to the main looper, so the looper must
        // run before the banner holds its one child.
        TestApi.waitUntil(() -> banner.getChildCount() == 1);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Pressing the player's own back arrow is expected to finish the activity.
        player.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsTheDownloadedCopyWhenThereIsOne() throws Exception {
        // Written before open() so the activity finds it when it is created. The player then gets
        // the file path instead of url.
        download();
        PlayActivity activity = open();
        JzvdStd player = activity.findViewById(R.id.video_view);

        assertEquals(downloaded.toString(), player.jzDataSource.getCurrentUrl());
        assertTrue(player.jzDataSource.looping);
        assertEquals(R.drawable.done, drawableOf(activity));
    }

    @Test
    public void downloadSavesTheVideoUnderTheStorageFolder() throws Exception {
        // Without this grant the download only asks for permission, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayActivity activity = open();

        activity.findViewById(R.id.download_new).performClick();
        // The stub downloader works on a background thread and posts its completion to the main
        // looper, so the looper has to run until the Downloaded toast appears.
        TestApi.waitUntil(() -> ShadowToast.showedToast("Downloaded"));

        assertTrue(ShadowToast.showedToast("Downloading"));
        // The file holds exactly the server's body, which proves it came from url and not from a
        // leftover copy.
        assertEquals("video", new String(Files.readAllBytes(downloaded.toPath())));
        assertEquals(R.drawable.done, drawableOf(activity));
        // The finished file is expected to be handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(downloaded.getPath()));
    }

    @Test
    public void withoutStoragePermissionDownloadAsksForItAndDownloadsNothing() throws Exception {
        PlayActivity activity = open();

        activity.findViewById(R.id.download_new).performClick();
        // Both a download and a share need storage, so each click asks again. The last request
        // must carry request code 2.
        activity.findViewById(R.id.whatsapp).performClick();

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The pause gives a wrongly started background download time to write. The single looper
        // pass then delivers anything it posted, so the absence checks below mean something.
        Thread.sleep(300);
        TestApi.waitUntil(() -> true);
        assertFalse(downloaded.exists());
        assertFalse(ShadowToast.showedToast("Downloading"));
    }

    @Test
    public void eachShareButtonDownloadsTheVideoWhileItIsMissing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlayActivity activity = open();

        // Each of these five buttons must download while the file is missing, and none may start
        // another activity.
        for (int button : new int[]{R.id.whatsapp, R.id.instagram, R.id.facebook, R.id.messenger, R.id.share}) {
            activity.findViewById(button).performClick();
            // The stub downloader renames its temp file only when complete, so exists() turns true
            // just when the whole file is there.
            TestApi.waitUntil(downloaded::exists);
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Deleting the file makes the next button find it missing again. The assertion also
            // confirms that this round wrote it.
            assertTrue(downloaded.delete());
        }
    }

    @Test
    public void whatsAppAndInstagramGetTheVideoThroughTheFileProvider() throws Exception {
        download();
        PlayActivity activity = open();

        // Each pair gives the target package and the view id name, which getIdentifier turns into
        // a resource id.
        for (String[] target : new String[][]{{"com.whatsapp", "whatsapp"}, {"com.instagram.android", "instagram"}}) {
            activity.findViewById(activity.getResources().getIdentifier(target[1], "id", activity.getPackageName())).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(target[0], share.getPackage());
            assertEquals("video/*", share.getType());
            assertEquals(AppConfigFile.Storage_Video, share.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text is expected to end with this app's package id.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.studio.funnyvideo.social"));
            Uri video = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream is a content URI under the app's FileProvider authority, not a raw file
            // path.
            assertEquals("content", video.getScheme());
            assertEquals("com.studio.funnyvideo.social.provider", video.getAuthority());
            assertTrue(video.getPath().endsWith("/Cat7.mp4"));
        }
    }

    @Test
    public void facebookAndMessengerShareThroughTheirAppWhenInstalled() throws Exception {
        download();
        PlayActivity activity = open();

        for (String[] target : new String[][]{{"com.facebook.katana", "facebook"}, {"com.facebook.orca", "messenger"}}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = target[0];
            shadowOf(app.getPackageManager()).installPackage(installed);
            ResolveInfo sharer = new ResolveInfo();
            sharer.activityInfo = new ActivityInfo();
            sharer.activityInfo.packageName = target[0];
            sharer.activityInfo.name = target[0] + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), sharer);

            activity.findViewById(activity.getResources().getIdentifier(target[1], "id", activity.getPackageName())).performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(target[0] + ".Share", share.getComponent().getClassName());
            assertEquals(AppConfigFile.Storage_Video, share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/Cat7.mp4"));
        }
    }

    @Test
    public void aMissingAppIsToldWithAToast() throws Exception {
        download();
        // With this check on, starting an activity that nothing resolves throws. Since no target
        // app is installed, every button reaches its install toast.
        shadowOf(app).checkActivities(true);
        PlayActivity activity = open();

        String[][] buttons = {{"whatsapp", "Install WhatsApp"}, {"instagram", "Install Instagram"},
                {"facebook", "Install Facebook"}, {"messenger", "Install Facebook Messenger"}};
        for (String[] button : buttons) {
            activity.findViewById(activity.getResources().getIdentifier(button[0], "id", activity.getPackageName())).performClick();
            assertEquals(button[1], ShadowToast.getTextOfLatestToast());
        }
        // No share may have been started by any of the four buttons.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareOpensTheChooser() throws Exception {
        download();
        PlayActivity activity = open();

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The plain share button sets no package, so the chooser offers every app that can take
        // the video.
        assertNull(share.getPackage());
        assertTrue(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("/Cat7.mp4"));
    }
}
