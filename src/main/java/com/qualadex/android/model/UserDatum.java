package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Facts about the user's device and experiments, posted as {"data":{name: value}}.
 */
@Api(path = "user_data")
public class UserDatum {
    @Expose
    public Map<String, String> data;
}
