/*
 * Stateless helpers: the device's MAC address as text, dp-to-pixel conversion, and the time text
 * and percentage of playback progress.
 */
package com.quabenia.music.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class Utils {

    /** The MAC address of the first network interface that has one, as "AA:BB:CC:DD:EE:FF". */
    public static String getPhoneMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped.
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits and a colon; %02X prints a byte
                    // as unsigned, so -1 gives "FF:".
                    sb.append(String.format(Locale.US, "%02X:", b));
                }
                // Drops the trailing colon.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when no interface has an address or the lookup throws.
        return "02:00:00:00:00:00";
    }

    public static int dp2px(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String milliSecondsToTimer(long milliseconds) {
        // For example, 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s and gives "1:02:05"; 65,000
        // ms gives "1:05".
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** How far current is through total, from 0 to 100; 0 while the total is not known. */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // current is capped at total, so the result never exceeds 100; 30,000 of 120,000 gives 25.
        return (int) (Math.min(currentDuration, totalDuration) * 100 / totalDuration);
    }
}
