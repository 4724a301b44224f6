package com.quabenia.music.apps;

import android.content.Context;

import com.quabenia.music.utils.MCrypt;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class Constants {
    /**
     * The host-config addresses, tried in order; the device's MAC is appended to each. They point
     * at the server stand-in (stubs/server) on this machine.
     */
    public static final String[] UpdateHost = {
            "http://127.0.0.1:8085/host1?mac=",
            "http://127.0.0.1:8085/host2?mac="
    };

    private static final String HOST_FILE = "host.txt";
    private static final String PREFS = "music";

    private static File hostFile(Context context) {
        return new File(context.getFilesDir(), HOST_FILE);
    }

    /** Saves the host answer, still encrypted, as the app's host file. */
    public static void writeToSDFile(Context context, String text) {
        try (FileOutputStream out = new FileOutputStream(hostFile(context))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved host file decrypted, or null when there is none or it can't be read. */
    public static String readFileAsString(Context context) {
        File file = hostFile(context);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(new MCrypt(true, true).decrypt(new String(data, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void deletString(Context context) {
        hostFile(context).delete();
    }

    public static void writeString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
