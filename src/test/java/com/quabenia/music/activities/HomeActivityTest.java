/*
 * Robolectric tests of HomeActivity against a local HTTP server serving Host.DATA, each test with
 * a fresh server and a home screen from Host.openHome. Helpers send remote keys with the window's
 * focus, click list rows, advance the main looper's clock and compare the player's data source.
 * Tests read the static HomeActivity.langsmodel directly, so the language models are state shared
 * with the activity. They cover the wheels, per-style channel lists, JSON parsing with nulls,
 * playback with visualizer and progress, advancing to the next channel, search, colour-key focus
 * and the volume overlay.
 */
package com.quabenia.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.quabenia.music.Host;
import com.quabenia.music.models.LangModel;
import com.quabenia.music.models.StyleModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HttpServer server;
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        // The server is started first so it is already answering when the home screen is opened.
        server = Host.serve(Host.DATA);
        home = Host.openHome();
    }

    @After
    public void stopServer() {
        // Stops at once so the next test can open its own server.
        server.stop(0);
    }

    /** A language's styles as "All[a, b] Pop[a]". */
    private static String describe(LangModel lang) {
        StringBuilder sb = new StringBuilder();
        for (StyleModel style : lang.getStyleModels()) {
            // A space separates styles only once the builder holds text; for example, Pop with
            // Sunrise FM and Crossover gives "Pop[Sunrise FM, Crossover]".
            sb.append(sb.length() > 0 ? " " : "").append(style).append("[");
            for (int i = 0; i < style.getChannels().size(); i++) {
                sb.append(i > 0 ? ", " : "").append(style.getChannels().get(i).getTitle());
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /** A remote's key; Robolectric's activity reports the focus that the host hands it. */
    private void key(int action, int code) {
        shadowOf(home).setCurrentFocus(home.getWindow().getCurrentFocus());
        home.dispatchKeyEvent(new KeyEvent(action, code));
    }

    private void clickRow(int position) {
        // Builds a fresh row view with nothing to recycle and passes the position as the id as
        // well.
        home.channel_list.performItemClick(home.channel_list.getAdapter().getView(position, null, home.channel_list), position, position);
    }

    private void idle(long ms) {
        // Advances the looper's clock and runs what falls due, so delayed posts such as progress
        // ticks and the overlay hide run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlaying(String link) {
        assertEquals(DataSource.toDataSource(home, Uri.parse(link)), shadowOf(home.player).getDataSource());
    }

    @Test
    public void opensOnTheFirstLanguageAndAll() {
        assertEquals("English | Français", Host.shown(home.lang_wheel));
        assertEquals("All | Pop Rock | Pop | Rock", Host.shown(home.style_wheel));
        assertEquals("Live Stage | Sunrise FM | Rock City | Crossover | Blue Note", Host.rows(home.channel_list));
        assertEquals(" - Live Stage", home.name_txt.getText().toString());
        // The poster arrives asynchronously, so the test waits until the image has a drawable.
        Host.await(() -> home.channel_img.getDrawable());
    }

    @Test
    public void anotherLanguageLoadsItsStylesThenShowsThemAtOnce() {
        // Red focuses the language wheel, DPAD_DOWN moves to the second language and the click
        // loads its styles asynchronously.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        home.lang_wheel.performClick();
        Host.await(() -> Host.shown(home.style_wheel).equals("All | Chanson | Jazz | Electro"));
        assertSame(home.style_wheel, home.getWindow().getCurrentFocus());

        // Going back to the first language needs no wait: its styles are shown as soon as the
        // click returns.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        home.lang_wheel.performClick();
        assertEquals("All | Pop Rock | Pop | Rock", Host.shown(home.style_wheel));
    }

    /** Both copies of getradiosLang: LoginActivity's for the first language, HomeActivity's for a later one. */
    @Test
    public void eachStyleHoldsJustItsGenresChannels() throws Exception {
        // Crossover sits under both Pop and Rock while Pop Rock holds only Live Stage, so each
        // style gathers just the channels of its own genre.
        assertEquals("All[Live Stage, Sunrise FM, Rock City, Crossover, Blue Note] Pop Rock[Live Stage] "
                + "Pop[Sunrise FM, Crossover] Rock[Rock City, Crossover] Jazz[Blue Note]", describe(HomeActivity.langsmodel.get(0)));

        // With code 201 the parsed list lands as the second language, as the assertion below reads
        // langsmodel.get(1).
        home.onTaskFinish(new String(Files.readAllBytes(new File(Host.DATA, "french.json").toPath()), "UTF-8"), 201);
        assertEquals("All[Chanson Café, Paris Jazz, Rive Gauche, Nuit Électro] Chanson[Chanson Café, Rive Gauche] "
                + "Jazz[Paris Jazz, Rive Gauche] Electro[Nuit Électro]", describe(HomeActivity.langsmodel.get(1)));
    }

    @Test
    public void nullValuesReadAsEmptyAndAChannelWithoutPosterPlays() {
        // With code 200 the list replaces the first language's channels; the relative link is
        // later played under the server's /media/ path.
        home.onTaskFinish("[{\"name\": \"Annulled Hits\", \"genre_name\": \"Pop\", \"poster\": null, \"link\": \"rock.wav\", \"dnm\": null}]", 200);
        assertEquals("All[Annulled Hits] Pop[Annulled Hits]", describe(HomeActivity.langsmodel.get(0)));
        // Clicking the style wheel applies the style so the list shows the new channel.
        home.style_wheel.performClick();
        clickRow(0);
        assertPlaying("http://127.0.0.1:8085/media/rock.wav");
        assertNull(home.channel_img.getDrawable());
    }

    @Test
    public void aStyleListsItsChannels() {
        // Green focuses the style wheel; two rights move from All past Pop Rock to Pop, and centre
        // down then up clicks it.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_GREEN);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Sunrise FM | Crossover", Host.rows(home.channel_list));
        assertEquals(" - Sunrise FM", home.name_txt.getText().toString());
    }

    @Test
    public void aClickedChannelPlaysWithTheVisualizerAndProgress() {
        long clicked = SystemClock.uptimeMillis();
        clickRow(4);
        // Robolectric's clock moves only when the looper is idled, so an unchanged reading shows
        // the click did not wait on the main thread.
        assertEquals("the stream prepares off the UI thread", clicked, SystemClock.uptimeMillis());
        assertPlaying("http://127.0.0.1:8085/media/blue-note.wav");
        assertEquals("005 - Blue Note", home.name_txt.getText().toString());
        Visualizer visualizer = ReflectionHelpers.getField(home.mVisualizerView, "visualizer");
        assertTrue(visualizer.getEnabled());
        Host.await(() -> home.channel_img.getDrawable());

        // After 2.1 s of a 5 s stream the bar is near 42 on a 0–100 scale; the range allows for
        // when the last tick fell.
        idle(2100);
        assertTrue(home.player.isPlaying());
        assertEquals("0:05", home.dur_time.getText().toString());
        assertEquals("0:02", home.cur_time.getText().toString());
        assertTrue(home.seekBar.getProgress() >= 40 && home.seekBar.getProgress() <= 50);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(home.mVisualizerView, "renderers")).size());
    }

    @Test
    public void theNextChannelPlaysWhenAStreamEndsUntilTheLast() {
        // Row 3 is Crossover; once its stream ends, the last row, Blue Note, starts and its name
        // has no number in front.
        clickRow(3);
        idle(Host.STREAM_MS + 500);
        assertPlaying("http://127.0.0.1:8085/media/blue-note.wav");
        assertEquals("Blue Note", home.name_txt.getText().toString());
        assertTrue(home.player.isPlaying());

        // No row follows Blue Note, so at its end the player stops with Blue Note still set.
        idle(Host.STREAM_MS + 500);
        assertPlaying("http://127.0.0.1:8085/media/blue-note.wav");
        assertTrue(!home.player.isPlaying());
    }

    @Test
    public void searchFiltersByTitleAndClearingShowsAll() {
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_BLUE);
        // "S" keeps the two titles with a capital S and drops Crossover, whose s is lower-case.
        home.search_txt.setText("S");
        assertEquals("Live Stage | Sunrise FM", Host.rows(home.channel_list));
        home.search_txt.setText("Rock");
        assertEquals("Rock City", Host.rows(home.channel_list));
        clickRow(0);
        assertPlaying("http://127.0.0.1:8085/media/rock.wav");
        // The number counts the row in the filtered list, so Rock City shows as 001 here.
        assertEquals("001 - Rock City", home.name_txt.getText().toString());
        home.search_txt.setText("");
        assertEquals("Live Stage | Sunrise FM | Rock City | Crossover | Blue Note", Host.rows(home.channel_list));
    }

    @Test
    public void colourKeysAndButtonsMoveTheFocus() {
        View[] targets = {home.lang_wheel, home.style_wheel, home.channel_list, home.search_txt};
        int[] keys = {KeyEvent.KEYCODE_PROG_RED, KeyEvent.KEYCODE_PROG_GREEN, KeyEvent.KEYCODE_PROG_YELLOW, KeyEvent.KEYCODE_PROG_BLUE};
        String[] buttons = {"Language", "Style", "Channels", "Search"};
        for (int i = 0; i < 4; i++) {
            // Pressing the next colour key first moves the focus away, so the key or button under
            // test must bring it back; for i = 3 the index wraps to red.
            key(KeyEvent.ACTION_UP, keys[(i + 1) % 4]);
            key(KeyEvent.ACTION_UP, keys[i]);
            assertSame(targets[i], home.getWindow().getCurrentFocus());
            key(KeyEvent.ACTION_UP, keys[(i + 1) % 4]);
            ArrayList<View> found = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(found, buttons[i], View.FIND_VIEWS_WITH_TEXT);
            // Takes the first view whose text contains the label.
            found.get(0).performClick();
            assertSame(targets[i], home.getWindow().getCurrentFocus());
        }
    }

    @Test
    public void volumeKeysChangeTheVolumeAndShowTheOverlay() {
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        int before = 7;
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        int now = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(before + 1, now);
        assertEquals(View.VISIBLE, home.vol_lay.getVisibility());
        // The bar shows the volume as a percentage in integer division; for example, 8 of a
        // maximum of 15 gives 53.
        assertEquals(now * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), home.bar.getProgress());

        idle(2000);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Still visible 2 s after the second key, gone 1.5 s later, so the overlay hides between 2
        // and 3.5 s after the latest key.
        idle(2000);
        assertEquals(View.VISIBLE, home.vol_lay.getVisibility());
        idle(1500);
        assertEquals(View.GONE, home.vol_lay.getVisibility());
    }
}
