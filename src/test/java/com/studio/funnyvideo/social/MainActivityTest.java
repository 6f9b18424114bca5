/*
 * Checks MainActivity's tabs, pager and menu under Robolectric, with a TestApi server started
 * before each activity so that fragment requests get answers. The privacy test goes on to build
 * PrivacyPolicy from the intent the menu fired, then drives its web view, progress bar, banner and
 * up button.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.facebook.ads.AdView;

import com.studio.funnyvideo.social.adapter.Pager_Funnyvideo;
import com.studio.funnyvideo.social.adapter.Pager_Landscape;
import com.studio.funnyvideo.social.adapter.Pager_Portrait;
import com.studio.funnyvideo.social.myfragmentfunny.FragmenFriendship_Funny;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenFriendship_Horizontal;
import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenInspiration_Horizontal;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenFrinendship_Vertical;
import com.studio.funnyvideo.social.myfragmentvertical.FragmenLove_Vertical;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    TestApi api;
    MainActivity activity;
    TabLayout tabs;
    ViewPager pager;

    @Before
    public void start() throws Exception {
        // The server exists before the activity is built, so the first tab's request has something
        // to answer it.
        api = TestApi.paged(4, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs = activity.findViewById(R.id.tabLayout);
        pager = activity.findViewById(R.id.viewPager);
    }

    @After
    public void stop() throws Exception {
        api.shutdown();
    }

    @Test
    public void startsOnThePortraitCollection() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Funny Video Status", toolbar.getTitle());
        assertTrue(activity.getSupportActionBar().isShowing());
        // 14 is the length of the portrait title array, and the pager adapter is given the same
        // count.
        assertEquals(14, tabs.getTabCount());
        assertEquals("Love", tabs.getTabAt(0).getText());
        assertTrue(pager.getAdapter() instanceof Pager_Portrait);
        // The first attached fragment is the love tab's, matching the first tab title.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FragmenLove_Vertical);
    }

    @Test
    public void menuSwapsCollectionsAndKeepsTheTabBetweenPortraitAndLandscape() {
        // Selecting a tab moves the pager through the listener MainActivity adds in onCreate.
        tabs.getTabAt(8).select();
        assertEquals(8, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.menu_landscape);
        assertTrue(pager.getAdapter() instanceof Pager_Landscape);
        assertEquals(14, tabs.getTabCount());
        assertEquals(8, pager.getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());
        // Waits for the landscape fragment expected at index 8 before swapping again.
        TestApi.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmenInspiration_Horizontal));

        shadowOf(activity).clickMenuItem(R.id.menu_funny);
        assertTrue(pager.getAdapter() instanceof Pager_Funnyvideo);
        assertEquals(13, tabs.getTabCount());
        assertEquals("Funny", tabs.getTabAt(0).getText());
        // The funny collection never keeps the tab, so it opens at 0 even though tab 8 was
        // selected.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void friendshipTabsShowTheFriendshipFragments() {
        assertEquals("Friendship", tabs.getTabAt(11).getText());
        // The adapters are built with a null fragment manager only to ask getItem which fragment
        // class a position gives. Friendship is position 11 in portrait and landscape and 10 in
        // the funny collection.
        assertTrue(new Pager_Portrait(null, 14).getItem(11) instanceof FragmenFrinendship_Vertical);
        assertTrue(new Pager_Landscape(null, 14).getItem(11) instanceof FragmenFriendship_Horizontal);
        shadowOf(activity).clickMenuItem(R.id.menu_funny);
        assertEquals("Friendship", tabs.getTabAt(10).getText());
        assertTrue(new Pager_Funnyvideo(null, 13).getItem(10) instanceof FragmenFriendship_Funny);
    }

    @Test
    public void menuOpensThePrivacyPolicyWithABannerAndTheUpArrowGoesBack() {
        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        // Robolectric records the intent instead of starting the activity, so PrivacyPolicy is
        // built from it below.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), opened.getComponent().getClassName());

        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, opened).setup().get();
        WebView page = policy.findViewById(R.id.webview_privacypolicy);
        // The web view must have loaded the policy page's address.
        assertEquals("https://policy-site.example/home", shadowOf(page).getLastLoadedUrl());
        ProgressBar progress = policy.findViewById(R.id.progress_policy);
        // Progress goes through the chrome client the activity set: 40 shows on the bar, and 100
        // hides the bar.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
        ViewGroup banner = policy.findViewById(R.id.adView_banner);
        // The banner container may become visible only later, so the test waits before checking
        // that its first child is an ad view.
        TestApi.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The home item is the up arrow, and handling it finishes PrivacyPolicy.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
    }
}
