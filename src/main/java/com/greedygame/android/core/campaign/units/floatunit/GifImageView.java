/*
 * Shows an image file in an ImageView, and animates it on a background thread when the file
 * decodes as a GIF. setFromFile picks a path from the file's MIME type. GIF and unknown types are
 * read whole into memory and handed to the decoder, and an unknown type that fails as a GIF falls
 * back to BitmapFactory. Other image types go straight to BitmapFactory. The animation thread runs
 * the frame loop in run, storing each frame in tmpBitmap and posting it to the main thread. The
 * volatile animating and shouldClear flags let stopAnimation and clear end that loop, and clear
 * releases the decoder and bitmap later on the main thread.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.utilities.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GifImageView extends ImageView implements Runnable {
    private static final int STATUS_OK = 0;
    private static final String TAG = "GifImgV";

    private static final int DEFAULT_BYTE_SIZE = 1024;
    /**
     * Static, so the last result of analyzeFile is shared by every instance of this view.
     */
    private static boolean isGif = false;
    // control var
    private volatile boolean animating;
    private GifDecoder gifDecoder;
    private Thread animationThread;
    private volatile boolean shouldClear;
    /**
     * Written by the animation thread and read on the main thread by updateResults; it also holds
     * the single bitmap for non-GIF images.
     */
    private Bitmap tmpBitmap;
    /**
     * Bound to the main looper, so frame updates and cleanup run on the UI thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // new frame callback
    private OnFrameAvailable frameCallback = null;
    /**
     * Fixed sleep between frames in milliseconds; zero or below, as with the default -1, means the
     * GIF's own per-frame delays are used.
     */
    private long framesDisplayDuration = -1;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    // callbacks
    private final Runnable updateResults = new Runnable() {
        public void run() {
            // Skips a null or recycled bitmap, because setting a recycled bitmap on the view would
            // fail when it is drawn.
            if (tmpBitmap != null && !tmpBitmap
                    .isRecycled()) {
                setImageBitmap(tmpBitmap);
            }
        }
    };
    private final Runnable cleanupRunnable = new Runnable() {

        public void run() {
            // Resets every field that clear touches, including shouldClear, so a later run of the
            // animation thread is not told to clean up again.
            tmpBitmap = null;
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };

    public boolean setFromFile(final String filePath) {
        // Returns true when a static image was set or a GIF animation was started, and false on a
        // null path, a read error or an undecodable file. stopAnimation runs first so the old
        // thread has ended before analyzeFile replaces the decoder.
        boolean result = false;
        if (filePath != null) {
            String fileType = FileUtils.getMimeType(filePath);
            stopAnimation();
            if (!TextUtils.isEmpty(fileType) && fileType.contains("gif")) {
                try {
                    isGif = analyzeFile(filePath);
                    result = isGif;
                } catch (IOException io) {
                    Logger.d(TAG, "[ERROR] Error in calling setGif" + io.getMessage());
                }

            } else {
                // A null or non-image type falls to the else branch, which lets the GIF decoder
                // decide what the file is.
                if (fileType != null && fileType.contains("image")) { // file type is a non-gif image
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps full colour and alpha for each pixel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    tmpBitmap = BitmapFactory.decodeFile(filePath, options);
                    if (tmpBitmap != null) {
                        setImageBitmap(tmpBitmap);
                        result = true;
                    }
                } else {
                    // file type is unknown, try using gif decoder to
                    // identify filetype first

                    Logger.d(TAG, "GIfImageView file mime type came out null. Using gifdecoder to find filetype");
                    try {
                        isGif = analyzeFile(filePath);
                        // When the decoder rejects the bytes, the file is retried as an ordinary
                        // bitmap, so a PNG with no recognised MIME type still shows.
                        if (!isGif) {
                            Logger.d(TAG, "GIfImageView Gifdecoder to find filetype. Not Gif type. Trying to show Bitmap.");
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            tmpBitmap = BitmapFactory.decodeFile(filePath, options);
                            if (tmpBitmap != null) {
                                Logger.d(TAG, "GIfImageView Trying to show Bitmap. Created Successfully.");
                                setImageBitmap(tmpBitmap);
                                result = true;
                            } else {
                                Logger.d(TAG, "GIfImageView, trying to show Bitmap failed. Couldn't render float unit creative.");
                            }
                        } else {
                            result = true;
                        }

                    } catch (IOException io) {
                        Logger.d(TAG, "[ERROR] Error in calling setGif" + io.getMessage());
                    }

                }
            }
        }
        return result;
    }

    /**
     * read the file as a gif and start the animation
     *
     * @param fileName
     * @return boolean specify this processing succeed
     * @throws IOException
     */
    private boolean analyzeFile(final String fileName)
            throws IOException {
        // The whole file is buffered in memory in 1024-byte chunks, so a large file costs its full
        // size in heap; an OutOfMemoryError from the decoder is caught and leaves gifDecoder null.
        boolean result = false;
        byte[] bs;
        final File file = new File(fileName);
        bs = new byte[(int) file.length()];
        final FileInputStream is = new FileInputStream(file);
        // read all
        final ByteArrayOutputStream os = new ByteArrayOutputStream(DEFAULT_BYTE_SIZE);
        final byte[] buffer = new byte[DEFAULT_BYTE_SIZE];
        while (true) {
            final int len = is.read(buffer);
            if (len < 0) {
                break;
            }
            os.write(buffer, 0, len);
        }
        is.close();
        bs = os.toByteArray();
        gifDecoder = new GifDecoder();
        try {
            final int readStatus = gifDecoder.read(bs);
            Logger.d(TAG, "gif baseJobState " + readStatus);
            // Any read status other than 0 returns false without starting a thread.
            if (readStatus == STATUS_OK) {

            } else {
                return result;
            }

        } catch (final OutOfMemoryError oomE) {
            gifDecoder = null;
            Logger.e(TAG, "GIFImageView is out of memory " + oomE.toString());
            return result;
        }
        // no exception
        // start decoding
        gifDecoder.advance();

        // startAnimation sets animating before calling canStart, which requires it to be true, so
        // that call is the one that starts the thread.
        startAnimationThread(bs);
        this.startAnimation();
        return true;
    }

    private void startAnimationThread(final byte[] bs) {
        if (this.canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    public void setFramesDisplayDuration(final long framesDisplayDuration) {
        this.framesDisplayDuration = framesDisplayDuration;
    }

    private void startAnimation() {
        animating = true;
        if (this.canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    private void stopAnimation() {
        // Called on the thread that stops the view, this blocks until run returns; clearing
        // animating first is what lets the loop exit after the interrupt.
        animating = false;
        if (animationThread != null) {
            // Wakes the thread if it is sleeping and waits until the loop sees animating is false
            // and exits, so the decoder is never cleared or shared while the thread still uses it.
            animationThread.interrupt();
            try {
                animationThread.join();
            } catch (final InterruptedException e) {
                Logger.d(TAG, "Interrupted while stopping the Gif animation");
            }
            animationThread = null;
        }
    }

    public void clear() {
        animating = false;
        // shouldClear makes a thread that has not yet entered its loop skip the animation and post
        // the cleanup itself.
        shouldClear = true;
        stopAnimation();
        // Posted rather than run directly, so it runs on the main thread after any frame updates
        // already queued there.
        handler.post(cleanupRunnable);
    }

    private boolean canStart() {
        // Allows only one animation thread; the field is null until a thread starts, and
        // stopAnimation or the cleanup resets it.
        return animating && gifDecoder != null && animationThread == null;
    }

    public int getGifWidth() {
        // Valid only while a decoder is held, that is, after a file went through analyzeFile and
        // before clear's cleanup runs.
        return gifDecoder.getWidth();
    }

    public int getGifHeight() {
        return gifDecoder.getHeight();
    }

    @Override
    public void run() {
        if (!shouldClear) {
            // The inner loop plays the n frames once, and the outer loop repeats them until
            // animating goes false, so the GIF loops without end whatever loop count it declares.
            int n = gifDecoder.getFrameCount();
            while (true) {
                for (int i = 0; i < n && animating; i++) {
                    long frameDecodeTime = 0;
                    try {
                        final long before = System.nanoTime();
                        tmpBitmap = gifDecoder.getNextFrame();
                        // Converts nanoseconds to milliseconds, so the result can be subtracted
                        // from the millisecond frame delay.
                        frameDecodeTime = (System.nanoTime() - before) / 1000000;
                        // let the frame observer process the frame
                        if (frameCallback != null) {
                            // The callback's return value replaces the decoded frame, so it can
                            // draw over the bitmap that is shown or swap it.
                            tmpBitmap = frameCallback.onFrameAvailable(tmpBitmap);
                        }

                        if (!animating) {
                            break;
                        }

                        handler.post(updateResults);

                    } catch (final ArrayIndexOutOfBoundsException e) {
                        Logger.d(TAG, "[ERROR] Exception while decoding gif" + e.getMessage());
                    } catch (final IllegalArgumentException e) {
                        Logger.d(TAG, "[ERROR] Illegal Argument while decoding gif" + e.getMessage());
                    }
                    if (!animating) {
                        break;
                    }
                    gifDecoder.advance();
                    try {
                        int delay = gifDecoder.getNextDelay();
                        // Decode time comes off the delay. A 100 ms delay with 30 ms of decoding
                        // sleeps 70 ms, or framesDisplayDuration if that is positive. If decoding
                        // took 120 ms, the delay is -20 and nothing sleeps, even with
                        // framesDisplayDuration set.
                        delay -= frameDecodeTime;
                        if (delay > 0) {
                            Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : delay);
                        }
                    } catch (final InterruptedException e) {
                        Logger.d(TAG, "Thread interrupted to decode next Gif frame");
                    }
                }
                if (!animating) {
                    break;
                }
            }
        } else {
            handler.post(cleanupRunnable);
        }
    }

    public OnFrameAvailable getOnFrameAvailable() {
        return frameCallback;
    }

    public void setOnFrameAvailable(final OnFrameAvailable frameProcessor) {
        frameCallback = frameProcessor;
    }

    /**
     * callback that will be invoked after decoding each frame
     */
    public interface OnFrameAvailable {
        /**
         * Called on the animation thread for each decoded frame; the returned bitmap is the one
         * displayed, and null leaves the previous frame on screen.
         */
        Bitmap onFrameAvailable(Bitmap bitmap);
    }
}
