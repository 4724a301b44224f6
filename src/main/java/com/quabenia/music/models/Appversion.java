package com.quabenia.music.models;

/** The app version state that LoginActivity resets before each load; it holds nothing yet. */
public class Appversion {
}
