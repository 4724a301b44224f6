package com.quabenia.music.models;

import java.util.List;

/** A style (genre) of a language with its channels; "All" holds every channel. */
public class StyleModel {
    private final String id;
    private final String name;
    private final List<ChannelModel> channels;

    public StyleModel(String id, String name, List<ChannelModel> channels) {
        this.id = id;
        this.name = name;
        this.channels = channels;
    }

    public List<ChannelModel> getChannels() {
        return channels;
    }

    /** The style wheel shows the name. */
    @Override
    public String toString() {
        return name;
    }
}
