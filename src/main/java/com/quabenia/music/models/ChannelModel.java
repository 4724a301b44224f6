package com.quabenia.music.models;

/** A channel: its title, the full address of its stream and its poster image (null for none). */
public class ChannelModel {
    private final String title;
    private final String link;
    private final String bg_img;

    public ChannelModel(String title, String link, String bg_img) {
        this.title = title;
        this.link = link;
        this.bg_img = bg_img.isEmpty() ? null : bg_img;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getBg_img() {
        return bg_img;
    }
}
