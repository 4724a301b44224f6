/*
 * Displays the text of the launching intent's "msg" extra in the msg_txt view; setContentView must
 * run first so that findViewById can find that view.
 */
package com.quabenia.music.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quabenia.music.R;

/** Shows why nothing can be played: the "msg" extra. */
public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        ((TextView) findViewById(R.id.msg_txt)).setText(getIntent().getStringExtra("msg"));
    }
}
