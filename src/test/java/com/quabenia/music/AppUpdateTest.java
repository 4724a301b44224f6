/*
 * Robolectric tests of LoginActivity's update prompt. Each test serves the update folder and the
 * sample data over local HTTP, launches LoginActivity, waits for its "Update Music" dialog and
 * taps one button. The tests check three outcomes: accepting saves the downloaded package in the
 * cache directory and starts its install, declining finishes the activity, and a failed download
 * leads to EmptyActivity with "Update failed.".
 */
package com.quabenia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.quabenia.music.activities.EmptyActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private HttpServer server;
    private LoginActivity login;

    /**
     * Granting storage before each launch lets LoginActivity start loading at once instead of
     * waiting on its permission request.
     */
    @Before
    public void grantStorage() {
        Host.grantStorage();
    }

    /**
     * Every test sets server through answerUpdate; stopping it frees the port for the next test.
     */
    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts the app against the update scenario and answers its "Update Music" dialog. */
    private void answerUpdate(int button, File... folders) throws Exception {
        server = Host.serve(folders);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog only appears after the background fetch, so the main looper is run until a
        // dialog exists.
        AlertDialog dialog = Host.await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Update Music", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void yesDownloadsTheUpdateAndStartsItsInstall() throws Exception {
        answerUpdate(AlertDialog.BUTTON_POSITIVE, Host.UPDATE, Host.DATA);
        Intent install = Host.nextStarted(login);

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.quabenia.music.provider/update/onlineTV.apk", install.getData().toString());
        File saved = new File(login.getCacheDir(), "onlineTV.apk");
        // The cached copy must match music.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(Host.UPDATE, "music.apk").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void closeFinishes() throws Exception {
        answerUpdate(AlertDialog.BUTTON_NEGATIVE, Host.UPDATE, Host.DATA);
        Host.await(login::isFinishing);
    }

    @Test
    public void failedDownloadShowsEmpty() throws Exception {
        File missing = temp.newFolder();
        // Copies the update's languages.json with music.apk renamed to gone.apk, so the package it
        // names is not served and the download fails.
        String languages = new String(Files.readAllBytes(new File(Host.UPDATE, "languages.json").toPath()), "UTF-8");
        Files.write(new File(missing, "languages.json").toPath(), languages.replace("music.apk", "gone.apk").getBytes("UTF-8"));
        answerUpdate(AlertDialog.BUTTON_POSITIVE, missing, Host.DATA);
        Intent intent = Host.nextStarted(login);

        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Update failed.", intent.getStringExtra("msg"));
        // After the failure, LoginActivity finishes as well as starting EmptyActivity.
        assertTrue(login.isFinishing());
    }
}
