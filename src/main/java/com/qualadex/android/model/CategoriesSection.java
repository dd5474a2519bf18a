package com.qualadex.android.model;

/**
 * A section title row (e.g. a purchase order's name) placed among the category rows of a list.
 */
public class CategoriesSection extends CategoryInfo {
    public String title;

    public CategoriesSection(String title) {
        this.title = title;
    }
}
