/*
 * Wraps a MediaPlayer that draws onto this view's surface texture and reports playback to one
 * OnVideoAdListener. setVideoPath builds a fresh player and prepares it asynchronously; onPrepared
 * starts it and reports onVideoStart, and onCompletion reports onVideoEnd. The surface and the
 * player can appear in either order, so whichever arrives second is attached to the other. The
 * mute flag outlives each player, and visibility changes resume only playback that hiding itself
 * paused.
 */
package com.miui.zeus.mimo.sdk.video;

import ads.mimo.sdk.core.impl.util.Logger;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a local video file on its surface. The video pauses while the view is not visible and
 * resumes when it is shown again.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final String TAG = "TextureVideoView";
    /**
     * Replaced on each setVideoPath and null until the first call, which getDuration and
     * getCurrentPosition assume has happened.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private OnVideoAdListener listener;
    // Starts muted, as the volume button starts unselected (sound off).
    private boolean mute = true;
    /**
     * Set only when hiding paused a playing video, so showing the view resumes that video but not
     * one stopped through pause().
     */
    private boolean pausedWhileHidden;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnVideoAdListener(OnVideoAdListener onVideoAdListener) {
        listener = onVideoAdListener;
    }

    public void setVideoPath(String path) {
        // Frees the previous player's resources before the new one takes over.
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        // A hide-pause of the old video must not make the new one resume when the view is shown.
        pausedWhileHidden = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            Logger.log(TAG, "cannot play " + path + ": " + e);
            return;
        }
        // The surface may not exist yet; onSurfaceTextureAvailable attaches it later.
        if (null != surface) {
            mediaPlayer.setSurface(surface);
        }
        // Applies the stored flag to the new player, which would otherwise play at full volume.
        setMute(mute);
        // Preparation finishes outside this call, and onPrepared then starts playback.
        mediaPlayer.prepareAsync();
    }

    /**
     * Stores the flag even with no player yet, so the next setVideoPath applies it.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        if (null != mediaPlayer) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private boolean isPlaying() {
        return null != mediaPlayer && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Pauses and reports onVideoPause only when something is playing, so repeated calls report
     * once.
     */
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            if (null != listener) {
                listener.onVideoPause();
            }
        }
    }

    /**
     * Called when visibility changes, ancestors included; hiding a playing view pauses it, reports
     * onVideoPause and sets the flag, and showing it again restarts the same player and reports
     * onVideoResume.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (!isVisible && isPlaying()) {
            pause();
            pausedWhileHidden = true;
        } else if (isVisible && pausedWhileHidden) {
            pausedWhileHidden = false;
            mediaPlayer.start();
            if (null != listener) {
                listener.onVideoResume();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (null != listener) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (null != listener) {
            listener.onVideoEnd();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Detaches the player before releasing the surface so it stops drawing into it; returning true
     * lets the TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /** The video's callbacks. */
    public interface OnVideoAdListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }
}
