/*
 * Drives MainActivity under Robolectric against a TestApi server. Most tests go through start,
 * which builds the activity and waits for the first tab's list to fill; the failure tests build
 * their own blocking or failing dispatchers. requests drains what the server recorded into "path
 * category page" strings for checking, and eachTab walks every tab of every collection. Every test
 * must leave its server in the api field, because stop shuts it down afterwards.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.funnyvideo.social.myfragmenthorizontal.FragmenLove_Horizontal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiPredicate;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Jobs 3 to 6: browse a category, load more, ad rows, open a video. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    TestApi api;
    MainActivity activity;

    @After
    public void stop() throws Exception {
        api.shutdown();
    }

    /**
     * Stores api so stop can shut it down, then returns the first tab's list once its adapter
     * holds at least one row.
     */
    RecyclerView start(TestApi api) {
        this.api = api;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleview_video);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    List<String> requests() throws InterruptedException {
        List<String> requests = new ArrayList<>();
        // The count is read once and one request is taken for each one recorded, so takeRequest
        // never waits on an empty queue. Taking consumes each request, so a second call sees only
        // newer ones.
        for (int i = api.server.getRequestCount(); i > 0; i--) {
            RecordedRequest request = api.server.takeRequest();
            // Anything outside /api/ is dropped, so every string names a video page, for example
            // "/api/portrait love 1".
            if (request.getPath().startsWith("/api/")) {
                requests.add(request.getRequestUrl().encodedPath() + " "
                        + request.getRequestUrl().queryParameter("category") + " "
                        + request.getRequestUrl().queryParameter("page"));
            }
        }
        return requests;
    }

    @Test
    public void aTabListsPageOneOfItsCategoryInAGrid() throws Exception {
        // The first portrait tab asks for category love, page 1. Three rows stay below the fifth
        // row, so no ad row appears.
        RecyclerView list = start(TestApi.paged(3, 1));

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = list.getChildAt(0);
        assertEquals("Video 0", ((TextView) first.findViewById(R.id.video_title)).getText());
        assertEquals("hindi", ((TextView) first.findViewById(R.id.video_language)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(requests().contains("/api/portrait love 1"));
    }

    @Test
    public void landscapeTabsListTheirVideosInASingleColumn() throws Exception {
        start(TestApi.paged(3, 1));
        shadowOf(activity).clickMenuItem(R.id.menu_landscape);
        TestApi.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmenLove_Horizontal && f.getView() != null));
        // The list is looked up inside the landscape fragment's own view, so it cannot be another
        // tab's list.
        RecyclerView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmenLove_Horizontal).findFirst().get()
                .getView().findViewById(R.id.recycleview_video);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);

        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Video 0", ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText());
        assertTrue(requests().contains("/api/landscape love 1"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilNoTokenIsLeft() throws Exception {
        RecyclerView list = start(TestApi.paged(8, 2));
        // Twenty rows means page 2 has been appended already. With every fifth row an ad, that is
        // 16 videos and ad rows at 5, 10, 15 and 20.
        TestApi.waitUntil(() -> list.getAdapter().getItemCount() == 20);

        // Brings the last row on screen, which would ask for page 3 if the second answer had named
        // one.
        list.scrollToPosition(19);
        TestApi.waitUntil(() -> true);
        Thread.sleep(200);
        TestApi.waitUntil(() -> true);
        assertEquals(20, list.getAdapter().getItemCount());
        List<String> requests = requests();
        // Exactly one page 2 request shows the listener waited for the count to grow before asking
        // again. The absence of page 3 shows it stops once no token is left.
        assertEquals(1, requests.stream().filter(r -> r.startsWith("/api/portrait love 2")).count());
        assertFalse(requests.contains("/api/portrait love 3"));
        assertEquals(View.GONE, activity.findViewById(R.id.probottom).getVisibility());
    }

    @Test
    public void anUnsuccessfulAnswerOrAFailedRequestHidesTheSpinner() throws Exception {
        // A body saying success is false and a dropped connection must end the same way: the
        // spinner is gone and no adapter is set.
        for (MockResponse answer : new MockResponse[]{
                new MockResponse().setBody("{\"success\":\"false\"}"),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            CountDownLatch answering = new CountDownLatch(1);
            api = new TestApi(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // Holding the answer until the latch opens makes sure the spinner is checked
                    // while the request is still pending; a fast answer could otherwise hide it
                    // first.
                    answering.await();
                    return answer;
                }
            });
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View spinner = activity.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            answering.countDown();
            TestApi.waitUntil(() -> spinner.getVisibility() == View.GONE);
            assertNull(((RecyclerView) activity.findViewById(R.id.recycleview_video)).getAdapter());
            // Each round has its own server, and shuts it down before the next round replaces api.
            api.shutdown();
        }
    }

    @Test
    public void anErrorStatusWithNoBodyHidesTheSpinnersOfEveryTab() throws Exception {
        api = new TestApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        eachTab((path, fragment) -> fragment.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        api.shutdown();

        // Page 1 answers with a next page; the load more that follows gets the error status.
        Set<String> failedPages = ConcurrentHashMap.newKeySet();
        // This second server serves the same activity. Requests for any page other than 1 get 500,
        // and each failed path and category is noted for the check below.
        api = new TestApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String category = request.getRequestUrl().queryParameter("category");
                if (request.getRequestUrl().queryParameter("page").equals("1")) {
                    return new MockResponse().setBody(TestApi.page("http://localhost", 0, 4, "2"));
                }
                failedPages.add(request.getRequestUrl().encodedPath() + " " + category);
                return new MockResponse().setResponseCode(500);
            }
        });
        eachTab((path, fragment) -> {
            try {
                // The category is read by reflection from the fragment's Category field so it can
                // be matched against the noted failures. If that field is renamed, this fails with
                // an AssertionError.
                Field category = fragment.getClass().getDeclaredField("Category");
                category.setAccessible(true);
                return failedPages.contains(path + " " + category.get(fragment))
                        && fragment.getView().findViewById(R.id.probottom).getVisibility() == View.GONE;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Opens every tab of every collection in turn and waits until its fragment satisfies done,
     * which is given the collection's API path too.
     */
    void eachTab(BiPredicate<String, Fragment> done) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        int[] collections = {R.id.menu_portrait, R.id.menu_landscape, R.id.menu_funny};
        String[] paths = {"/api/portrait", "/api/landscape", "/api/funny"};
        for (int c = 0; c < collections.length; c++) {
            // Each menu click swaps in a new adapter, so tabs is read after the click.
            shadowOf(activity).clickMenuItem(collections[c]);
            String path = paths[c];
            FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
            for (int i = 0; i < tabs.getCount(); i++) {
                pager.setCurrentItem(i, false);
                // getItem builds a new, unattached fragment only to learn its class. The wait then
                // looks for the attached fragment of that class with a view that satisfies done.
                Class<?> shown = tabs.getItem(i).getClass();
                TestApi.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f.getClass() == shown && f.getView() != null && done.test(path, f)));
            }
        }
    }

    @Test
    public void everyFifthRowIsAFullWidthAdThatOpensNothing() throws Exception {
        RecyclerView list = start(TestApi.paged(6, 1));
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Six videos plus one ad row at position 4, the fifth row.
        assertEquals(7, list.getAdapter().getItemCount());
        // In the two-column grid a video row spans one column and the ad row spans both.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(4));

        // Scrolls so position 4 is laid out and bound before its ad view is read.
        list.scrollBy(0, 400);
        TestApi.waitUntil(() -> list.findViewHolderForAdapterPosition(4) != null);
        View ad = list.findViewHolderForAdapterPosition(4).itemView;
        LinearLayout filled = ad.findViewById(R.id.native_plain);
        // The ad fills native_plain only after it loads, so the test waits for children before
        // checking.
        TestApi.waitUntil(() -> filled.getChildCount() > 0);
        assertEquals(View.VISIBLE, filled.getVisibility());
        assertEquals("Advertiser", ((TextView) ad.findViewById(R.id.native_ad_title)).getText());

        ad.performClick();
        TestApi.waitUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTapOpensTheVideoAndEveryFourthTapShowsTheInterstitialFirst() throws Exception {
        RecyclerView list = start(TestApi.paged(3, 1));
        View video = list.getChildAt(1).findViewById(R.id.Clickview);

        // With Interstitial_call at 3, each of the first three taps starts PlayActivity at once.
        // getNextStartedActivity consumes each intent, so every pass reads a new one.
        for (int tap = 1; tap <= 3; tap++) {
            video.performClick();
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("Video 1", play.getStringExtra("videotitile"));
            assertEquals("1", play.getStringExtra("videoid"));
            assertTrue(play.getStringExtra("videourl").endsWith("/media/1.mp4"));
            assertTrue(play.getStringExtra("videothumb").endsWith("/thumb/1.png"));
        }

        // The fourth tap passes the limit: nothing starts until the interstitial is done. After
        // that the same video opens and the shared counter Interstitial_zero is back at 0.
        video.performClick();
        assertNull("the interstitial shows first", shadowOf(activity).getNextStartedActivity());
        TestApi.waitUntil(() -> true);
        assertEquals("Video 1", shadowOf(activity).getNextStartedActivity().getStringExtra("videotitile"));
        assertEquals(0, AppConfigFile.Interstitial_zero);
    }
}
