package com.studio.funnyvideo.social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;

import com.studio.funnyvideo.social.adapter.Pager_Funnyvideo;
import com.studio.funnyvideo.social.adapter.Pager_Landscape;
import com.studio.funnyvideo.social.adapter.Pager_Portrait;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local video API for the tests, set as ApiClient's base URL. The fragments' videos, the tap
 * counter and FileProvider's roots are static and outlive a test: starting a TestApi resets them.
 */
class TestApi {

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    final MockWebServer server = new MockWebServer();

    TestApi(Dispatcher dispatcher) throws Exception {
        server.setDispatcher(dispatcher);
        server.start();
        System.setProperty("api.base.url", server.url("/").toString());
        for (FragmentStatePagerAdapter pager : new FragmentStatePagerAdapter[]{
                new Pager_Portrait(null, 14), new Pager_Landscape(null, 14), new Pager_Funnyvideo(null, 13)}) {
            for (int i = 0; i < pager.getCount(); i++) {
                for (Field field : pager.getItem(i).getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && List.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        ((List<?>) field.get(null)).clear();
                    }
                }
            }
        }
        AppConfigFile.Interstitial_zero = 0;
        // FileProvider keeps the roots it found, but each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Answers `pages` pages of `count` videos each, numbered on from (page - 1) * count, the last
     * without nextPageToken; any other path gets a few bytes of "video".
     */
    static TestApi paged(int count, int pages) throws Exception {
        return new TestApi(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String page = request.getRequestUrl().queryParameter("page");
                if (!request.getPath().startsWith("/api/")) {
                    return new MockResponse().setBody("video");
                }
                int n = Integer.parseInt(page);
                String base = "http://" + request.getHeader("Host");
                return new MockResponse().setBody(page(base, (n - 1) * count, count, n < pages ? String.valueOf(n + 1) : null));
            }
        });
    }

    /** A successful page of count videos with ids from first on. */
    static String page(String base, int first, int count, String nextPageToken) {
        StringBuilder json = new StringBuilder("{\"success\":\"true\"");
        if (nextPageToken != null) {
            json.append(",\"nextPageToken\":\"").append(nextPageToken).append('"');
        }
        json.append(",\"items\":[");
        for (int i = first; i < first + count; i++) {
            json.append(i > first ? "," : "").append("{\"id\":\"").append(i)
                    .append("\",\"title\":\"Video ").append(i)
                    .append("\",\"video_url\":\"").append(base).append("/media/").append(i)
                    .append(".mp4\",\"video_thumb\":\"").append(base).append("/thumb/").append(i)
                    .append(".png\",\"language\":\"hindi\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * Runs the main looper, a frame at a time so that layouts happen, until condition holds, for
     * at most ten seconds.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void shutdown() throws Exception {
        server.shutdown();
        System.clearProperty("api.base.url");
    }
}
