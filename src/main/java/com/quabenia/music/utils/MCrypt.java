package com.quabenia.music.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the server sends encrypted: hex text of AES-128 in CBC mode, the plain text padded
 * with zero bytes to whole blocks. Channel links and the host file have their own key and IV.
 */
public class MCrypt {
    private static final String LINK_KEY = "qbMusicLinkKey16";
    private static final String LINK_IV = "qbMusicLinkIv016";
    private static final String HOST_KEY = "qbMusicHostKey16";
    private static final String HOST_IV = "qbMusicHostIv016";

    private final boolean trim;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    /** A decrypter for channel links; trim removes the padding from what decrypt returns. */
    public MCrypt(boolean trim) {
        this(trim, false);
    }

    /** host chooses the host file's key instead of the channel links' one. */
    public MCrypt(boolean trim, boolean host) {
        this.trim = trim;
        this.key = new SecretKeySpec((host ? HOST_KEY : LINK_KEY).getBytes(), "AES");
        this.iv = new IvParameterSpec((host ? HOST_IV : LINK_IV).getBytes());
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.trim().length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] data = cipher.doFinal(hexToBytes(code.trim()));
        if (!trim) {
            return data;
        }
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(data, end);
    }

    private static byte[] hexToBytes(String hex) throws Exception {
        if (hex.length() % 2 != 0) {
            throw new Exception("Odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new Exception("Not hex: " + hex);
            }
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;
    }
}
