package ads.mimo.sdk.core.impl.video.interstitial;

import ads.mimo.sdk.core.impl.model.ad.AdInfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.video.TextureVideoView;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

/**
 * The controls over an interstitial video: a count down of the seconds left that skips to the end
 * page when clicked, a volume button and a close button. It hands the video's callbacks on to the
 * listener and switches the ad view to its end page when the video ends. InterstitialVideoView
 * inflates its views and binds them.
 */
public class InterstitialMediaController implements TextureVideoView.OnVideoAdListener, View.OnClickListener {
    public Context context;
    public AdInfo adInfo;
    public View rootView;
    public TextView countDownView;
    public ImageView volumeButton;
    public TextView titleView;
    public TextView summaryView;
    public TextView dspView;
    public TextView downloadButton;
    public ImageView iconView;
    public ImageView closeButton;
    public TextureVideoView videoView;
    public InterstitialVideoView.InterstitialVideoListener listener;
    private final InterstitialVideoView interstitialVideoView;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            int millisLeft = videoView.getDuration() - videoView.getCurrentPosition();
            // Rounds the seconds up: 2500 ms left shows 3, and a 5000 ms video shows 5 until a
            // full second has passed.
            countDownView.setText(String.valueOf((millisLeft + 999) / 1000));
            // Reposts itself every second until removeCallbacks stops it. Each run call starts a
            // new chain, so run is called only after the chain was removed.
            countDownView.postDelayed(this, 1000);
        }
    };

    /**
     * Only the video view is taken here; the other view fields stay null until they are bound, and
     * callbacks need them.
     */
    public InterstitialMediaController(Context context, InterstitialVideoView interstitialVideoView, AdInfo adInfo) {
        this.context = context;
        this.interstitialVideoView = interstitialVideoView;
        this.adInfo = adInfo;
        videoView = interstitialVideoView.getTextureVideoView();
    }

    @Override
    public void onVideoStart() {
        // Shows the count at once instead of waiting a second for the first post.
        countDown.run();
        if (null != listener) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        countDownView.removeCallbacks(countDown);
        if (null != listener) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        countDown.run();
        if (null != listener) {
            listener.onVideoResume();
        }
    }

    @Override
    public void onVideoEnd() {
        // Stopped before the page switch, so no tick updates a hidden count.
        countDownView.removeCallbacks(countDown);
        if (null != listener) {
            listener.onVideoEnd();
        }
        // The listener hears the end before the view switches to its end page.
        interstitialVideoView.switchToEndPage();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view do nothing.
        if (view == volumeButton) {
            // A selected button means the sound is on, so a click mutes it.
            interstitialVideoView.setMute(volumeButton.isSelected());
        } else if (view == countDownView) {
            // Skipping pauses the video and never reports onVideoEnd.
            videoView.pause();
            interstitialVideoView.switchToEndPage();
        } else if (view == closeButton) {
            interstitialVideoView.onClick(view);
        }
    }
}
