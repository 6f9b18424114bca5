/*
 * Runs ApiClient and ApiInterface against the MockWebServer that TestApi holds. Each test queues
 * canned JSON bodies, makes real Retrofit calls, then checks both the parsed models and the
 * requests the server recorded. A QueueDispatcher answers calls in the order they are made. The
 * finally blocks shut the server down even when an assertion fails.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.studio.funnyvideo.social.adapter.VideoModel;
import com.studio.funnyvideo.social.adapter.VideoResponse;
import com.studio.funnyvideo.social.adapter.myads_structure;
import com.studio.funnyvideo.social.adapter.nativemyadsmodel;
import com.studio.funnyvideo.social.retrofit.ApiClient;
import com.studio.funnyvideo.social.retrofit.ApiInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void getVideoReadsAPageFromTheConfiguredServer() throws Exception {
        TestApi api = new TestApi(new QueueDispatcher());
        try {
            // The assertions below expect this page to hold two items, the second with id 8 and
            // its media and thumb under the given base, and to name "2" as the next page token.
            api.server.enqueue(new MockResponse().setBody(TestApi.page("http://v", 7, 2, "2")));
            Map<String, String> query = new HashMap<>();
            query.put("category", "love");
            // The comma in this value must reach the server intact; the query checks below read it
            // back decoded.
            query.put("language", "hindi,tamil");
            query.put("page", "1");
            // Decodes with the same flags AppConfigFile encodes with, which gives the relative
            // path; the recorded request must then show it as /api/landscape.
            String path = new String(Base64.decode(AppConfigFile.mainjsonlandscape(),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

            VideoResponse page = ApiClient.getClient().create(ApiInterface.class).GetVideo(path, query).execute().body();

            assertEquals("true", page.success);
            assertEquals("2", page.nextPageToken);
            assertEquals(2, page.items.size());
            VideoModel video = page.items.get(1);
            assertEquals("8", video.getId());
            assertEquals("Video 8", video.get_name());
            assertEquals("http://v/media/8.mp4", video.get_url());
            assertEquals("http://v/thumb/8.png", video.get_thumb());
            assertEquals("hindi", video.getLanguage());
            RecordedRequest request = api.server.takeRequest();
            assertEquals("/api/landscape", request.getRequestUrl().encodedPath());
            assertEquals("hindi,tamil", request.getRequestUrl().queryParameter("language"));
            // containsAll checks that every key of the map was sent, category and page included,
            // not only language.
            assertTrue(request.getRequestUrl().queryParameterNames().containsAll(query.keySet()));
        } finally {
            api.shutdown();
        }
    }

    @Test
    public void myAdsAndNativeMyadsReadTheirJson() throws Exception {
        TestApi api = new TestApi(new QueueDispatcher());
        try {
            // Two empty objects are enough, since only the size of data is checked and myadsmodel
            // has no fields.
            api.server.enqueue(new MockResponse().setBody("{\"data\":[{},{}]}"));
            api.server.enqueue(new MockResponse().setBody("{\"packag\":\"com.example.app\",\"icon_app\":\"icon.png\","
                    + "\"name\":\"App\",\"des\":\"An app\",\"what\":\"install\",\"force\":\"1\"}"));
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            myads_structure ads = apiService.MyAds("ads").execute().body();
            nativemyadsmodel nativeAd = apiService.NativeMyads("nativeads").execute().body();

            assertEquals(2, ads.data.size());
            assertEquals("com.example.app", nativeAd.packag);
            assertEquals("icon.png", nativeAd.icon_app);
            assertEquals("App", nativeAd.name);
            assertEquals("An app", nativeAd.des);
            assertEquals("install", nativeAd.what);
            assertEquals("1", nativeAd.force);
            // The server hands requests back in arrival order, so the first one taken is the MyAds
            // call and the second is NativeMyads.
            assertEquals("/ads", api.server.takeRequest().getPath());
            assertEquals("/nativeads", api.server.takeRequest().getPath());
        } finally {
            api.shutdown();
        }
    }
}
