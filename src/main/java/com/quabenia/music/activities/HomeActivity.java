/*
 * Drives a full-screen music player screen navigated by remote keys, built from a static list of
 * language models that must be filled before the activity starts. Language and style wheels choose
 * a list of channels, and clicking a channel streams its link through a MediaPlayer wired to a
 * bar-graph visualizer. Picking a language whose styles are not loaded starts a Task, and
 * onTaskFinish parses its JSON into styles grouped by genre. Wheel scrolling only records a
 * pending index in onChanged, and onClick applies it. Colour keys and the bt* buttons move focus
 * between the wheels, the channel list and the search box.
 */
package com.quabenia.music.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.quabenia.music.R;
import com.quabenia.music.adapters.ChannelListAdapter;
import com.quabenia.music.asyncs.Task;
import com.quabenia.music.asyncs.TaskListner;
import com.quabenia.music.components.BarGraphRenderer;
import com.quabenia.music.components.VisualizerView;
import com.quabenia.music.models.ChannelModel;
import com.quabenia.music.models.HostModel;
import com.quabenia.music.models.LangModel;
import com.quabenia.music.models.StyleModel;
import com.quabenia.music.utils.MCrypt;
import com.quabenia.music.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for every widget, the wheels, the seek bar, the player and the loading
 * Task, so all state lives in the fields below and is shared by those callbacks.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, it.sephiroth.android.library.widget.AdapterView.OnItemClickListener, OnWheelChangedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, TaskListner {
    VisualizerView mVisualizerView;
    AbstractWheel style_wheel, lang_wheel;
    EditText search_txt;
    List<LangModel> langs;
    List<StyleModel> styles;
    List<ChannelModel> channels;
    /**
     * Read in onCreate and on language clicks; its style lists are also filled in place by
     * getradiosLang, so later visits reuse the loaded data.
     */
    public static List<LangModel> langsmodel;

    ProgressDialog progressDialog;
    public static String Message = "";
    int code_error = 0;

    ArrayWheelAdapter<LangModel> wheelAdapter;
    ArrayWheelAdapter<StyleModel> styleAdapter;
    ChannelListAdapter channel_adapter;
    ListView channel_list;
    ImageView channel_img;
    Runnable mTicker;

    TextView name_txt, cur_time, dur_time;
    SeekBar seekBar;
    /**
     * sHandler is never used here; mHandler runs the progress updates.
     */
    Handler sHandler = new Handler(), mHandler = new Handler();
    MediaPlayer player;
    /**
     * is_sel is set on a channel click but never read here.
     */
    boolean is_sel = false, error_code;
    /**
     * Index into channels of the item playing; reset to 0 on a style change and advanced by
     * onCompletion.
     */
    int error_count = 0, sel_pos = 0;
    Handler tHandler = new Handler();
    /**
     * pos_lang and pos_style are the applied selection and start at 0; sel_style is the style
     * wheel's pending index until the wheel is clicked.
     */
    int maxTime, pos_lang, pos_style, pos_music, sel_style;
    int currentApiVersion;
    AudioManager audio;
    ArcProgress bar;
    LinearLayout vol_lay;
    /**
     * Pending language index from the wheel, copied to pos_lang only when the language wheel is
     * clicked.
     */
    int sel_lang;
    String lang_id;
    HostModel host_url;
    List<StyleModel> backups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        hidetittlebar();
        try {
            langs = new ArrayList<>();
            styles = new ArrayList<>();
            channels = new ArrayList<>();

            // Calls size() before the null test below, so a null langsmodel throws here and the
            // catch at the end of onCreate takes over.
            Log.e("langsmodel", langsmodel.size() + "");
            if (langsmodel != null) {
                langs = langsmodel;
                // Opens on language 0, style 0, which needs that language's styles already loaded
                // and non-empty.
                styles = langs.get(pos_lang).getStyleModels();
                channels = langs.get(pos_lang).getStyleModels().get(pos_style).getChannels();

            }

            mVisualizerView = findViewById(R.id.visualizerView);
            channel_list = findViewById(R.id.channel_list);
            // Replaced below once the wheels are set; only the second adapter is attached to the
            // list.
            channel_adapter = new ChannelListAdapter(HomeActivity.this, channels);
            channel_list.setOnItemClickListener(this);

            lang_wheel = findViewById(R.id.lang_wheel);
            lang_wheel.setVisibleItems(3);
            lang_wheel.addChangingListener(this);
            lang_wheel.setOnClickListener(this);

            style_wheel = findViewById(R.id.style_list);
            style_wheel.setVisibleItems(7);
            style_wheel.addChangingListener(this);
            style_wheel.setOnClickListener(this);

            search_txt = findViewById(R.id.search_txt);
            // The search box stays out of the focus chain until gotoSerch makes it focusable.
            search_txt.setFocusable(false);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_msg));
            progressDialog.setCancelable(false);

            channel_img = findViewById(R.id.channel_img);
            name_txt = findViewById(R.id.channel_name);
            seekBar = findViewById(R.id.play_seek);
            seekBar.setOnSeekBarChangeListener(this);
            cur_time = findViewById(R.id.current_time);
            dur_time = findViewById(R.id.duration_time);
            vol_lay = findViewById(R.id.volumn_lay);
            bar = findViewById(R.id.bar);
            bar.setUnfinishedStrokeColor(ContextCompat.getColor(HomeActivity.this, R.color.vol_color_1));
            bar.setFinishedStrokeColor(ContextCompat.getColor(HomeActivity.this, R.color.vol_color));
            bar.setStrokeWidth(Utils.dp2px(HomeActivity.this, 8));

            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            bar.setMax(100);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Converted to double so the ratio is not cut to 0 by integer division; with volume 7
            // of 15 it gives 46.67, shown as 46.
            double n = currentVolume;
            double r = maxVolume;
            Double d = (n / r) * 100;
            bar.setProgress(d.intValue());

            wheelAdapter = new ArrayWheelAdapter<>(this, langs);
            wheelAdapter.setTextSize(18);
            wheelAdapter.setTextTypeface(Typeface.DEFAULT_BOLD);
            lang_wheel.setViewAdapter(wheelAdapter);
            lang_wheel.setCurrentItem(pos_lang);

            styleAdapter = new ArrayWheelAdapter<>(this, styles);
            styleAdapter.setTextSize(25);
            styleAdapter.setTextTypeface(Typeface.DEFAULT_BOLD);
            style_wheel.setViewAdapter(styleAdapter);
            style_wheel.setCurrentItem(pos_style);



            channel_adapter = new ChannelListAdapter(this,channels);
            channel_list.setAdapter(channel_adapter);
            channel_list.requestFocus();
            channel_list.smoothScrollToPosition(0);

            // Assumes the starting style has at least one channel; the name has no number prefix
            // until a channel is clicked.
            name_txt.setText(" - " + channels.get(0).getTitle());
            if (channels.get(0).getBg_img() != null) {
                Picasso.with(HomeActivity.this).load(channels.get(0).getBg_img()).into(channel_img);
            } else {

                channel_img.setImageDrawable(null);
            }

            // Starts with focus in the channel list, scrolled to the top.
            gotoChanel();

            // Filter the channel list by the search text
            search_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty text keeps every row, so clearing the box shows all channels again.
                    channel_adapter.myFilterChanel(search_txt.getText().toString());
                    channel_adapter.notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            // Any failure here leaves the screen partly set up, with later fields possibly still
            // null.
            e.printStackTrace();
            Log.e("Err:", e + "");
        }
    }

    /**
     * Puts the window in sticky immersive mode, hiding the status and navigation bars.
     */
    private void hidetittlebar() {
        currentApiVersion = android.os.Build.VERSION.SDK_INT;
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


        // These flags are applied only on KitKat and later.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(flags);


            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Whenever the system brings the bars back, which clears the
                            // fullscreen bit, the same flags are applied again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                                decorView.setSystemUiVisibility(flags);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and visualizer when the screen goes away.
        releaseMediaPlayer();
    }

    /**
     * Unlinks the visualizer before releasing the player; setting player to null is what stops
     * mUpdateTimeTask from posting again and makes onCompletion ignore late calls.
     */
    private void releaseMediaPlayer() {
        if (player != null) {
            mVisualizerView.clearRenderers();
            mVisualizerView.release();
            player.release();
            player = null;
        }
    }

    /**
     * Creates a fresh player each time, so callers release the old one first to avoid two streams.
     */
    private void play(String uri) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri myUri = Uri.parse(uri);
        try {
            player.setDataSource(this, myUri);
            // prepareAsync() returns at once and onPrepared, set below before the main thread can
            // deliver it, starts the stream; an IOException is only printed, leaving a player that
            // was never linked.
            player.prepareAsync();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            // The visualizer is linked while the stream prepares, then gets a bar-graph renderer.
            mVisualizerView.link(player);
            addBarGraphRenderers();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call adds one more renderer with a random opaque colour; any failure is swallowed.
     */
    private void addBarGraphRenderers() {
        try {
            Paint paint = new Paint();
            paint.setStrokeWidth(12f);
            paint.setAntiAlias(true);
            Random random = new Random();
            paint.setARGB(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(4, paint);
            if (mVisualizerView != null)
                mVisualizerView.addRenderer(barGraphRendererBottom);
        } catch (Exception e) {

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Clicking the language wheel applies the pending sel_lang, resets to style 0 and
            // moves focus to the style wheel.
            case R.id.lang_wheel:
                if (player != null)
                    releaseMediaPlayer();
                style_wheel.setFocusableInTouchMode(true);
                style_wheel.setFocusable(true);
                style_wheel.requestFocus();

                pos_lang = sel_lang;
                pos_style = 0;
                // Styles present means this language was loaded before, so the wheel is rebuilt at
                // once; otherwise they are fetched.
                if (langs.get(pos_lang).getStyleModels() != null) {
                    styles = langs.get(pos_lang).getStyleModels();
                    channels = langs.get(pos_lang).getStyleModels().get(pos_style).getChannels();
                    styleAdapter = new ArrayWheelAdapter<>(this, styles);
                    styleAdapter.setTextSize(25);
                    styleAdapter.setTextTypeface(Typeface.DEFAULT_BOLD);
                    style_wheel.setViewAdapter(styleAdapter);
                    style_wheel.setCurrentItem(pos_style);
                    gotoStyle();
                } else {

                    // The task key carries the language index offset by 200
                    Task task = new Task(HomeActivity.this);
                    // Language 3 gives key "203"; onTaskFinish accepts keys 200 to 999 and
                    // subtracts 200 to find the index again.
                    task.execute(langsmodel.get(pos_lang).getUrl(), String.valueOf(pos_lang + 200));
                }


                break;

            // Clicking the style wheel applies the pending sel_style, shows its channels and moves
            // focus to the list.
            case R.id.style_list:
                if (player != null)
                    releaseMediaPlayer();
                channel_list.setFocusableInTouchMode(true);
                channel_list.setFocusable(true);
                lang_wheel.setFocusable(true);
                channel_list.requestFocus();

                // Index 0 here is the "All" style built by getradiosLang, holding every channel of
                // the language.
                channels = styles.get(sel_style).getChannels();
                channel_adapter = new ChannelListAdapter(this, channels);
                channel_list.setAdapter(channel_adapter);
                sel_pos = 0;
                // The first channel is shown but not played; playback waits for a channel click.
                name_txt.setText(" - " + channels.get(0).getTitle());
                if (channels.get(0).getBg_img() != null) {
                    Picasso.with(HomeActivity.this).load(channels.get(0).getBg_img()).into(channel_img);
                } else {

                    channel_img.setImageDrawable(null);
                }
                gotoChanel();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Marks the clicked row, then handles only the channel list.
        view.setSelected(true);
        switch (adapterView.getId()) {
            case R.id.channel_list:
                is_sel = true;
                // Stops the current stream before starting the clicked one, so only one player
                // exists.
                releaseMediaPlayer();
                // The position is one of the rows shown, which the search may have filtered.
                channels = channel_adapter.getChannels();
                this.sel_pos = pos;
                pos_music = this.sel_pos;
                play(channels.get(this.sel_pos).getLink());
                // Position 4 shows as "005 - " plus the title, since the number is one-based and
                // padded to three digits.
                name_txt.setText(String.format("%03d", (this.sel_pos + 1)) + " - " + channels.get(this.sel_pos).getTitle());
                if (channels.get(this.sel_pos).getBg_img() != null) {
                    Picasso.with(HomeActivity.this).load(channels.get(this.sel_pos).getBg_img()).into(channel_img);
                } else {

                    channel_img.setImageDrawable(null);
                }



                break;
        }
    }


    /**
     * Path for the style list's own item clicks; same as clicking the style wheel, but the clicked
     * position is used directly and nothing is released.
     */
    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view, int pos, long l) {
        switch (adapterView.getId()) {
            case R.id.style_list:
                channel_list.setFocusable(true);
                lang_wheel.setFocusable(true);
                channels = styles.get(pos).getChannels();
                channel_adapter = new ChannelListAdapter(this, channels);
                channel_list.setAdapter(channel_adapter);
                sel_pos = 0;
                name_txt.setText(" - " + channels.get(0).getTitle());
                if (channels.get(0).getBg_img() != null) {
                    Picasso.with(HomeActivity.this).load(channels.get(0).getBg_img()).into(channel_img);
                } else {

                    channel_img.setImageDrawable(null);
                }
                channel_list.requestFocus();
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad keys act only when a wheel holds focus and do not return, so the event still
        // reaches the default handling below.
        View v = getCurrentFocus();
        // Down moves the language wheel forward one item.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && v == lang_wheel && lang_wheel.getCurrentItem() <= langs.size()) {  // For Down

            lang_wheel.setCurrentItem(lang_wheel.getCurrentItem() + 1);
            lang_wheel.requestFocus();

        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && v == lang_wheel && lang_wheel.getCurrentItem() != 0) {  // For UP

            lang_wheel.setCurrentItem(lang_wheel.getCurrentItem() - 1);
            lang_wheel.requestFocus();

        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && v == style_wheel) {  // For LEFT

            // Left at the first style just keeps focus on the wheel.
            if (style_wheel.getCurrentItem() != 0) {
                style_wheel.setCurrentItem(style_wheel.getCurrentItem() - 1);
                style_wheel.requestFocus();
            } else {

                style_wheel.requestFocus();
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && v == style_wheel && style_wheel.getCurrentItem() <= styles.size() - 1) {  // For RIGHT

            style_wheel.setCurrentItem(style_wheel.getCurrentItem() + 1);
            style_wheel.requestFocus();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (vol_lay.getVisibility() == View.GONE)
                vol_lay.setVisibility(View.VISIBLE);
            startTimer();
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            Log.e("Volumn", "vol ======= " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double n = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            double r = maxVolume;
            Double d = (n / r) * 100;
            bar.setProgress(d.intValue());
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (vol_lay.getVisibility() == View.GONE)
                vol_lay.setVisibility(View.VISIBLE);
            startTimer();
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            Log.e("Volumn", "vol ======= " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            double n = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            double r = maxVolume;
            Double d = (n / r) * 100;
            bar.setProgress(d.intValue());
            return true;

        } else if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_PROG_RED) {

            gotoLang();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN) {

            gotoStyle();
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW) {

            gotoChanel();
            return true;
        }
        else if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE) {

            gotoSerch();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each goto method makes one region focusable and the others not, so D-pad moves stay in the
     * chosen region; search also leaves the channel list focusable.
     */
    private void gotoSerch() {
        search_txt.setFocusable(true);
        lang_wheel.setFocusable(false);
        style_wheel.setFocusable(false);
        channel_list.setFocusable(true);
        search_txt.requestFocus();
    }

    private void gotoChanel() {
        search_txt.setFocusable(false);
        lang_wheel.setFocusable(false);
        style_wheel.setFocusable(false);
        channel_list.setFocusable(true);
        channel_list.requestFocus();
        // Moving to the channel list always scrolls back to its top.
        channel_list.smoothScrollToPosition(0);
    }

    private void gotoStyle() {
        style_wheel.setFocusable(true);
        search_txt.setFocusable(false);
        lang_wheel.setFocusable(false);
        channel_list.setFocusable(false);
        style_wheel.requestFocus();
    }

    private void gotoLang() {
        style_wheel.setFocusable(false);
        search_txt.setFocusable(false);
        lang_wheel.setFocusable(true);
        channel_list.setFocusable(false);
        lang_wheel.requestFocus();
    }

    /**
     * Hides the volume overlay about three seconds after the last volume key: the ticker runs now
     * with 3, posts itself each second while counting 2, 1, 0, and hides the layout once the count
     * is below 1.
     */
    private void startTimer() {
        // A repeated key press drops the pending tick and restarts the count, which puts the hide
        // time back.
        tHandler.removeCallbacks(mTicker);
        maxTime = 3;
        mTicker = new Runnable() {
            public void run() {
                if (maxTime < 1) {
                    if (vol_lay.getVisibility() == View.VISIBLE)
                        vol_lay.setVisibility(View.GONE);
                    return;
                }
                runNextTicker();
            }
        };
        mTicker.run();

    }

    private void runNextTicker() {
        maxTime--;
        // Posted at an uptime time, one second from now, on tHandler.
        long next = SystemClock.uptimeMillis() + 1000;
        tHandler.postAtTime(mTicker, next);
    }

    /**
     * Only records the wheel position; nothing changes until the wheel is clicked in onClick.
     */
    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        if (wheel == lang_wheel)
            sel_lang = newValue;
        if (wheel == style_wheel)
            sel_style = newValue;
        Log.e("newValue", "sel_lang = " + sel_lang + " sel_lang = " + sel_style);
    }

    /**
     * Called for user drags and also for the setProgress in mUpdateTimeTask; only a user's change
     * restarts the updates and adds another renderer.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            updateProgressBar();
            addBarGraphRenderers();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * First update runs after 100 ms; mUpdateTimeTask then reposts itself. A pending update is
     * dropped first, so one chain runs.
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and seek bar every 500 ms while a player exists and stops once
     * releaseMediaPlayer sets it to null.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {


            if (player != null) {
                long totalDuration = player.getDuration();
                long currentDuration = player.getCurrentPosition();

                // Displaying Total Duration time
                dur_time.setText("" + Utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                cur_time.setText("" + Utils.milliSecondsToTimer(currentDuration));

                // Updating progress bar
                int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                // The percentage comes from the Utils helper using the position and the duration.
                seekBar.setProgress(progress);

                // Running this thread after 500 milliseconds
                mHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Auto-advances to the next channel when a stream ends; after the last channel nothing more
     * plays.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.e("onCompletion", "onCompletion");
        if (player != null) {
            mVisualizerView.setEnabled(false);
            // With 10 channels and sel_pos 9, the test 9 < 9 fails and playback stops.
            if (sel_pos < channels.size() - 1) {
                sel_pos = sel_pos + 1;
                releaseMediaPlayer();
                play(channels.get(sel_pos).getLink());

                channel_list.setSelection(sel_pos);
                // The title here has no number prefix, unlike a clicked channel.
                name_txt.setText(channels.get(sel_pos).getTitle());
                if (channels.get(sel_pos).getBg_img() != null) {
                    Picasso.with(HomeActivity.this).load(channels.get(sel_pos).getBg_img()).into(channel_img);
                } else {

                    channel_img.setImageDrawable(null);
                }

                channel_list.requestFocus();


            }

        }
    }


    /**
     * Keys 200 to 999 are language loads, mapped back to an index by subtracting 200.
     */
    @Override
    public void onTaskFinish(String response, int key) {
        if (response != null) {
            // Turns each null value into an empty text; "null" inside a text stays.
            String data = response.replaceAll(":\\s*null(?=\\s*[,}])", ":\"\"");
            if (key >= 200 && key < 1000)
                getradiosLang(data, key - 200);

        }
    }

    /**
     * Builds a language's styles from a JSON array of channels: every channel goes into the list
     * for "All" at index 0, and each comma-separated genre name gets one style entry.
     */
    private void getradiosLang(String response, int lang_id) {
        if (response == null) {
            return;
        }
        try {
            JSONArray jChannels = new JSONArray(response);
            List<StyleModel> stylemodels = new ArrayList<>();
            List<ChannelModel> channlemodel_all = new ArrayList<>();
            List<String> genre_titles = new ArrayList<>();
            if (jChannels.length() > 0) {
                for (int n = 0; n < jChannels.length(); n++) {
                    JSONObject jobject = jChannels.getJSONObject(n);

                    String title = "";
                    if (jobject.has("name"))
                        title = jobject.getString("name");

                    String genre_name = "";
                    if (jobject.has("genre_name"))
                        genre_name = jobject.getString("genre_name");

                    String logo = "";
                    if (jobject.has("poster"))
                        logo = jobject.getString("poster");

                    String link = "";
                    if (jobject.has("link"))
                        link = jobject.getString("link");

                    String diff_domain = "";
                    if (jobject.has("dnm"))
                        diff_domain = jobject.getString("dnm");

                    int additional = 0;
                    if (jobject.has("additional"))
                        additional = jobject.getInt("additional");

                    // A flag of 1 means the link is stored encrypted and MCrypt decrypts it; if
                    // that fails the encoded link is kept.
                    if (additional == 1) {
                        try {
                            link = new String(new MCrypt(true).decrypt(link));
                        } catch (Exception e) {

                            e.printStackTrace();
                            Log.e("decrept:", e + "");
                        }
                    }
                    // Channels without their own domain use the language's domain, which is then
                    // put in front of the link.
                    if (diff_domain.length() < 1) {
                        diff_domain = langs.get(lang_id).getDomain();
                    }
                    link = diff_domain + link;

                    // A genre name of "Pop,Rock" gives two genres; an empty one gives a single
                    // empty genre.
                    String[] genres = genre_name.split(",");

                    ChannelModel channel = new ChannelModel(title, link, logo);
                    channlemodel_all.add(channel);

                    for (int i = 0; i < genres.length; i++) {
                        boolean is_ins = false;
                        if (genre_titles.size() > 0) {
                            for (int j = 0; j < genre_titles.size(); j++) {
                                // Matching is by the whole name, and a match adds the channel
                                // to that style.
                                if (genre_titles.get(j).equals(genres[i])) {
                                    stylemodels.get(j).getChannels().add(channel);
                                    is_ins = true;
                                }
                            }
                        }
                        if (!is_ins) {
                            // A genre seen for the first time gets a new style holding this
                            // channel.
                            genre_titles.add(genres[i]);

                            List<ChannelModel> channlemodels = new ArrayList<>();
                            channlemodels.add(channel);
                            StyleModel styleModel = new StyleModel("0", genres[i] + "", channlemodels);
                            stylemodels.add(styleModel);
                        }


                    }

                }
                // Added after the loop at index 0, so style position 0 is always "All".
                StyleModel styleModel = new StyleModel("0", "All", channlemodel_all);
                stylemodels.add(0, styleModel);
                // Saved on the language so later clicks on it skip the fetch.
                langs.get(lang_id).setStyleModels(stylemodels);
                progressDialog.dismiss();

                // The wheel is rebuilt from pos_lang, the language applied when the fetch began.
                styles = langs.get(pos_lang).getStyleModels();
                channels = langs.get(pos_lang).getStyleModels().get(pos_style).getChannels();
                styleAdapter = new ArrayWheelAdapter<>(this, styles);
                styleAdapter.setTextSize(25);
                styleAdapter.setTextTypeface(Typeface.DEFAULT_BOLD);
                style_wheel.setViewAdapter(styleAdapter);
                style_wheel.setCurrentItem(pos_style);
                gotoStyle();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ExceptionMusic", ex + "");
        }
    }

    /**
     * Starts the stream when it is ready and begins the progress updates.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if (mediaPlayer != null)
            mediaPlayer.start();
        Log.e("started", "started");
        updateProgressBar();
    }

    /**
     * Layout button handlers that do the same as the colour keys.
     */
    public void btRed(View view) {
        gotoLang();
    }

    public void btGren(View view) {
        gotoStyle();
    }

    public void btyellow(View view) {
        gotoChanel();
    }

    public void btblue(View view) {
        gotoSerch();
    }


}
