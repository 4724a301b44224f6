/*
 * Runs LoginActivity under Robolectric against a local HTTP server serving the given folders,
 * plays the user's part, then prints what the screen that login leads to shows. main hands the
 * folders to start through a system property, because start runs inside JUnitCore. start then
 * allows the requested permissions and confirms the first dialog if one appears before an activity
 * starts. It follows the resulting intent to an install, EmptyActivity or HomeActivity.
 */
package com.quabenia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quabenia.music.activities.EmptyActivity;
import com.quabenia.music.activities.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test (the test command does not run it): LoginActivity in its host,
 * Robolectric, against the server stand-in serving the folders given (stubs/server/data when none;
 * "stubs/server/update stubs/server/data" offers an update). It does the host's and the user's
 * part, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /** The folders go by a property: Robolectric loads this class again for the run. */
    public static void main(String[] args) {
        // With no arguments the joined string is empty, which start reads as a request for
        // Host.DATA.
        System.setProperty("start.folders", String.join(File.pathSeparator, args));
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exits 0 only when the run had no failures; each failure's trace has been printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // An empty property splits to {""}, hence the check on folders[0]; for example "a:b" on
        // Unix gives {"a", "b"}.
        String[] folders = System.getProperty("start.folders", "").split(File.pathSeparator);
        folders = folders[0].isEmpty() ? new String[]{Host.DATA.getPath()} : folders;
        File[] served = new File[folders.length];
        for (int i = 0; i < folders.length; i++) {
            served[i] = new File(folders[i]);
        }
        HttpServer server = Host.serve(served);
        // Leaving touch mode lets views take focus as they would on a remote-driven device.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Host.registerStreams();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Drops whatever activity was started so far, so the poll below sees only what follows the
        // permission answer.
        shadowOf(login).getNextStartedActivity();
        System.out.println("LoginActivity asks for " + String.join(", ", asked) + "; the user allows them.");
        Host.allowAsked(login);

        // A one-element array lets the lambda record the dialog it returned, so the same dialog is
        // never returned twice.
        AlertDialog[] seen = {null};
        // Takes a newly showing dialog or the next started intent, whichever the poll finds first;
        // which one decides the branch below.
        Object next = Host.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != seen[0] && dialog.isShowing()) {
                return seen[0] = dialog;
            }
            return shadowOf(login).getNextStartedActivity();
        });
        if (next instanceof AlertDialog) {
            System.out.println("Dialog: " + shadowOf(seen[0]).getTitle() + " / " + shadowOf(seen[0]).getMessage() + "; the user taps Yes.");
            seen[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After Yes the app starts its next activity, taken here instead of the dialog.
            next = Host.nextStarted(login);
        }
        Intent intent = (Intent) next;
        // An install intent means the update path was taken; otherwise the target class picks
        // which activity to build from the intent.
        if (Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
            System.out.println("Install started for " + intent.getData());
        } else if (intent.getComponent().getClassName().equals(EmptyActivity.class.getName())) {
            Activity empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
            System.out.println("EmptyActivity: " + ((TextView) empty.findViewById(R.id.msg_txt)).getText());
        } else {
            Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            System.out.println("HomeActivity:\n  languages: " + Host.shown(home.findViewById(R.id.lang_wheel))
                    + "\n  styles:    " + Host.shown(home.findViewById(R.id.style_list))
                    + "\n  channels:  " + Host.rows(home.findViewById(R.id.channel_list))
                    + "\n  channel:   " + ((TextView) home.findViewById(R.id.channel_name)).getText());
        }
        // Reached only when nothing above threw.
        server.stop(0);
    }
}
