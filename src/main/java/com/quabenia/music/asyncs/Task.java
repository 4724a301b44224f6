package com.quabenia.music.asyncs;

import android.os.AsyncTask;

/**
 * execute(url, key) downloads url off the main thread, then calls onTaskFinish(body, key) on the
 * main thread, with a null body on failure.
 */
public class Task extends AsyncTask<String, Void, String> {
    private final TaskListner listener;
    private int key;

    public Task(TaskListner listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        key = Integer.parseInt(params[1]);
        return GetAsyncTask.get(params[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onTaskFinish(response, key);
    }
}
