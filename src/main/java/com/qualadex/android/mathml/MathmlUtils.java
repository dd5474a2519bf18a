package com.qualadex.android.mathml;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for the pre-rendered MathML images (mathml_images: name = MD5 of the &lt;math&gt;
 * markup, content = SVG drawn in "currentColor").
 */
public class MathmlUtils {

    /**
     * Lower-case hex MD5 of the text, or null when MD5 is not available.
     */
    @Nullable
    public static String getMD5Hash(@NonNull String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Debug.e(e);
            return null;
        }
    }

    /**
     * The SVG drawn in the given CSS color (e.g. "#333333"); unchanged when no color is given.
     */
    @Nullable
    public static String getColoredImage(@Nullable String svg, @Nullable String color) {
        if (svg == null || TextUtils.isEmpty(color)) {
            return svg;
        }
        return svg.replace("currentColor", color);
    }
}
