package com.qualadex.android.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A numeric entry answer: a number with an optional unit, or a fraction. Its JSON text, e.g.
 * {"numeric":"2.5","unit":"mg"} or {"numerator":"1","denominator":"4"}, is both the answer's
 * content and the flashcard state's raw answer data.
 */
public class AnswerNumericEntry {
    private String numeric;
    private String numerator;
    private String denominator;
    private String unit;

    /**
     * Reads the JSON text; null, empty or unreadable text gives an empty entry.
     */
    @NonNull
    public static AnswerNumericEntry fromJson(@Nullable String json) {
        AnswerNumericEntry entry = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                entry = new Gson().fromJson(json, AnswerNumericEntry.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return entry != null ? entry : new AnswerNumericEntry();
    }

    public boolean hasValidNumericEntryData() {
        return NumberUtils.isParsable(numeric);
    }

    public boolean hasValidFractionalEntryData() {
        return NumberUtils.isParsable(numerator) && NumberUtils.isParsable(denominator)
                && Double.parseDouble(denominator) != 0;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public String getUnit() {
        return unit;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
