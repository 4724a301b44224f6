/*
 * Robolectric tests of LoginActivity's start-up. Each test serves chosen folders over local HTTP,
 * launches the activity and checks which activity it starts next. They cover these cases: a first
 * start that saves the host answer and opens HomeActivity with the parsed languages, and a later
 * start that relies on the saved host file. They also cover falling back to the next host address,
 * and the failures that lead to EmptyActivity with their messages. The last two cases are the
 * no-network dialog and waiting for the storage permissions.
 */
package com.quabenia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.quabenia.music.activities.EmptyActivity;
import com.quabenia.music.activities.HomeActivity;
import com.quabenia.music.apps.Constants;
import com.quabenia.music.models.LangModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private HttpServer server;

    /**
     * The no-network test starts no server, so server can be null here.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Arguments alternate between a file name and its content; an odd count throws at
     * namesAndTexts[i + 1].
     */
    private File folderWith(String... namesAndTexts) throws Exception {
        File folder = temp.newFolder();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            Files.write(new File(folder, namesAndTexts[i]).toPath(), namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        return folder;
    }

    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Host.DATA, name).toPath()), "UTF-8");
    }

    /**
     * Asserts that the intent targets EmptyActivity, then runs that activity to read the message
     * as it is shown.
     */
    private static String emptyMessage(Intent intent) {
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        return ((TextView) empty.findViewById(R.id.msg_txt)).getText().toString();
    }

    @Test
    public void firstStartFetchesHostAndOpensHome() throws Exception {
        server = Host.serve(Host.DATA);
        Host.grantStorage();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = Host.nextStarted(login);

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Non-null means the host answer was saved and decrypts.
        assertNotNull(Constants.readFileAsString(login));
        assertEquals("[English, Français]", HomeActivity.langsmodel.toString());
        LangModel english = HomeActivity.langsmodel.get(0);
        assertEquals("All", english.getStyleModels().get(0).toString());
        // Each link is the language's domain joined to the channel's path; only the first
        // language's styles are loaded, so the second language's styles stay null.
        assertEquals("http://127.0.0.1:8085/live/stage.wav", english.getStyleModels().get(0).getChannels().get(0).getLink());
        assertEquals("http://127.0.0.1:8085/media/blue-note.wav", english.getStyleModels().get(0).getChannels().get(4).getLink());
        assertNull(HomeActivity.langsmodel.get(1).getStyleModels());
    }

    @Test
    public void laterStartUsesSavedHostFile() throws Exception {
        server = Host.serve(Host.DATA);
        Host.grantStorage();
        Host.login();
        // The next server serves only the language and English lists, with no host file, so
        // reaching Home shows that the saved host file was used; langsmodel is static and is
        // cleared so that the check sees the new load.
        server.stop(0);
        HomeActivity.langsmodel = null;

        server = Host.serve(folderWith("languages.json", data("languages.json"), "english.json", data("english.json")));
        assertEquals(HomeActivity.class.getName(), Host.login().getComponent().getClassName());
        assertEquals("[English, Français]", HomeActivity.langsmodel.toString());
    }

    @Test
    public void hostThatCantBeDecryptedFallsBackToTheNext() throws Exception {
        // host1 answers text that cannot be decrypted and host2 answers the real host answer, so
        // reaching Home shows that the second address was tried.
        server = Host.serve(folderWith("host1", "not an encrypted host", "host2", data("host1")), Host.DATA);
        Host.grantStorage();
        assertEquals(HomeActivity.class.getName(), Host.login().getComponent().getClassName());
    }

    @Test
    public void allHostsFailingShowsEmpty() throws Exception {
        // An empty folder serves nothing, so every host address fails.
        server = Host.serve(folderWith());
        Host.grantStorage();
        // Compared trimmed, so whitespace around the message does not matter.
        assertEquals("Canot Load Any Data", emptyMessage(Host.login()).trim());
    }

    @Test
    public void aLanguageOrChannelListThatCantBeReadShowsEmpty() throws Exception {
        // First a language entry that lacks its fields, then an empty English channel list; both
        // must end with the same message.
        server = Host.serve(folderWith("languages.json", "[{\"name\": \"English\"}]"), Host.DATA);
        Host.grantStorage();
        assertEquals("Canot Load Any Data", emptyMessage(Host.login()).trim());
        server.stop(0);
        server = Host.serve(folderWith("english.json", "[]"), Host.DATA);
        assertEquals("Canot Load Any Data", emptyMessage(Host.login()).trim());
    }

    @Test
    public void languageListMessageShowsEmpty() throws Exception {
        // A language list entry with a message field leads to EmptyActivity showing that text as
        // is.
        server = Host.serve(folderWith("languages.json", "[{\"message\": \"Subscription ended\"}]"), Host.DATA);
        Host.grantStorage();
        assertEquals("Subscription ended", emptyMessage(Host.login()));
    }

    @Test
    public void noNetworkShowsDialogAndCloseFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, LoginActivity shows its dialog instead of fetching.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.grantStorage();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Not Connected !", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loadingWaitsForTheStoragePermissions() throws Exception {
        server = Host.serve(Host.DATA);
        // No permissions are granted here, so the activity must ask for both storage permissions
        // itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        // Discards anything started so far, so the null check below only sees launches made after
        // this point.
        shadowOf(login).getNextStartedActivity();
        // Gives background work time to run before the looper is drained; nothing may start while
        // the permissions are missing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // Granting the request is what lets loading go on and reach HomeActivity.
        Host.allowAsked(login);
        assertEquals(HomeActivity.class.getName(), Host.nextStarted(login).getComponent().getClassName());
    }
}
