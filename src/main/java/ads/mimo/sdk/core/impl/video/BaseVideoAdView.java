/*
 * Each constructor calls initViews right after the FrameLayout constructor, so the subclass's
 * views exist before any setAdInfo call. setAdInfo then decodes the ad's image into the background
 * view and passes the video path to the video view, which starts preparing playback.
 */
package ads.mimo.sdk.core.impl.video;

import ads.mimo.sdk.core.impl.model.ad.AdInfo;
import common.mimo.android.support.lib.utils.AndroidUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;

/**
 * A video ad view: subclasses build their views in initViews and hand out the background image
 * and the video view, which setAdInfo fills from the ad.
 */
public abstract class BaseVideoAdView extends FrameLayout {
    public BaseVideoAdView(Context context) {
        super(context);
        // Runs before the subclass's own constructor body and field initializers, so initViews can
        // rely only on the context and superclass state.
        initViews(context);
    }

    public BaseVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public abstract void initViews(Context context);

    public abstract void setMute(boolean mute);

    public abstract ImageView getBackgroundImageView();

    public abstract TextureVideoView getTextureVideoView();

    public void setAdInfo(AdInfo adInfo) {
        // Decodes as ARGB_8888; if decoding fails, decodeFile returns null and the background view
        // is left with no bitmap.
        getBackgroundImageView().setImageBitmap(BitmapFactory.decodeFile(adInfo.getImagePath(), AndroidUtils.getBitmapOptions()));
        getTextureVideoView().setVideoPath(adInfo.getVideoPath());
    }
}
