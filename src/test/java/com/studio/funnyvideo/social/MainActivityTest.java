package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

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
        assertSame(activity.findViewById(R.id.toolbar), getToolbar());
        assertEquals(14, tabs.getTabCount());
        assertEquals("Love", tabs.getTabAt(0).getText());
        assertTrue(pager.getAdapter() instanceof Pager_Portrait);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof FragmenLove_Vertical);
    }

    @Test
    public void menuSwapsCollectionsAndKeepsTheTabBetweenPortraitAndLandscape() {
        tabs.getTabAt(8).select();
        assertEquals(8, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.menu_landscape);
        assertTrue(pager.getAdapter() instanceof Pager_Landscape);
        assertEquals(14, tabs.getTabCount());
        assertEquals(8, pager.getCurrentItem());
        assertEquals(8, tabs.getSelectedTabPosition());
        TestApi.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmenInspiration_Horizontal));

        shadowOf(activity).clickMenuItem(R.id.menu_funny);
        assertTrue(pager.getAdapter() instanceof Pager_Funnyvideo);
        assertEquals(13, tabs.getTabCount());
        assertEquals("Funny", tabs.getTabAt(0).getText());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void friendshipTabsShowTheFriendshipFragments() {
        assertEquals("Friendship", tabs.getTabAt(11).getText());
        assertTrue(new Pager_Portrait(null, 14).getItem(11) instanceof FragmenFrinendship_Vertical);
        assertTrue(new Pager_Landscape(null, 14).getItem(11) instanceof FragmenFriendship_Horizontal);
        shadowOf(activity).clickMenuItem(R.id.menu_funny);
        assertEquals("Friendship", tabs.getTabAt(10).getText());
        assertTrue(new Pager_Funnyvideo(null, 13).getItem(10) instanceof FragmenFriendship_Funny);
    }

    @Test
    public void menuOpensThePrivacyPolicy() {
        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        assertEquals(PrivacyPolicy.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    Toolbar getToolbar() {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }
}
