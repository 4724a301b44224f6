package com.quabenia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quabenia.music.activities.HomeActivity;
import com.quabenia.music.apps.Constants;
import com.quabenia.music.models.ChannelModel;
import com.quabenia.music.models.LangModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void firstStartFetchesHostAndOpensHome() throws Exception {
        server = Host.serve(Host.DATA);
        Host.grantStorage();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = Host.nextStarted(login);

        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotNull(Constants.readFileAsString(login));
        assertEquals("[English, Français]", HomeActivity.langsmodel.toString());
        LangModel english = HomeActivity.langsmodel.get(0);
        assertEquals("All", english.getStyleModels().get(0).toString());
        ChannelModel live = english.getStyleModels().get(0).getChannels().get(0);
        assertEquals("http://127.0.0.1:8085/live/stage.wav", live.getLink());
        ChannelModel blueNote = english.getStyleModels().get(0).getChannels().get(4);
        assertEquals("http://127.0.0.1:8085/media/blue-note.wav", blueNote.getLink());
    }
}
