package com.quabenia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quabenia.music.activities.HomeActivity;
import com.quabenia.music.models.ChannelModel;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import musicserver.MusicServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part, as a device and its user would do it, shared by the tests and StartExample. */
public class Host {
    public static final File DATA = new File("stubs/server/data");
    public static final File UPDATE = new File("stubs/server/update");
    public static final int STREAM_MS = 5000;
    private static final int PREPARE_MS = 100;

    public static HttpServer serve(File... folders) throws IOException {
        return MusicServer.start(MusicServer.PORT, folders);
    }

    /** The user allows the storage permissions that LoginActivity asks for. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** The user taps "allow" on LoginActivity's permission request. */
    public static void allowAsked(LoginActivity login) {
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        grantStorage();
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Every stream file of the sample data, registered as STREAM_MS long and ready after PREPARE_MS. */
    public static void registerStreams() {
        Application app = RuntimeEnvironment.getApplication();
        for (String folder : new String[]{"media", "live"}) {
            for (String name : new File(DATA, folder).list()) {
                Uri uri = Uri.parse("http://127.0.0.1:" + MusicServer.PORT + "/" + folder + "/" + name);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                        new ShadowMediaPlayer.MediaInfo(STREAM_MS, PREPARE_MS));
            }
        }
    }

    /** Runs the main looper, as the device would, until until gives something (10 s at most). */
    public static <T> T await(Supplier<T> until) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T value = until.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static Intent nextStarted(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Launches LoginActivity and waits for the activity it starts. */
    public static Intent login() {
        return nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** HomeActivity as LoginActivity fills it, on a TV box (not in touch mode), streams registered. */
    public static HomeActivity openHome() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        grantStorage();
        registerStreams();
        Intent intent = login();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** What a wheel shows, as "a | b". */
    public static String shown(ViewGroup wheel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            CharSequence text = ((TextView) wheel.getChildAt(i)).getText();
            sb.append(text.length() == 0 ? "" : (sb.length() > 0 ? " | " : "") + text);
        }
        return sb.toString();
    }

    /** The channel list's rows, as "a | b". */
    public static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? " | " : "").append(((ChannelModel) list.getAdapter().getItem(i)).getTitle());
        }
        return sb.toString();
    }
}
