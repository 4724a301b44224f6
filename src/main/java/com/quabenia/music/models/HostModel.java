package com.quabenia.music.models;

/** The type of HomeActivity's host_url field, which nothing fills yet. */
public class HostModel {
}
