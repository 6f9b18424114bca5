/*
 * Holds one row of a video list: either a video with id, title, video and thumbnail URLs and
 * language, or a bare marker that carries only a view type.
 */
package com.studio.funnyvideo.social.adapter;

public class VideoModel {

    public String title;
    public String id;
    private String language;
    private String video_url;
    private int viewtype;
    private String video_thumb;

    /**
     * Sets only viewtype, leaving every string null. The list adapter shows viewtype 1 as a native
     * ad row.
     */
    public VideoModel(int viewtype) {
        this.viewtype = viewtype;
    }


    /**
     * Leaves viewtype at 0, which the list adapter shows as a video row.
     */
    public VideoModel(String id, String title, String video_url, String video_thumb, String language) {
        this.id = id;
        this.title = title;
        this.video_url = video_url;
        this.video_thumb = video_thumb;
        this.language = language;
    }

    public String getId() {
        return id;
    }

    public String get_thumb() {
        return video_thumb;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getViewtype() {
        return viewtype;
    }

    public String get_name() {
        return title;
    }

    public String get_url() {
        return video_url;
    }

    public String getLanguage() {
        return language;
    }
}
