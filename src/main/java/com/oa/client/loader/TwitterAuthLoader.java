/*
 * Posts the given header and body parameters to a URL in the background and returns the
 * access_token string from the JSON reply, or null.
 */
package com.oa.client.loader;

import android.content.Context;
import android.util.Log;

import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;

import java.io.IOException;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuthLoader extends GenericLoader<String> {
    private static final String TOKEN_TAG = "access_token";
    private static final String ERROR_TAG = "errors";
    private static final String CODE_TAG = "code";
    private String mUrl;
    private SortedMap<String, String> mHeaderParams;
    private SortedMap<String, Object> mPostParams;

    public TwitterAuthLoader(Context context, String url, SortedMap<String, String> headerParams, SortedMap<String, Object> postParams) {
        super(context);
        mUrl = url;
        mPostParams = postParams;
        mHeaderParams = headerParams;
    }

    @Override
    public String loadInBackground() {
        String token = null;
        String response = null;
        try {
            // A network failure is swallowed and leaves response null, so the loader returns null.
            response = Net.post(mUrl, mHeaderParams, mPostParams);
        } catch (IOException ignored) {
        }
        if (response != null) {
            try {
                JSONObject res = new JSONObject(response);
                JSONArray errors = res.optJSONArray(ERROR_TAG);
                // An errors array only logs the first entry's code, and the token is still read
                // afterwards. A reply without access_token throws JSONException, which is logged
                // and leaves the result null.
                if (errors != null) {
                    Log.e("TwitterAuthLoader", errors.getJSONObject(0).optString(CODE_TAG));
                }
                token = res.getString(TOKEN_TAG);
            } catch (JSONException e) {
                Log.e("TwitterAuthLoader", "", e);
            }
        }
        return token;
    }
}
