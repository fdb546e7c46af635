/*
 * Builds and sizes an interstitial video ad view. initViews inflates the base layout and caches
 * the video, background, media and end-page containers, and setAdInfo then drives everything else
 * in a fixed order. setAdInfo stores the ad and creates an InterstitialMediaController whose
 * layout is chosen by the ad's screen style and inflated into the media container. It then resizes
 * the whole view to a 16:9 or 9:16 box for the E to H styles, fills the controller's texts and
 * rounded icon, and finally inflates and fills the end page. switchToEndPage later swaps the
 * controller overlay for that end page, and close and end-page taps become calls on the listener,
 * which is shared with the controller.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import ads.mimo.sdk.core.impl.model.ad.AdInfo;
import ads.mimo.sdk.core.impl.util.BitmapUtils;
import ads.mimo.sdk.core.impl.util.Logger;
import ads.mimo.sdk.core.impl.util.screen.ScreenUtils;
import ads.mimo.sdk.core.impl.video.BaseVideoAdView;
import ads.mimo.sdk.core.impl.video.interstitial.InterstitialMediaController;
import common.mimo.android.support.lib.utils.AndroidUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;

public class InterstitialVideoView extends BaseVideoAdView implements View.OnClickListener {
    public static final String TAG = "InterstitialVideoView";
    /**
     * Set by initViews; adjustLayout converts dp values with it, so initViews must have run before
     * setAdInfo.
     */
    public Context context;
    /**
     * The layout is inflated with this view as an attached root, so the inflater returns that root
     * and this field holds this view itself; adjustLayout therefore resizes the whole ad view.
     */
    public View contentView;
    public ImageView backgroundImageView;
    public TextureVideoView videoView;
    public FrameLayout mediaContainer;
    /**
     * Replaced by a new controller on every setAdInfo call and null before the first one, which
     * setMute checks for.
     */
    public InterstitialMediaController mediaController;
    public FrameLayout endPageContainer;
    /**
     * Kept here so onClick can report closes and end-page taps; it is also copied to the
     * controller when one exists.
     */
    public InterstitialVideoListener listener;
    public AdInfo adInfo;
    /**
     * Same object as endPageContainer, because the end page is inflated with that container
     * attached as root.
     */
    public View endPageView;

    @Override
    public void setAdInfo(AdInfo info) {
        // adInfo must be assigned first: setupMediaController passes it to the controller's
        // constructor and reads the screen style back through the controller.
        adInfo = info;
        setupMediaController();
        // For styles E to H this needs the view to already carry FrameLayout params.
        adjustLayout(info);
        super.setAdInfo(info);
        // The controller's text and image views exist only after setupMediaController has found
        // them in its inflated layout.
        InterstitialMediaController controller = mediaController;
        controller.titleView.setText(info.getTitle());
        controller.summaryView.setText(info.getSummary());
        controller.downloadButton.setText(info.getButtonName());
        controller.dspView.setText(info.getDspName());
        String iconPath = info.getIconPath();
        if (!TextUtils.isEmpty(iconPath)) {
            BitmapFactory.Options options = AndroidUtils.getBitmapOptions();
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath, options);
            // A missing or undecodable icon keeps the layout's placeholder, as an empty path does.
            if (null != bitmap) {
                // The radius is the pixel value dp2px returns for 30. If that is 90, a 200x200
                // icon keeps its size and gets 90px-radius corners.
                int radius = AndroidUtils.dp2px(controller.context, 30);
                BitmapUtils.CornerType cornerType = BitmapUtils.CornerType.ALL;
                // Draw the icon with rounded corners, then crop away the rounded edge for one-sided corner types
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounded);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, width, height);
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawRoundRect(rectF, radius, radius, paint);
                // The opaque rounded rectangle is drawn first. SRC_IN then keeps the icon's pixels
                // only where that shape already covers the canvas, so the corners come out
                // transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, null, rect, paint);
                switch (cornerType) {
                    case LEFT:
                        width -= radius;
                        rounded = Bitmap.createBitmap(rounded, 0, 0, width, height);
                        break;
                    case RIGHT: {
                        int left = width - radius;
                        rounded = Bitmap.createBitmap(rounded, left, 0, left, height);
                        break;
                    }
                    case TOP:
                        height -= radius;
                        rounded = Bitmap.createBitmap(rounded, 0, 0, width, height);
                        break;
                    case BOTTOM: {
                        int top = height - radius;
                        rounded = Bitmap.createBitmap(rounded, 0, top, width, top);
                        break;
                    }
                    default:
                        break;
                }
                // cornerType is ALL, so the switch takes its default and the full-size bitmap with
                // all four corners rounded is shown.
                controller.iconView.setImageBitmap(rounded);
            }
        }

        // The end page is built now from the same ad, so switchToEndPage only has to change
        // visibility.
        bindEndPage();
    }

    /**
     * Stores the listener for this view's own callbacks, and passes it to the current controller
     * only if one already exists.
     */
    public void setInterstitialMediaController(InterstitialVideoListener interstitialVideoListener) {
        listener = interstitialVideoListener;
        if (null != mediaController) {
            mediaController.listener = interstitialVideoListener;
        }
    }

    public InterstitialVideoView(Context context) {
        super(context);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        // Inflates the base layout into this view and caches the children that the other methods
        // use.
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(AndroidUtils.getLayoutId("mimo_interstitial_view_video_ad"), this);
        videoView = (TextureVideoView) contentView.findViewById(AndroidUtils.getId("mimo_interstitial_view_video"));
        backgroundImageView = (ImageView) contentView.findViewById(AndroidUtils.getId("mimo_interstitial_view_background_image"));
        mediaContainer = (FrameLayout) contentView.findViewById(AndroidUtils.getId("mimo_interstitial_media_container"));
        endPageContainer = (FrameLayout) contentView.findViewById(AndroidUtils.getId("mimo_intersitital_end_page_container"));
    }

    /**
     * Resizes this view for styles E to H only. Any other style, or an empty or null one, leaves
     * the layout params untouched.
     */
    private void adjustLayout(AdInfo info) {
        String screenStyle = info.getScreenStyle();
        int widthMargin = 0;
        if (!TextUtils.isEmpty(screenStyle)) {
            switch (screenStyle) {
                case "screenHorizontalE":
                case "screenHorizontalF":
                    // Each margin is twice a per-style dp value, one for each side.
                    widthMargin = AndroidUtils.dp2px(context, 177) * 2;
                    break;
                case "screenHorizontalG":
                case "screenHorizontalH":
                    widthMargin = AndroidUtils.dp2px(context, 270) * 2;
                    break;
                case "screenVerticalE":
                case "screenVerticalF":
                    widthMargin = AndroidUtils.dp2px(context, 10) * 2;
                    break;
                case "screenVerticalG":
                case "screenVerticalH":
                    widthMargin = AndroidUtils.dp2px(context, 60) * 2;
                    break;
            }
        }

        // Returning here also keeps a null or empty style away from the switches below, which do
        // not check it; switching on a null string throws.
        if (widthMargin == 0) {
            return;
        }

        // heightMargin only affects G and H; for E and F the height is recomputed from the width
        // below.
        int heightMargin = 0;
        if (!TextUtils.isEmpty(screenStyle)) {
            switch (screenStyle) {
                case "screenHorizontalE":
                case "screenHorizontalF":
                    heightMargin = AndroidUtils.dp2px(context, 60) * 2;
                    break;
                case "screenHorizontalG":
                case "screenHorizontalH":
                    heightMargin = AndroidUtils.dp2px(context, 12) * 2;
                    break;
                case "screenVerticalE":
                case "screenVerticalF":
                    heightMargin = AndroidUtils.dp2px(context, 295) * 2;
                    break;
                case "screenVerticalG":
                case "screenVerticalH":
                    heightMargin = AndroidUtils.dp2px(context, 190) * 2;
                    break;
            }
        }

        // contentView is this view, so these are the params its parent gave it. It must already
        // hold FrameLayout params, or the cast or the writes below fail.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        boolean isHorizontal;

        switch (screenStyle) {
            case "screenHorizontalE":
            case "screenHorizontalF":
            case "screenHorizontalG":
            case "screenHorizontalH":
                isHorizontal = true;
                break;
            default:
                isHorizontal = false;
                break;
        }

        // Horizontal styles take the available width from the screen height and the height from
        // the screen width.
        int displayWidthSize = (isHorizontal ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) - widthMargin;
        int displayHeightSize = (isHorizontal ? ScreenUtils.getScreenWidth(context) : ScreenUtils.getScreenHeight(context)) - heightMargin;

        // The video keeps a 16:9 ratio with a minimum size on the driving side
        switch (screenStyle) {
            case "screenHorizontalE":
            case "screenHorizontalF":
                if (displayWidthSize < 650) {
                    displayWidthSize = 650;
                }
                // Example: screenHorizontalE with a screen height of 1080 and widthMargin 354
                // gives 726, which is at least 650, so the height becomes 9*726/16 = 408, with
                // integer division truncating.
                displayHeightSize = 9 * displayWidthSize / 16;
                break;
            case "screenVerticalE":
            case "screenVerticalF":
                if (displayWidthSize < 650) {
                    displayWidthSize = 650;
                }
                // Example: screenVerticalE with a screen width of 1080 and widthMargin 60 gives
                // 1020, so the height is 9*1020/16 = 573.
                displayHeightSize = 9 * displayWidthSize / 16;
                break;
            case "screenHorizontalG":
            case "screenHorizontalH":
                if (displayHeightSize < 650) {
                    displayHeightSize = 650;
                }
                // G and H give a 9:16 box driven by height. Example: 2340 - 72 = 2268, so the
                // width is 9*2268/16 = 1275.
                displayWidthSize = 9 * displayHeightSize / 16;
                break;
            case "screenVerticalG":
            case "screenVerticalH":
            // The default branch is reached only by the vertical G and H styles, since every other
            // style returned earlier. Example: 2340 - 1140 = 1200, which is at least 1000, so the
            // width is 675.
            default:
                if (displayHeightSize < 1000) {
                    displayHeightSize = 1000;
                }
                displayWidthSize = 9 * displayHeightSize / 16;
                break;
        }

        Logger.log(TAG, "widthMargin=" + widthMargin + ",heightMargin=" + heightMargin + ",width=" + displayWidthSize + ",height=" + displayHeightSize);
        frameLayoutParams.width = displayWidthSize;
        frameLayoutParams.height = displayHeightSize;

        // Setting the params back requests a new layout with the fixed size.
        contentView.setLayoutParams(frameLayoutParams);
    }

    /**
     * Creates a new controller on each call. When that controller has no root view, it inflates
     * the style's layout into mediaContainer and wires the controller's views.
     */
    private void setupMediaController() {
        InterstitialMediaController controller = new InterstitialMediaController(getContext(), this, adInfo);
        mediaController = controller;
        if (null == controller.rootView) {
            LayoutInflater inflater = LayoutInflater.from(controller.context);
            // Styles E to H pick one layout per letter whatever the orientation; A to D, unknown
            // styles and an empty style all use the horizontal layout.
            String screenStyle = controller.adInfo.getScreenStyle();
            String mediaControllerLayout;
            if (!TextUtils.isEmpty(screenStyle)) {
                switch (screenStyle) {
                    case "screenHorizontalA":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenHorizontalB":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenHorizontalC":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenHorizontalD":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenHorizontalE":
                    case "screenVerticalE":
                        mediaControllerLayout = "mimo_interstitial_media_controller_screenvertical_e";
                        break;
                    case "screenHorizontalF":
                    case "screenVerticalF":
                        mediaControllerLayout = "mimo_interstitial_media_controller_screenvertical_f";
                        break;
                    case "screenHorizontalG":
                    case "screenVerticalG":
                        mediaControllerLayout = "mimo_interstitial_media_controller_screenvertical_g";
                        break;
                    case "screenHorizontalH":
                    case "screenVerticalH":
                        mediaControllerLayout = "mimo_interstitial_media_controller_screenvertical_h";
                        break;
                    case "screenVerticalA":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenVerticalB":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenVerticalC":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    case "screenVerticalD":
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                    default:
                        mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
                        break;
                }
            } else {
                mediaControllerLayout = "mimo_interstitial_media_controller_horizontal";
            }

            // Inflating with mediaContainer as attached root returns mediaContainer, so rootView
            // is the container and the lookups below search the whole media area.
            controller.rootView = inflater.inflate(AndroidUtils.getLayoutId(mediaControllerLayout), mediaContainer);
            controller.countDownView = (TextView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_tv_count_down"));
            controller.volumeButton = (ImageView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_iv_volume_button"));
            controller.titleView = (TextView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_title"));
            controller.summaryView = (TextView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_summary"));
            controller.dspView = (TextView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_dsp"));
            controller.downloadButton = (TextView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_download_btn"));
            controller.iconView = (ImageView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_icon"));
            controller.closeButton = (ImageView) controller.rootView.findViewById(AndroidUtils.getId("mimo_interstitial_close_img"));
            // Volume, countdown and close taps, and the video view's events, go to the controller
            // itself rather than to this view's onClick.
            controller.volumeButton.setOnClickListener(controller);
            controller.videoView.setOnVideoAdListener(controller);
            controller.countDownView.setOnClickListener(controller);
            controller.closeButton.setOnClickListener(controller);
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Does nothing before the first setAdInfo. The volume button's selected state means sound
        // is on, so it is set to the inverse of mute.
        if (null == mediaController) {
            return;
        }
        mediaController.videoView.setMute(mute);
        mediaController.volumeButton.setSelected(!mute);
    }

    @Override
    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    @Override
    public TextureVideoView getTextureVideoView() {
        return videoView;
    }

    public void switchToEndPage() {
        // Removing the children detaches every view the controller found, so its views are no
        // longer on screen after this.
        mediaContainer.setVisibility(GONE);
        mediaContainer.removeAllViews();
        endPageContainer.setVisibility(VISIBLE);
    }

    private void bindEndPage() {
        int layoutResId;
        // Vertical styles C and D use the portrait end page; every other style, including an empty
        // one, uses the landscape page.
        String screenStyle = adInfo.getScreenStyle();
        if (!TextUtils.isEmpty(screenStyle)) {
            switch (screenStyle) {
                case "screenVerticalC":
                case "screenVerticalD":
                    layoutResId = AndroidUtils.getLayoutId("mimo_interstitial_end_page_portrait");
                    break;
                default:
                    layoutResId = AndroidUtils.getLayoutId("mimo_interstitial_end_page_landscape");
            }
        } else {
            layoutResId = AndroidUtils.getLayoutId("mimo_interstitial_end_page_landscape");
        }

        BitmapFactory.Options options = AndroidUtils.getBitmapOptions();
        // Both images are decoded from file paths with the shared options. A failed decode gives
        // null, and that leaves the matching ImageView with no image.
        Bitmap imageBitmap = BitmapFactory.decodeFile(adInfo.getImagePath(), options);
        Bitmap iconBitmap = BitmapFactory.decodeFile(adInfo.getIconPath(), options);

        // Attached inflation returns endPageContainer itself, so the lookups below cover the whole
        // end page.
        endPageView = LayoutInflater.from(getContext()).inflate(layoutResId, endPageContainer, true);
        View interstitialCloseImg = endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_close_img"));
        // This close button reports to this view's onClick, while the controller's close button
        // reports to the controller.
        interstitialCloseImg.setOnClickListener(this);

        ((ImageView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_ad_main_pic"))).setImageBitmap(imageBitmap);
        ((ImageView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_icon"))).setImageBitmap(iconBitmap);
        ((TextView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_title"))).setText(adInfo.getTitle());
        ((TextView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_summary"))).setText(adInfo.getSummary());
        ((TextView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_button"))).setText(adInfo.getButtonName());
        ((TextView) endPageView.findViewById(AndroidUtils.getId("mimo_interstitial_dsp"))).setText(adInfo.getDspName());

        // Taps on the end page that no child consumes reach onClick as an ad click.
        endPageContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved from resource names on each click. A close tap hides the whole view
        // before notifying, and a listener that was never set only skips the callback.
        int viewId = view.getId();
        if (viewId == AndroidUtils.getId("mimo_interstitial_close_img")) {
            setVisibility(GONE);
            if (null != listener) {
                listener.onClose();
            }
        } else if (viewId == AndroidUtils.getId("mimo_intersitital_end_page_container")) {
            if (null != listener) {
                listener.onAdClick();
            }
        }
    }

    /**
     * This class itself fires only onAdClick and onClose; the same listener is also handed to the
     * media controller.
     */
    public interface InterstitialVideoListener {
        void onAdClick();

        void onVideoStart();

        void onVideoEnd();

        void onVideoPause();

        void onVideoResume();

        void onClose();
    }
}
