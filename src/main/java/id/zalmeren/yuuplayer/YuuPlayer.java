package id.zalmeren.yuuplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Plays a YouTube video in a WebView through YouTube's embed page. The video id is set in
 * init_videoid after the view is inflated and is read when the view is attached to its window.
 */
public class YuuPlayer extends WebView {
    public String init_videoid;

    public YuuPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set init_videoid before the view is attached. A later change is not loaded until the
        // view is attached again.
        if (init_videoid != null) {
            loadUrl("https://www.youtube.com/embed/" + init_videoid);
        }
    }
}
