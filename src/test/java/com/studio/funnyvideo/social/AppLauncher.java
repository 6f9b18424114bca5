/*
 * Takes the launcher from the package manager rather than naming an activity, builds it through
 * setup, and waits until the video list has rows. It then reads only the rows the RecyclerView has
 * attached, so the printout lists what fits on the screen.
 */
package com.studio.funnyvideo.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would here (start-app.sh runs it, the normal test run leaves it out):
 * Robolectric plays the device, the stand-in video server the backend. It launches the manifest's
 * launcher activity, lets the first tab load, prints the tabs and the videos listed and writes a
 * picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so changing the launcher activity there
        // changes what starts here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as a launch on a device
        // would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycleview_video);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The fixed pause and the always-true wait after it give work that lands after the first
        // rows, such as ad rows, time to finish before anything is read.
        Thread.sleep(1000);
        TestApi.waitUntil(() -> true);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("Tabs: " + titles);
        System.out.println("Videos listed under " + titles.get(tabs.getSelectedTabPosition()) + ":");
        // Only attached children are visited, so rows that lie below the screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.video_title);
            TextView language = row.findViewById(R.id.video_language);
            // A row with no video title, such as a full-width ad row, prints as [ad].
            System.out.println(title != null ? "  " + title.getText() + " (" + language.getText() + ")" : "  [ad]");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the native graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the run starts in.
        File picture = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + picture.getAbsolutePath());
    }
}
