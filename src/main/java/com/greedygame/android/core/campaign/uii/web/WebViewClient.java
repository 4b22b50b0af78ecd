/*
 * Routes navigation inside a WebView and logs load failures. shouldOverrideUrlLoading sends URLs
 * that UrlHelper.isExternal accepts to UrlHelper.redirect, passing the view's context. It reloads
 * every other URL in the same view after MacroHelper.applyMacros. The three error callbacks only
 * build a message and log it under one tag, leaving loading unchanged.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;

class WebViewClient extends android.webkit.WebViewClient {
    private static final String TAG = "WebClnt";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isHandled = false;
        if (UrlHelper.isExternal(url)) {
            Logger.d(TAG, "Loading External URL " + url);
            // The URL is handed to redirect with the WebView's context instead of being loaded in
            // this view.
            UrlHelper.redirect(view.getContext(), url);
            isHandled = true;
        }
        else {
            // Other URLs are reloaded here with macros applied and reported as handled, so the
            // WebView does not also load the original URL.
            view.loadUrl(MacroHelper.applyMacros(url));
            isHandled = true;
        }
        return isHandled;
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String errorLog  = "[ERROR] Received resource failed error ";
        // Details are appended only from API 23 upward; below that the log holds just the fixed
        // prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorLog  += " with description : " + error.getDescription() + " | error code : " + error.getErrorCode() + " | url : " + request.getUrl().toString();
        }
        Logger.d(TAG, errorLog);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // String-based overload: it calls the superclass first, then always logs the description,
        // code and URL.
        super.onReceivedError(view, errorCode, description, failingUrl);
        String errorLog  = "[ERROR] Received html error ";
        errorLog += "with description : " + description + " | error code : " + errorCode + " | url : " + failingUrl;
        Logger.d(TAG, errorLog);
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        String errorLog = "[ERROR] Received http error";
        // Below API 21 the status code, reason and URL are left out of the log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            errorLog += " with status code : " + errorResponse.getStatusCode() + " | reason : " + errorResponse.getReasonPhrase() + " | url : " + request.getUrl().toString();
        }
        Logger.d(TAG, errorLog);
    }
}
