/*
 * Carries one page of results: a success string, a next-page token and the items.
 */
package com.studio.funnyvideo.social.adapter;

import java.util.ArrayList;

public class VideoResponse {
    public String success;
    public String nextPageToken;
    public ArrayList<VideoModel> items;
}
