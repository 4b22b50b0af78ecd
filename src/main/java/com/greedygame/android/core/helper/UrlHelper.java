package com.greedygame.android.core.helper;

import android.net.Uri;

import com.greedygame.android.core.network.RequestConstants;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlHelper {

    /**
     * The URI of an API endpoint: the API base (the "api_path" preference) followed by its segment.
     */
    public static Uri getApiUri(RequestConstants.API api) throws MalformedURLException {
        // A malformed base fails here with MalformedURLException. A base that ends in "/" gives a
        // double slash.
        URL url = new URL(RequestConstants.getApiBase(SDKHelper.getInstance().getContext()) + "/" + api);
        return Uri.parse(url.toString());
    }
}
