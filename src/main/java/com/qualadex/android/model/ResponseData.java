package com.qualadex.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed page of an API list response: its assets and the total number of records the
 * server has for the query.
 */
public class ResponseData<T> {
    public List<T> assets = new ArrayList<>();
    public int totalRecords;
}
