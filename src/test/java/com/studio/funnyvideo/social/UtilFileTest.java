/*
 * Tests that util_file.Ads_Added appends video rows and inserts an ad row at every fifth list
 * position. Positions are counted over rows already in the list, so successive pages continue the
 * same pattern.
 */
package com.studio.funnyvideo.social;

import static org.junit.Assert.assertEquals;

import com.studio.funnyvideo.social.adapter.VideoModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UtilFileTest {

    @Test
    public void putsAnAdRowAtEveryNativeCallSlotCountingRowsAlreadyListed() {
        List<VideoModel> rows = new ArrayList<>();
        util_file.Ads_Added(videos(12), rows);
        // Twelve videos fill rows 0-3, 5-8 and 10-13, with ads at 4, 9 and 14, for 15 rows.
        assertEquals("[4, 9, 14]", adRows(rows));
        assertEquals(15, rows.size());

        rows = new ArrayList<>();
        util_file.Ads_Added(videos(8), rows);
        util_file.Ads_Added(videos(3), rows);
        // After 8 and then 3 videos there are 13 rows, and no ad yet at 14.
        assertEquals("[4, 9]", adRows(rows));
        util_file.Ads_Added(videos(2), rows);
        // Two more videos take rows 13 and 15 around the ad at 14: 13 videos plus 3 ads make 16.
        assertEquals("[4, 9, 14]", adRows(rows));
        assertEquals(16, rows.size());
    }

    static List<VideoModel> videos(int count) {
        List<VideoModel> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            videos.add(new VideoModel(String.valueOf(i), "Video " + i, "url", "thumb", "hindi"));
        }
        return videos;
    }

    static String adRows(List<VideoModel> rows) {
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // View type 1 marks an ad row. The video rows built here are expected not to report
            // it.
            if (rows.get(i).getViewtype() == 1) {
                ads.add(i);
            }
        }
        return ads.toString();
    }
}
