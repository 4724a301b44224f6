/*
 * Callback that receives a Task's downloaded body (null on failure) and its key.
 */
package com.quabenia.music.asyncs;

public interface TaskListner {
    void onTaskFinish(String response, int key);
}
