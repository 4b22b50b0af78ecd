/*
 * Shows a native ad as a small 80dp icon that opens a full-window PopupWindow with the ad's title,
 * call-to-action, description and either a media view or a large image. The constructor prepares
 * the popup and reads the screen size. setNativeAd, or setUnityNativeAd and setCocos2dNativeAd
 * through setCustomNativeAd when a game engine flag is set, picks the images from the NativeAd,
 * inflates one portrait and one landscape layout, and hands both to populateAdView, which binds
 * them and reports success or failure to the NativeViewListener. The show methods open the popup
 * and register clicks once, and the orientation callbacks dismiss and reopen it with the other
 * layout. The isOrientationChange flag is shared with the dismiss listener so that a rotation is
 * not reported as a collapse.
 */
package com.dorvero.android.ads.nativeHelper.Icon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class VmaxNativeIcon {

    /**
     * Text copied from the ad by attachNativeAd or setCustomNativeAd and written into both layouts
     * by populateAdView; the fields start empty until an attach runs.
     */
    private String title = "";
    private String cta = "";
    private String description = "";

    /**
     * The tappable icon built by populateAdView, only when neither engine flag is set; tapping it
     * opens the popup, and it is the view added to containerView.
     */
    private ImageView vmax_iconAd;
    /**
     * Views of the portrait layout (adlayout), looked up by resource name in populateAdView and
     * filled or shown by the setMediaLayout methods.
     */
    private ImageView vmax_icon;
    private Button vmax_cta;
    private ImageView vmax_image;
    private ImageView vmax_adchoice;
    private ImageView vmax_close;
    private RelativeLayout fbMediaLayout;
    private TextView vmax_desc;
    /**
     * Counterparts of the portrait views, looked up with the same resource names inside the
     * landscape layout (landscapeAdLayout).
     */
    private TextView titleTextView_Landscape;
    private ImageView vmax_icon_landscape;
    private Button vmax_cta_landscape;
    private ImageView vmax_image_lanscape;
    private ImageView vmax_adchoice_landscape;
    private RelativeLayout fbMediaLayout_landscape;
    private TextView vmax_desc_landscape;

    /**
     * The MediaView class loaded by name in the constructor; it stays null when loading or
     * constructing it fails, and setAutoplay is later looked up on it by reflection.
     */
    private Class fbMediaView = null;
    /**
     * Assigned only in the constructor; successfully creating it is what sets fbMediaClassFound.
     */
    private Object fbMediaViewObject = null;
    /**
     * Media views for the portrait and landscape containers, both taken from getMediaView when the
     * MediaView class was found, and null when it was not or the call threw.
     */
    private Object fbMediaViewAd = null;
    private Object fbMediaViewAd_landscape = null;
    private Context context;
    /**
     * Default popup style name; setIconStyleName replaces both fields, and unityiconStyleName
     * stays null until then, which setCustomNativeAd treats as "use a plain ColorDrawable".
     */
    private String iconStyleName = "vmax_iconPopup";
    private String unityiconStyleName = null;
    /**
     * An 80dp by 80dp size set by setNativeAd; it sizes the icon and is passed again when the icon
     * is added to the container.
     */
    private ViewGroup.LayoutParams containerlayoutParams;

    /**
     * Source ImageViews taken from the ad; only their drawables are copied onto the layout views.
     */
    private ImageView mAdchoiceValue;
    private ImageView mLargeImg_val;
    private ImageView mIcon_val;

    /**
     * Layout choices made at attach time and read by populateAdView to size the close button and
     * the landscape title. For example, a 1080x1920 screen gives isPortrait480 true, since not
     * both sides are at most 480, and isLandscape480 true, since the swapped height 1080 is above
     * 800.
     */
    private boolean isPortrait480;
    private boolean isLandscape480;

    /**
     * Container that receives the icon; setNativeAd passes a new 80dp RelativeLayout, while the
     * engine path leaves any earlier value in place.
     */
    private ViewGroup containerView;
    /**
     * Full-window popup created once in the constructor; only its content view is swapped between
     * the two layouts.
     */
    private PopupWindow mExpandView;
    /**
     * Set just before each dismiss that an orientation change triggers, and cleared by the dismiss
     * listener, which then skips the collapse callback once.
     */
    private boolean isOrientationChange;
    /**
     * Both layouts are inflated on every attach, so rotating only swaps the content view and needs
     * no new inflation.
     */
    private FrameLayout landscapeAdLayout, adlayout;
    /**
     * Same views as the inflated layouts, kept by populateAdView so that registerClick can pass
     * them to registerViewForInteraction.
     */
    private View nativeView, landscapeNativeView;
    private NativeAd nativeAd;
    private String adType;
    private String nativeAdPartner;
    private VmaxAdView vmaxAdView;
    /**
     * True only when the constructor could load and instantiate the MediaView class by reflection.
     */
    private boolean fbMediaClassFound;
    /**
     * Set only for the "Vmax" partner when the ad has a media view; both fields are filled from
     * getMediaView and get their own video listener.
     */
    private VmaxNativeMediaView vmaxNativeMediaView = null, vmaxNativeMediaView_Landscape = null;
    private NativeViewListener nativeViewListener;
    /**
     * Pixel size read once in the constructor; the l_ pair is the same size with width and height
     * swapped, used to choose the landscape layout.
     */
    private int device_width, device_height, l_device_width, l_device_height;
    /**
     * Makes registerClick run at most once per instance, however often the popup is shown.
     */
    private boolean isClickRegistered;

    /**
     * Requires a non-null view with a native ad, since both are dereferenced before any check, and
     * a context that is an Activity, since it is cast to one for the display metrics.
     */
    public VmaxNativeIcon(VmaxAdView t_vmaxAdView) {
        nativeAd = t_vmaxAdView.getNativeAd();
        nativeAdPartner = nativeAd.getNativeAdPartner();
        Log.i("vmax", "nativeAdPartner: " + nativeAdPartner);
        vmaxAdView = t_vmaxAdView;
        context = vmaxAdView.getContext();
        if (vmaxAdView != null) {
            adType = vmaxAdView.getAdType();
        }
        // Probes for the optional MediaView class; any failure, such as ClassNotFoundException or
        // a missing Context constructor, lands in the catch and turns the media-view path off for
        // this instance.
        try {
            fbMediaView = Class.forName("com.facebook.ads.MediaView");
            Constructor fbmedaiviewConst = fbMediaView.getConstructor(Context.class);
            fbMediaViewObject = fbmedaiviewConst.newInstance(vmaxAdView.getContext());
            fbMediaClassFound = true;
        } catch (Exception e) {
            Log.i("vmax", "VmaxNativeInfeed check mediaview class exception: " + e.getMessage());
            fbMediaClassFound = false;
            fbMediaView = null;
            fbMediaViewObject = null;
        }

        // MATCH_PARENT for both dimensions, so the popup covers the window. The final true
        // makes it focusable, which the back-key handling relies on.
        mExpandView = new PopupWindow(vmaxAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The ColorDrawable is built from the resource id that getIdentifier returns for the style
        // name in the app package, or 0 if none is found.
        mExpandView.setBackgroundDrawable(new ColorDrawable(vmaxAdView.getContext().getResources().getIdentifier("vmax_iconPopup", "style", vmaxAdView.getContext().getPackageName())));
        // Runs on every dismiss: back key, close button, video maximise and rotation all pass
        // through here.
        mExpandView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("vmax", "popup dismissed");

                // A dismiss caused by rotation consumes the flag instead of reporting
                // onAdCollapsedVmax, because the popup is about to reopen.
                if (isOrientationChange) {
                    isOrientationChange = false;
                } else {
                    if (vmaxAdView != null) {
                        vmaxAdView.onAdCollapsedVmax();
                    }
                }

                // For the "Vmax" partner, pauses the video in whichever media view matches the
                // current orientation, so playback does not continue behind a closed popup.
                if (nativeAdPartner != null && nativeAdPartner.equals("Vmax")) {
                    if (vmaxNativeMediaView != null && fbMediaLayout != null && fbMediaLayout_landscape != null && vmaxNativeMediaView_Landscape != null) {
                        if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            vmaxNativeMediaView_Landscape.handlePauseVideo();
                        } else {
                            vmaxNativeMediaView.handlePauseVideo();
                        }
                    }
                }
            }
        });
        // Reads the current window size; if built while in landscape, the "device" pair holds
        // landscape numbers and the swapped l_ pair holds portrait ones.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        device_width = dm.widthPixels;
        Log.i("vmax", "Icon device width: " + device_width);
        device_height = dm.heightPixels;
        Log.i("vmax", "Icon device height: " + device_height);
        // Example: a 1080x1920 portrait screen gives l_device_width 1920 and l_device_height 1080.
        l_device_width = device_height;
        l_device_height = device_width;
    }

    /**
     * Must be set before setNativeAd or the engine setters to receive attach callbacks; with no
     * listener, populateAdView also skips showAd.
     */
    public void setNativeViewListener(NativeViewListener nativeViewListener) {
        this.nativeViewListener = nativeViewListener;
    }

    /**
     * A null or empty name falls back to the default style; both names are replaced, so the engine
     * path also sees the new value.
     */
    public void setIconStyleName(String t_iconStyleName) {
        iconStyleName = t_iconStyleName;
        unityiconStyleName = t_iconStyleName;
        if (mExpandView != null) {
            if (iconStyleName != null && !iconStyleName.equals("")) {
                Log.i("vmax", "Set custom icon style");
                mExpandView.setBackgroundDrawable(new ColorDrawable(vmaxAdView.getContext().getResources().getIdentifier(iconStyleName, "style", vmaxAdView.getContext().getPackageName())));
            } else {
                mExpandView.setBackgroundDrawable(new ColorDrawable(vmaxAdView.getContext().getResources().getIdentifier("vmax_iconPopup", "style", vmaxAdView.getContext().getPackageName())));
            }
        }
    }

    /**
     * Entry point for the plain Android path; it does nothing when either engine flag is set. Two
     * ad types are refused, anything else gets an 80dp RelativeLayout container and goes to
     * attachNativeAd. Any exception cancels rendering and reports onAttachFailed with its message.
     */
    public void setNativeAd() {
        try {
            if (!VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
                if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD")) {
                    // The refusal is posted with a 1000 ms delay instead of being reported inline,
                    // so the caller returns before onAttachFailed fires; new Handler() binds to
                    // the calling thread's looper, so this must be called on a looper thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeAd != null)
                                nativeAd.cancelRenderingNativeAd(vmaxAdView);
                            if (nativeViewListener != null)
                                nativeViewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                        }
                    }, 1000);
                } else if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeAd != null)
                                nativeAd.cancelRenderingNativeAd(vmaxAdView);
                            if (nativeViewListener != null)
                                nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                        }
                    }, 1000);
                } else {
                    // Two separate params objects of the same size: one for the container itself
                    // and one kept for the icon view added into it.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(80f), Utility.convertDpToPixel(80f));
                    containerlayoutParams = new ViewGroup.LayoutParams(Utility.convertDpToPixel(80f), Utility.convertDpToPixel(80f));
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.setLayoutParams(layoutParams);
                    attachNativeAd(relativeLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if (nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * Picks the icon, large image, media views and text from the ad, inflates both layouts for the
     * screen size and passes them to populateAdView; any failure cancels rendering and reports
     * onAttachFailed.
     */
    private void attachNativeAd(ViewGroup t_containerView) {

        try {
            containerView = t_containerView;

            // Icon fallback order is icon, main, medium, banner, then tile image; the first one
            // with a non-null ImageView wins, and an ad with none of them fails with "Insufficient
            // native elements".
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getImageView() != null) {
                mIcon_val = nativeAd.getIcon().getImageView();
            } else if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getImageView() != null) {
                mIcon_val = nativeAd.getImageMain().getImageView();
            } else if (nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getImageView() != null) {
                mIcon_val = nativeAd.getImageMedium().getImageView();
            } else if (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getImageView() != null) {
                mIcon_val = nativeAd.getImageBanner().getImageView();
            } else if (nativeAd.getImageTile() != null && nativeAd.getImageTile().getImageView() != null) {
                mIcon_val = nativeAd.getImageTile().getImageView();
            } else {
                if (nativeAd != null)
                    nativeAd.cancelRenderingNativeAd(vmaxAdView);
                if (nativeViewListener != null)
                    nativeViewListener.onAttachFailed("Cannot display Icon,Insufficient native elements.");
                return;
            }

            // Large image starts as the main image; the medium image is tried later only when no
            // media view pair exists.
            if (nativeAd.getImageMain() != null) {
                mLargeImg_val = nativeAd.getImageMain().getImageView();
            }

            // Both media fields come from getMediaView; an exception there clears them so the
            // layouts fall back to images.
            if (fbMediaClassFound) {
                try {
                    fbMediaViewAd = nativeAd.getMediaView();
                    fbMediaViewAd_landscape = nativeAd.getMediaView();
                } catch (Exception e) {
                    fbMediaViewAd = null;
                    fbMediaViewAd_landscape = null;
                }
            } else {
                fbMediaViewAd = null;
                fbMediaViewAd_landscape = null;
            }

            // For the "Vmax" partner, the media view is cast to VmaxNativeMediaView; a media view
            // of another type would throw here and fail the attach through the outer catch.
            if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && (nativeAd.getMediaView() != null)) {
                vmaxNativeMediaView = (VmaxNativeMediaView) nativeAd.getMediaView();
                vmaxNativeMediaView_Landscape = (VmaxNativeMediaView) nativeAd.getMediaView();
                vmaxNativeMediaView.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        // Going full-screen closes the popup first, then resumes playback, so the
                        // dismiss listener's pause runs before the resume.
                        dismissExpandView();
                        vmaxNativeMediaView.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax", "onVideoMinimized");
                        // Leaving full-screen reopens the popup through the show method that
                        // matches the active engine flag, since each show method returns without
                        // action for the wrong flag.
                        if (VmaxAdView.isUnityPresent) {
                            showUnityNativeIconAd();
                        } else if (VmaxAdView.isCocos2dPresent) {
                            showCocos2dNativeIconAd();
                        } else {
                            showNativeIconAd();
                        }
                    }

                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax", "didVideoInteracted");
                    }
                });

                // The landscape listener mirrors the portrait one but resumes its own media view
                // field.
                vmaxNativeMediaView_Landscape.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                    @Override
                    public void onVideoMaximised() {
                        dismissExpandView();
                        vmaxNativeMediaView_Landscape.handleResumeVideo();
                    }

                    @Override
                    public void onVideoMinimized() {
                        Log.i("vmax", "onVideoMinimized");
                        if (VmaxAdView.isUnityPresent) {
                            showUnityNativeIconAd();
                        } else if (VmaxAdView.isCocos2dPresent) {
                            showCocos2dNativeIconAd();
                        } else {
                            showNativeIconAd();
                        }
                    }

                    @Override
                    public void didVideoInteracted() {
                        Log.i("vmax", "didVideoInteracted");
                    }
                });
            }


            // When both media fields are set the large image is left as is; otherwise a missing
            // main image is replaced by the medium one, e.g. main null and medium present gives
            // the medium image.
            if ((fbMediaViewAd != null) && (fbMediaViewAd_landscape != null)) {
                Log.i("vmax", "get fb media image");
            } else {
                if (mLargeImg_val == null && nativeAd.getImageMedium() != null) {
                    Log.i("vmax", "get other image");
                    mLargeImg_val = nativeAd.getImageMedium().getImageView();
                }
            }

            title = nativeAd.getTitle();
            cta = nativeAd.getCtaText();
            if (nativeAd.getImageAdChoice() != null)
                mAdchoiceValue = nativeAd.getImageAdChoice().getImageView();
            description = nativeAd.getDesc();

            LayoutInflater layoutInflater = (LayoutInflater) vmaxAdView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Small screens, both sides at most 480 px (e.g. 480x320), get the vmax_icon layout
            // and isPortrait480 false; any larger screen, e.g. 1080x1920, gets vmax_icon_480 and
            // isPortrait480 true.
            if (device_width <= 480 && device_height <= 480) {

                isPortrait480 = false;
                Log.i("vmax", "Load 240x320 icon popup Ad");
                adlayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "layout", vmaxAdView.getContext().getPackageName()), null);
            } else {
                isPortrait480 = true;
                Log.i("vmax", "Load 320x480 icon popup Ad");
                adlayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480", "layout", vmaxAdView.getContext().getPackageName()), null);
            }

            // With swapped sizes, a width of at least 480 and a height of at most 800 (e.g.
            // 800x480) picks vmax_icon_landscape; 1920x1080 fails the height test and picks
            // vmax_icon_480_landscape.
            if ((l_device_width >= 480 && l_device_height <= 800)) {
                Log.i("vmax", "Load 320x240 icon popup Ad");
                isLandscape480 = false;
                landscapeAdLayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_landscape", "layout", vmaxAdView.getContext().getPackageName()), null);
            } else {
                Log.i("vmax", "Load 480x320 icon popup Ad");
                isLandscape480 = true;
                landscapeAdLayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480_landscape", "layout", vmaxAdView.getContext().getPackageName()), null);
            }

            // Both layouts are bound now, while still hidden, so later rotations only need to swap
            // the content view.
            populateAdView(adlayout, landscapeAdLayout);
        } catch (Exception e) {
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if (nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
    }

    /**
     * Rebuilds the popup for the orientation now in the configuration, but only if it is showing.
     * The flag is set just before the dismiss so that dismiss is not reported as a collapse.
     */
    public void onConfigurationChanged() {
        Log.i("vmax", "onConfigurationChanged icon");
        // The view's context is cast to Activity, so this must only be called when that holds.
        Log.i("vmax", "onConfigurationChanged icon req orien: " + ((Activity) vmaxAdView.getContext()).getRequestedOrientation());
        Log.i("vmax", "onConfigurationChanged icon res config orien: " + vmaxAdView.getContext().getResources().getConfiguration().orientation);

        if (vmaxAdView != null) {
            if (nativeAd != null) {
                if (mExpandView != null) {

                    if (mExpandView.isShowing()) {
                        isOrientationChange = true;
                        mExpandView.dismiss();
                        // setMediaLayout reads the new configuration itself to decide which
                        // container gets the media view; an orientation that is neither landscape
                        // nor portrait leaves the popup dismissed.
                        if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Log.i("vmax", "onConfigurationChanged landscape");
                            setMediaLayout();
                            mExpandView.setContentView(landscapeAdLayout);
                            showPopupAtLocation();
                            setBackKeyListnrToPopup();

                        } else if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Log.i("vmax", "onConfigurationChanged portrait");
                            setMediaLayout();
                            mExpandView.setContentView(adlayout);
                            showPopupAtLocation();
                            setBackKeyListnrToPopup();
                        }
                    }
                }
            }
        }
    }

    /**
     * Caller-driven variant of onConfigurationChanged that does not read the configuration; it
     * acts only while the popup is showing and always reopens with the landscape layout and
     * landscape media placement.
     */
    public void onOrientationChangedToLandscape() {
        Log.i("vmax", "onOrientationChangedToLandscape icon");
        if (vmaxAdView != null) {
            if (nativeAd != null) {
                if (mExpandView != null) {
                    if (mExpandView.isShowing()) {
                        // Flag set before dismiss so that the dismiss listener treats this as a
                        // rotation, not a collapse.
                        isOrientationChange = true;
                        mExpandView.dismiss();
                        Log.i("vmax", "onOrientationChangedToLandscape Popup");
                        setMediaLayoutLandscape();
                        mExpandView.setContentView(landscapeAdLayout);
                        showPopupAtLocation();
                        setBackKeyListnrToPopup();
                    }
                }
            }
        }
    }

    /**
     * Portrait counterpart of onOrientationChangedToLandscape; it uses setMediaLayoutPortrait,
     * which fills only the portrait media container.
     */
    public void onOrientationChangedToPortrait() {
        Log.i("vmax", "onOrientationChangedToPortrait icon");
        if (vmaxAdView != null) {
            if (nativeAd != null) {
                if (mExpandView != null) {

                    if (mExpandView.isShowing()) {
                        isOrientationChange = true;
                        mExpandView.dismiss();
                        Log.i("vmax", "onOrientationChangedToPortrait Popup");

                        setMediaLayoutPortrait();
                        mExpandView.setContentView(adlayout);
                        showPopupAtLocation();
                        setBackKeyListnrToPopup();
                    }
                }
            }
        }
    }

    /**
     * Dismissing runs the popup's dismiss listener, which reports a collapse unless
     * isOrientationChange is set and pauses a "Vmax" video.
     */
    public void dismissExpandView() {
        Log.i("vmax", "native icon ad dismissExpandView");
        if (mExpandView != null) {
            mExpandView.dismiss();
        }
    }

    /**
     * Must run after each setContentView, because the key listener is attached to the current
     * content view and is not carried over when the layout is swapped.
     */
    private void setBackKeyListnrToPopup() {
        Log.i("vmax", "native icon ad setBackKeyListnrToPopup");
        if (mExpandView != null) {
            mExpandView.setFocusable(true);
            // The content view must be focusable in touch mode to receive key events while the
            // user is touching the screen.
            mExpandView.getContentView().setFocusableInTouchMode(true);
            mExpandView.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only the back key's ACTION_DOWN is consumed and closes the popup; every
                    // other key, including back's ACTION_UP, returns false and passes on.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        handled = true;
                        dismissExpandView();
                    } else
                        Log.i("vmax", "dismiss");
                    return handled;
                }
            });
        }
    }

    /**
     * Plain Android show path, used by the icon click and by video minimise; it reports the expand
     * before the popup appears, and registers clicks only on the first show.
     */
    private void showNativeIconAd() {
        if (nativeAd != null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
            if (vmaxAdView != null) {
                vmaxAdView.onAdExpandVmax();
            }
            showPopUp();

            if (!isClickRegistered) {
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Unity counterpart of showNativeIconAd; it acts only when the Unity flag is set and a native
     * ad exists.
     */
    public void showUnityNativeIconAd() {
        if (nativeAd != null && VmaxAdView.isUnityPresent) {
            if (vmaxAdView != null) {
                vmaxAdView.onAdExpandVmax();
            }
            showPopUp();

            if (!isClickRegistered) {
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Cocos2d counterpart of showNativeIconAd; it acts only when the Cocos2d flag is set and a
     * native ad exists.
     */
    public void showCocos2dNativeIconAd() {
        if (nativeAd != null && VmaxAdView.isCocos2dPresent) {
            if (vmaxAdView != null) {
                vmaxAdView.onAdExpandVmax();
            }
            showPopUp();

            if (!isClickRegistered) {
                isClickRegistered = true;
                registerClick();
            }
        }
    }

    /**
     * Entry point for Unity hosts; it does nothing unless the Unity flag is set.
     */
    public void setUnityNativeAd() {
        if (VmaxAdView.isUnityPresent) {
            setCustomNativeAd();
        }
    }

    /**
     * Engine path that mirrors setNativeAd plus attachNativeAd, but without a container view, so
     * populateAdView reports success with a null container. It also sets the popup background from
     * unityiconStyleName.
     */
    private void setCustomNativeAd() {
        if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("EXPRESS_AD")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nativeAd != null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if (nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot Render Admob Native Express Ads in Vmax Icon format");
                }
            }, 1000);
        } else if (nativeAd.getNativeAdType() != null && nativeAd.getNativeAdType().equalsIgnoreCase("Inmobi Carousel")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (nativeAd != null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if (nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot Render Inmobi carousel Ads in Vmax Icon format");
                }
            }, 1000);
        } else {

            if (mExpandView != null) {
                // A null name gives an empty ColorDrawable, a non-empty name uses its style's
                // resource id, and an empty string leaves the current background unchanged.
                if (unityiconStyleName == null) {
                    mExpandView.setBackgroundDrawable(new ColorDrawable());
                } else if (unityiconStyleName != null && !unityiconStyleName.equals("")) {
                    Log.i("vmax", "Set custom Unity icon style");
                    mExpandView.setBackgroundDrawable(new ColorDrawable(vmaxAdView.getContext().getResources().getIdentifier(unityiconStyleName, "style", vmaxAdView.getContext().getPackageName())));
                }

            }

            // The selection, media and inflation steps below repeat attachNativeAd's rules, so
            // changes to one should be made to both.
            try {
                if (nativeAd.getIcon() != null && nativeAd.getIcon().getImageView() != null) {
                    mIcon_val = nativeAd.getIcon().getImageView();

                } else if (nativeAd.getImageMain() != null && nativeAd.getImageMain().getImageView() != null) {

                    mIcon_val = nativeAd.getImageMain().getImageView();
                } else if (nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getImageView() != null) {
                    mIcon_val = nativeAd.getImageMedium().getImageView();
                } else if (nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getImageView() != null) {
                    mIcon_val = nativeAd.getImageBanner().getImageView();
                } else if (nativeAd.getImageTile() != null && nativeAd.getImageTile().getImageView() != null) {
                    mIcon_val = nativeAd.getImageTile().getImageView();
                } else {
                    if (nativeAd != null)
                        nativeAd.cancelRenderingNativeAd(vmaxAdView);
                    if (nativeViewListener != null)
                        nativeViewListener.onAttachFailed("Cannot display Icon,Insufficient native elements.");
                    // Returning here skips populateAdView, so the popup content is never built and
                    // only onAttachFailed is reported.
                    return;
                }

                if (nativeAd.getImageMain() != null) {
                    mLargeImg_val = nativeAd.getImageMain().getImageView();
                }

                if (fbMediaClassFound) {
                    try {
                        fbMediaViewAd = nativeAd.getMediaView();
                        fbMediaViewAd_landscape = nativeAd.getMediaView();
                    } catch (Exception e) {
                        fbMediaViewAd = null;
                        fbMediaViewAd_landscape = null;
                    }
                } else {
                    fbMediaViewAd = null;
                    fbMediaViewAd_landscape = null;
                }

                // Same "Vmax" media view wiring as attachNativeAd: maximise closes the popup and
                // resumes, and minimise reopens through the engine-specific show method.
                if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && (nativeAd.getMediaView() != null)) {
                    vmaxNativeMediaView = (VmaxNativeMediaView) nativeAd.getMediaView();
                    vmaxNativeMediaView_Landscape = (VmaxNativeMediaView) nativeAd.getMediaView();
                    vmaxNativeMediaView.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxNativeMediaView.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax", "onVideoMinimized");
                            if (VmaxAdView.isUnityPresent) {
                                showUnityNativeIconAd();
                            } else if (VmaxAdView.isCocos2dPresent) {
                                showCocos2dNativeIconAd();
                            } else {
                                showNativeIconAd();
                            }
                        }

                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax", "didVideoInteracted");
                        }
                    });

                    vmaxNativeMediaView_Landscape.setVmaxNativeVideoViewListener(new VmaxNativeMediaView.VmaxNativeVideoViewListener() {
                        @Override
                        public void onVideoMaximised() {
                            dismissExpandView();
                            vmaxNativeMediaView_Landscape.handleResumeVideo();
                        }

                        @Override
                        public void onVideoMinimized() {
                            Log.i("vmax", "onVideoMinimized");
                            if (VmaxAdView.isUnityPresent) {
                                showUnityNativeIconAd();
                            } else if (VmaxAdView.isCocos2dPresent) {
                                showCocos2dNativeIconAd();
                            } else {
                                showNativeIconAd();
                            }
                        }

                        @Override
                        public void didVideoInteracted() {
                            Log.i("vmax", "didVideoInteracted");
                        }
                    });
                }

                if ((fbMediaViewAd != null) && (fbMediaViewAd_landscape != null)) {
                    Log.i("vmax", "get fb media image");
                } else {
                    if (mLargeImg_val == null && nativeAd.getImageMedium() != null) {
                        Log.i("vmax", "get other image");
                        mLargeImg_val = nativeAd.getImageMedium().getImageView();
                    }
                }

                title = nativeAd.getTitle();
                cta = nativeAd.getCtaText();
                if (nativeAd.getImageAdChoice() != null)
                    mAdchoiceValue = nativeAd.getImageAdChoice().getImageView();
                description = nativeAd.getDesc();

                LayoutInflater layoutInflater = (LayoutInflater) vmaxAdView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Same screen-size thresholds as attachNativeAd: both sides at most 480 px picks
                // the small portrait layout.
                if (device_width <= 480 && device_height <= 480) {

                    isPortrait480 = false;
                    Log.i("vmax", "Load 240x320 icon popup Ad");
                    adlayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "layout", vmaxAdView.getContext().getPackageName()), null);


                } else {
                    isPortrait480 = true;
                    Log.i("vmax", "Load 320x480 icon popup Ad");
                    adlayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480", "layout", vmaxAdView.getContext().getPackageName()), null);

                }

                // Same swapped-size test as attachNativeAd, e.g. 800x480 picks the small landscape
                // layout.
                if ((l_device_width >= 480 && l_device_height <= 800)) {
                    Log.i("vmax", "Load 320x240 icon popup Ad");
                    isLandscape480 = false;
                    landscapeAdLayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_landscape", "layout", vmaxAdView.getContext().getPackageName()), null);

                } else {
                    Log.i("vmax", "Load 480x320 icon popup Ad");
                    isLandscape480 = true;
                    landscapeAdLayout = (FrameLayout) layoutInflater.inflate(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon_480_landscape", "layout", vmaxAdView.getContext().getPackageName()), null);

                }

                populateAdView(adlayout, landscapeAdLayout);

            } catch (Exception e) {
                if (nativeAd != null)
                    nativeAd.cancelRenderingNativeAd(vmaxAdView);
                if (nativeViewListener != null)
                    nativeViewListener.onAttachFailed(e.getMessage());
            }

        }
    }

    /**
     * Entry point for Cocos2d hosts; it does nothing unless the Cocos2d flag is set.
     */
    public void setCocos2dNativeAd() {
        if (VmaxAdView.isCocos2dPresent) {
            setCustomNativeAd();
        }

    }

    /**
     * Chooses the layout for the current orientation and shows the popup; exceptions are only
     * printed, so no callback reports a failed show.
     */
    private void showPopUp() {
        try {
            Log.i("vmax", "Inside showPopUp");
            if (mExpandView != null) {
                if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Media is placed only when the popup is not already showing, which avoids
                    // detaching and re-adding a media view that is on screen and resuming its
                    // video again.
                    if (!mExpandView.isShowing()) {
                        setMediaLayout();
                    }
                    mExpandView.setContentView(landscapeAdLayout);
                } else if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!mExpandView.isShowing()) {
                        setMediaLayout();
                    }
                    mExpandView.setContentView(adlayout);
                }
                // Runs even when the orientation is neither landscape nor portrait, in which case
                // the previous content view is shown.
                showPopupAtLocation();
                setBackKeyListnrToPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup centred over vmaxAdView after 100 ms, but only when the Activity held in
     * VmaxAdView.context is present, not finishing and, on API 17 and above, not destroyed.
     */
    private void showPopupAtLocation() {

        try {
            WeakReference<Activity> adParentActivityWeakRef = null;
            boolean isTargetActivityFinished = false;
            // Reads the static VmaxAdView.context, not this view's context; a null Activity makes
            // the later calls throw, and the outer catch just logs it.
            adParentActivityWeakRef = new WeakReference<Activity>((Activity) VmaxAdView.context);
            // Activity.isDestroyed exists only from API 17, so on older versions the flag stays
            // false and only isFinishing is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isTargetActivityFinished = adParentActivityWeakRef.get().isDestroyed();
            }

            Log.i("vmax", "WeakReference Activity isTargetActivityFinished: " + isTargetActivityFinished);
            if (adParentActivityWeakRef != null && adParentActivityWeakRef.get() != null && !adParentActivityWeakRef.get().isFinishing() && !isTargetActivityFinished) {
                Log.i("vmax", "WeakReference Activity.");
                // The show is posted 100 ms later on the calling thread's looper; a failure then,
                // such as a window token not yet ready, is only logged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mExpandView.showAtLocation(vmaxAdView, Gravity.CENTER, 0, 0);
                        } catch (Exception e) {
                            Log.i("vmax", "WeakReference icon Popup showAtLocation ." + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                }, 100);
            } else {
                Log.i("vmax", "Cannot show icon PopUp on finish of Activity.");
            }
        } catch (Exception e) {
            Log.i("vmax", "WeakReference icon: " + e.getMessage());
        }
    }

    /**
     * Binds the two inflated layouts: looks up views by resource name, wires the close and
     * AdChoices buttons, fills the text and images, adjusts sizes for some partners, then adds the
     * icon to the container and reports success. Any exception, such as a lookup returning null,
     * cancels rendering and reports onAttachFailed.
     */
    private void populateAdView(View nativeView, View landscapeNative) {

        try {
            this.nativeView = nativeView;
            this.landscapeNativeView = landscapeNative;
            if (nativeAdPartner != null && nativeAdPartner.equals("admob")) {
                // Both layouts get the tag "Icon" only for the "admob" partner.
                this.nativeView.setTag("Icon");
                this.landscapeNativeView.setTag("Icon");
            }

            TextView vmax_title = (TextView) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_title", "id", vmaxAdView.getContext().getPackageName()));
            vmax_icon = (ImageView) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "id", vmaxAdView.getContext().getPackageName()));
            vmax_cta = (Button) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_cta", "id", vmaxAdView.getContext().getPackageName()));
            vmax_image = (ImageView) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_image", "id", vmaxAdView.getContext().getPackageName()));
            vmax_adchoice = (ImageView) nativeView.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));
            // Opens the ad's AdChoices URL with an ACTION_VIEW intent started from the stored
            // context.
            vmax_adchoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();
                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            // Both close buttons only dismiss the popup; the dismiss listener then reports the
            // collapse.
            vmax_close = (ImageView) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_close_iconAd", "id", vmaxAdView.getContext().getPackageName()));
            vmax_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExpandView();
                }
            });
            // The fb_media_view container holds whichever media view is used, either the reflected
            // MediaView or VmaxNativeMediaView.
            fbMediaLayout = (RelativeLayout) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("fb_media_view", "id", vmaxAdView.getContext().getPackageName()));
            vmax_desc = (TextView) nativeView.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_desc", "id", vmaxAdView.getContext().getPackageName()));


            titleTextView_Landscape = (TextView) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_title", "id", vmaxAdView.getContext().getPackageName()));
            vmax_icon_landscape = (ImageView) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_icon", "id", vmaxAdView.getContext().getPackageName()));
            vmax_cta_landscape = (Button) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_cta", "id", vmaxAdView.getContext().getPackageName()));
            vmax_image_lanscape = (ImageView) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_image", "id", vmaxAdView.getContext().getPackageName()));

            ImageView vmax_close_landscape = (ImageView) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_close_iconAd", "id", vmaxAdView.getContext().getPackageName()));
            vmax_close_landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExpandView();
                }
            });

            vmax_adchoice_landscape = (ImageView) landscapeNative.findViewById(context.getResources().getIdentifier("vmax_adchoice", "id", context.getPackageName()));

            vmax_adchoice_landscape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String adChoiceActionUrl = nativeAd.getAdChoiceUrl();

                    Uri uri = Uri.parse(adChoiceActionUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);

                }
            });

            fbMediaLayout_landscape = (RelativeLayout) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("fb_media_view", "id", vmaxAdView.getContext().getPackageName()));
            vmax_desc_landscape = (TextView) landscapeNative.findViewById(vmaxAdView.getContext().getResources().getIdentifier("vmax_desc", "id", vmaxAdView.getContext().getPackageName()));


            // setting data for portrait layout
            vmax_title.setText(title);
            // The same title, CTA and description go into both layouts, so either can be shown
            // after a rotation without rebinding.
            vmax_cta.setText(cta);
            vmax_desc.setText(description);

            // setting data for landscape layout
            titleTextView_Landscape.setText(title);
            vmax_cta_landscape.setText(cta);
            vmax_desc_landscape.setText(description);


            // Everything below, including the success callback, runs only when an icon was found;
            // a null icon means neither success nor failure is reported from here.
            if (mIcon_val != null) {

                if (!VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
                    // The small icon reuses the same Drawable object as the ad's ImageView, and
                    // the click on it opens the popup.
                    vmax_iconAd = new ImageView(context);
                    vmax_iconAd.setImageDrawable(mIcon_val.getDrawable());
                    vmax_iconAd.setLayoutParams(this.containerlayoutParams);

                    vmax_iconAd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNativeIconAd();
                        }
                    });
                }

                if (vmax_icon != null)
                    vmax_icon.setImageDrawable(mIcon_val.getDrawable());
                if (vmax_icon_landscape != null)
                    vmax_icon_landscape.setImageDrawable(mIcon_val.getDrawable());


                // The AdChoices image is shown in the portrait layout only for the "facebook"
                // partner and only when the ad supplied one.
                if (this.nativeAdPartner != null && this.nativeAdPartner.equals("facebook")) {
                    if (vmax_adchoice != null && mAdchoiceValue != null) {
                        vmax_adchoice.setImageDrawable(mAdchoiceValue.getDrawable());
                        vmax_adchoice.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Partners other than "facebook" and "admob" get a 30dp close button with a
                    // right margin of 194dp on the small layout or 275dp otherwise. The change is
                    // posted to the button's queue, so it runs after the current UI work.
                    if (this.nativeAdPartner != null && !this.nativeAdPartner.equals("admob")) {
                        if (isPortrait480 == false) {
                            vmax_close.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30f), Utility.convertDpToPixel(30f));
                                    layoutParams.rightMargin = Utility.convertDpToPixel(194f);
                                    vmax_close.setLayoutParams(layoutParams);


                                }
                            });

                        } else {
                            vmax_close.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(30f), Utility.convertDpToPixel(30f));
                                    layoutParams.rightMargin = Utility.convertDpToPixel(275f);
                                    vmax_close.setLayoutParams(layoutParams);


                                }
                            });
                        }


                    }
                }

                // Same AdChoices rule for the landscape layout.
                if (this.nativeAdPartner != null && this.nativeAdPartner.equals("facebook")) {
                    if (vmax_adchoice_landscape != null && mAdchoiceValue != null) {
                        vmax_adchoice_landscape.setImageDrawable(mAdchoiceValue.getDrawable());
                        vmax_adchoice_landscape.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For partners other than "facebook" and "admob", the landscape title is
                    // resized to 275dp wide on the small layout or 435dp otherwise, 30dp high,
                    // again posted to the view's queue.
                    if (this.nativeAdPartner != null && !this.nativeAdPartner.equals("admob")) {
                        if (isLandscape480 == false) {

                            titleTextView_Landscape.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(275f), Utility.convertDpToPixel(30f));
                                    titleTextView_Landscape.setLayoutParams(layoutParams);

                                }
                            });

                        } else {
                            titleTextView_Landscape.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utility.convertDpToPixel(435f), Utility.convertDpToPixel(30f));
                                    titleTextView_Landscape.setLayoutParams(layoutParams);

                                }
                            });
                        }
                    }
                }

                // The icon goes into the container only on the plain Android path; engine hosts
                // get onAttachSuccess(null) because they show the popup themselves through their
                // show method.
                if (containerView != null && !VmaxAdView.isUnityPresent && !VmaxAdView.isCocos2dPresent) {
                    containerView.addView(vmax_iconAd, this.containerlayoutParams);

                    if (nativeViewListener != null) {
                        if (vmaxAdView != null) {
                            // The flag is set before showAd, then the listener gets the container;
                            // without a listener neither step runs.
                            vmaxAdView.isVMAXICON = true;
                            vmaxAdView.showAd();
                        }
                        nativeViewListener.onAttachSuccess(containerView);
                    }
                } else {
                    if (nativeViewListener != null) {
                        if (vmaxAdView != null) {
                            vmaxAdView.isVMAXICON = true;
                            vmaxAdView.showAd();
                        }
                        nativeViewListener.onAttachSuccess(null);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (nativeAd != null)
                nativeAd.cancelRenderingNativeAd(vmaxAdView);
            if (nativeViewListener != null)
                nativeViewListener.onAttachFailed(e.getMessage());
        }
    }


    /**
     * Sets visibility in both layouts and places one piece of media, choosing the container by the
     * current orientation. CONTENT_AD shows the description and hides media and image. Otherwise
     * the description is hidden and the first match wins: the reflected MediaView with autoplay,
     * the "Vmax" media view with resume and focus, or the large image in both layouts.
     */
    private void setMediaLayout() {
        Log.i("vmax", "setMediaLayout");
        try {
            if ((this.nativeAd.getNativeAdType() != null) && this.nativeAd.getNativeAdType().equals("CONTENT_AD")) {
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_lanscape.setVisibility(View.GONE);
            } else {
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                if ((this.nativeAdPartner != null) && this.nativeAdPartner.equals("facebook") && (fbMediaViewAd != null) && (fbMediaLayout != null) && (fbMediaLayout_landscape != null) && (fbMediaViewAd_landscape != null)) {

                    try {
                        if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            View mediaview = (View) fbMediaViewAd;
                            // A view can have only one parent, so the media view is detached from
                            // its old container before being added; addView would otherwise throw
                            // IllegalStateException.
                            if (mediaview.getParent() != null) {
                                ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                            }
                            fbMediaLayout.removeAllViews();
                            // The cast assumes the MediaView instance is a RelativeLayout; a
                            // ClassCastException is caught and printed, and the media container
                            // stays as it was.
                            fbMediaLayout.addView((RelativeLayout) fbMediaViewAd);
                            Class[] params = {boolean.class};
                            // setAutoplay is found by reflection and invoked on the view being
                            // added.
                            java.lang.reflect.Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
                            // setAutoplay(true) is called on the same instance that was just added
                            // to the portrait container.
                            method.invoke(fbMediaViewAd, true);
                            fbMediaLayout.setVisibility(View.VISIBLE);
                        } else if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            View mediaviewlandscape = (View) fbMediaViewAd_landscape;
                            if (mediaviewlandscape.getParent() != null) {
                                ((ViewGroup) mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                            }
                            fbMediaLayout_landscape.removeAllViews();
                            fbMediaLayout_landscape.addView((RelativeLayout) fbMediaViewAd_landscape);
                            Class[] params = {boolean.class};
                            java.lang.reflect.Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
                            method.invoke(fbMediaViewAd_landscape, true);
                            fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This branch requires both Vmax media fields and both containers; if any is
                    // missing, the large image is shown instead.
                    if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && (vmaxNativeMediaView != null) && (fbMediaLayout != null) && (fbMediaLayout_landscape != null) && (vmaxNativeMediaView_Landscape != null)) {

                        try {
                            if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                Log.i("vmax", "add vmax media view to portrait layout");
                                View mediaview = vmaxNativeMediaView;
                                if (mediaview.getParent() != null) {
                                    ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                                }

                                // The video is resumed before the view is re-added and focused,
                                // undoing the pause made by the dismiss listener.
                                vmaxNativeMediaView.handleResumeVideo();
                                fbMediaLayout.removeAllViews();
                                fbMediaLayout.addView(vmaxNativeMediaView);

                                vmaxNativeMediaView.requestFocus();

                                fbMediaLayout.setVisibility(View.VISIBLE);
                            } else if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                Log.i("vmax", "add vmax media view to landscape layout");
                                View mediaviewlandscape = vmaxNativeMediaView_Landscape;
                                if (mediaviewlandscape.getParent() != null) {
                                    ((ViewGroup) mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                                }
                                vmaxNativeMediaView_Landscape.handleResumeVideo();
                                fbMediaLayout_landscape.removeAllViews();
                                fbMediaLayout_landscape.addView(vmaxNativeMediaView_Landscape);

                                vmaxNativeMediaView_Landscape.requestFocus();

                                fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Log.i("vmax", "Exception in popup: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // Both image views get the same large drawable, so the image is ready in
                        // either layout whatever the orientation.
                        if (vmax_image != null) {
                            vmax_image.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image.setVisibility(View.VISIBLE);
                        }


                        if (vmax_image_lanscape != null) {
                            vmax_image_lanscape.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image_lanscape.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Log.i("vmax", "Exception in popup: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Same choices as setMediaLayout, but media always goes to the landscape container, whatever
     * the configuration says. The "facebook" branch still requires both portrait and landscape
     * fields, while the "Vmax" branch needs only the landscape ones.
     */
    private void setMediaLayoutLandscape() {
        try {
            if ((this.nativeAd.getNativeAdType() != null) && this.nativeAd.getNativeAdType().equals("CONTENT_AD")) {
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_lanscape.setVisibility(View.GONE);
            } else {
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                if ((this.nativeAdPartner != null) && this.nativeAdPartner.equals("facebook") && (fbMediaViewAd != null) && (fbMediaLayout != null) && (fbMediaLayout_landscape != null) && (fbMediaViewAd_landscape != null)) {

                    try {
                        View mediaviewlandscape = (View) fbMediaViewAd_landscape;
                        if (mediaviewlandscape.getParent() != null) {
                            ((ViewGroup) mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                        }
                        fbMediaLayout_landscape.removeAllViews();
                        fbMediaLayout_landscape.addView((RelativeLayout) fbMediaViewAd_landscape);
                        Class[] params = {boolean.class};
                        // The method is looked up on the loaded MediaView class; getDeclaredMethod
                        // finds only methods declared on that class itself, so a missing one
                        // throws and is caught below.
                        java.lang.reflect.Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
                        method.invoke(fbMediaViewAd_landscape, true);
                        fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && (fbMediaLayout_landscape != null) && (vmaxNativeMediaView_Landscape != null)) {
                        try {
                            Log.i("vmax", "add vmax media view to landscape layout");
                            View mediaviewlandscape = vmaxNativeMediaView_Landscape;
                            if (mediaviewlandscape.getParent() != null) {
                                ((ViewGroup) mediaviewlandscape.getParent()).removeView(mediaviewlandscape);
                            }
                            vmaxNativeMediaView_Landscape.handleResumeVideo();
                            fbMediaLayout_landscape.removeAllViews();
                            fbMediaLayout_landscape.addView(vmaxNativeMediaView_Landscape);

                            vmaxNativeMediaView_Landscape.requestFocus();

                            fbMediaLayout_landscape.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Image fallback, also used when the "Vmax" landscape media view is
                        // missing.
                        if (vmax_image != null) {
                            vmax_image.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image.setVisibility(View.VISIBLE);
                        }


                        if (vmax_image_lanscape != null) {
                            vmax_image_lanscape.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image_lanscape.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Portrait counterpart of setMediaLayoutLandscape: media always goes to the portrait
     * container, and the "Vmax" branch needs only the portrait media view and container.
     */
    private void setMediaLayoutPortrait() {
        try {

            if ((this.nativeAd.getNativeAdType() != null) && this.nativeAd.getNativeAdType().equals("CONTENT_AD")) {
                vmax_desc.setVisibility(View.VISIBLE);
                vmax_desc_landscape.setVisibility(View.VISIBLE);
                fbMediaLayout.setVisibility(View.GONE);
                fbMediaLayout_landscape.setVisibility(View.GONE);
                vmax_image.setVisibility(View.GONE);
                vmax_image_lanscape.setVisibility(View.GONE);
            } else {
                vmax_desc.setVisibility(View.GONE);
                vmax_desc_landscape.setVisibility(View.GONE);
                if ((this.nativeAdPartner != null) && this.nativeAdPartner.equals("facebook") && (fbMediaViewAd != null) && (fbMediaLayout != null) && (fbMediaLayout_landscape != null) && (fbMediaViewAd_landscape != null)) {

                    try {
                        View mediaview = (View) fbMediaViewAd;
                        if (mediaview.getParent() != null) {
                            ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                        }
                        fbMediaLayout.removeAllViews();
                        fbMediaLayout.addView((RelativeLayout) fbMediaViewAd);
                        Class[] params = {boolean.class};
                        java.lang.reflect.Method method = fbMediaView.getDeclaredMethod("setAutoplay", params);
                        method.invoke(fbMediaViewAd, true);
                        fbMediaLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (nativeAdPartner != null && nativeAdPartner.equals("Vmax") && (vmaxNativeMediaView != null) && (fbMediaLayout != null)) {
                        try {
                            Log.i("vmax", "add vmax media view to portrait layout");
                            View mediaview = vmaxNativeMediaView;
                            if (mediaview.getParent() != null) {
                                ((ViewGroup) mediaview.getParent()).removeView(mediaview);
                            }

                            // Resumed before re-adding, as in setMediaLayout, so a video paused on
                            // dismiss plays again when the popup reopens.
                            vmaxNativeMediaView.handleResumeVideo();
                            fbMediaLayout.removeAllViews();
                            fbMediaLayout.addView(vmaxNativeMediaView);

                            vmaxNativeMediaView.requestFocus();

                            fbMediaLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (vmax_image != null) {
                            vmax_image.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image.setVisibility(View.VISIBLE);
                        }


                        if (vmax_image_lanscape != null) {
                            vmax_image_lanscape.setImageDrawable(mLargeImg_val.getDrawable());
                            vmax_image_lanscape.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs once per instance, from the first show. For "facebook" it registers only the layout for
     * the orientation at that moment, with both CTA buttons as clickable views. Other partners
     * register the portrait layout, and "admob" also registers the landscape layout with its own
     * CTA.
     */
    private void registerClick() {

        try {
            if (nativeAdPartner != null && nativeAdPartner.equals("facebook")) {
                if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    List<View> listOfView = new ArrayList<View>();
                    // Both CTAs are added only when the portrait CTA was found; the landscape one
                    // is added without its own check.
                    if (vmax_cta != null) {
                        listOfView.add(vmax_cta);
                        listOfView.add(vmax_cta_landscape);
                    }
                    if (this.nativeAd != null) {
                        this.nativeAd.registerViewForInteraction(vmaxAdView, (ViewGroup) nativeView, nativeView, listOfView);
                    }
                } else if (vmaxAdView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    List<View> listOfView = new ArrayList<View>();
                    if (vmax_cta != null) {
                        listOfView.add(vmax_cta);
                        listOfView.add(vmax_cta_landscape);
                    }
                    if (this.nativeAd != null) {
                        this.nativeAd.registerViewForInteraction(vmaxAdView, (ViewGroup) landscapeNativeView, landscapeNativeView, listOfView);
                    }
                }
            } else {
                List<View> listOfView = new ArrayList<View>();
                if (vmax_cta != null) {
                    listOfView.add(vmax_cta);
                    listOfView.add(vmax_cta_landscape);
                }
                if (this.nativeAd != null) {
                    this.nativeAd.registerViewForInteraction(vmaxAdView, (ViewGroup) nativeView, nativeView, listOfView);
                }
                // The second registration for "admob" lists only the landscape CTA, so each layout
                // is paired with its own button.
                if (nativeAdPartner != null && nativeAdPartner.equals("admob")) {
                    List<View> listOfView_landscape = new ArrayList<View>();
                    if (vmax_cta_landscape != null) {
                        listOfView_landscape.add(vmax_cta_landscape);
                    }
                    if (this.nativeAd != null) {
                        this.nativeAd.registerViewForInteraction(vmaxAdView, (ViewGroup) landscapeNativeView, landscapeNativeView, listOfView_landscape);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
