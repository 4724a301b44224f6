package com.quabenia.music.models;

import java.util.List;

/**
 * One language of the language list: where its channel list is downloaded from, the domain put in
 * front of its channel links, and its styles once that list is loaded (null until then).
 */
public class LangModel {
    private final String id;
    private final String name;
    private final String url;
    private final String domain;
    private final String prefix;
    private List<StyleModel> styleModels;

    public LangModel(String id, String name, String url, String domain, String prefix, List<StyleModel> styleModels) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.domain = domain;
        this.prefix = prefix;
        this.styleModels = styleModels;
    }

    public String getUrl() {
        return url;
    }

    public String getDomain() {
        return domain;
    }

    public List<StyleModel> getStyleModels() {
        return styleModels;
    }

    public void setStyleModels(List<StyleModel> styleModels) {
        this.styleModels = styleModels;
    }

    /** The language wheel shows the name. */
    @Override
    public String toString() {
        return name;
    }
}
