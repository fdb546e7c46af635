/*
 * Robolectric tests of InterstitialVideoView, driven as a host uses it: build the view in an
 * activity, give it an ad, attach a recording listener, then mute. The video path is registered
 * with ShadowMediaPlayer as a 5000 ms clip, so advancing the main looper prepares it, runs the
 * count down and completes it. Assertions read the view's fields, the controller's views, the
 * shadow player's volume and the callback names the proxy listener collects. The qualifiers give a
 * 1080 px wide screen at density 3, which the size checks depend on.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.mimo.sdk.core.impl.model.ad.AdInfo;
import ads.mimo.sdk.core.impl.video.interstitial.InterstitialMediaController;
import com.miui.zeus.mimo.sdk.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InterstitialVideoViewTest {
    /**
     * Never opened as a file; the shadow player needs only the registered data source.
     */
    private static final String VIDEO = "/data/ad.mp4";
    /**
     * setUp does not clear it, so in tests that call setUp again it keeps names heard from earlier
     * views; JUnit creates a new instance, and so a new list, for each test.
     */
    private final List<String> heard = new ArrayList<>();
    // Records the name of each callback it hears.
    private final InterstitialVideoView.InterstitialVideoListener listener =
            (InterstitialVideoView.InterstitialVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {InterstitialVideoView.InterstitialVideoListener.class}, (proxy, method, args) -> heard.add(method.getName()));
    private Activity activity;
    private InterstitialVideoView view;

    @Before
    public void setUp() {
        // MediaInfo(5000, 0) means 5000 ms long with 0 ms preparation delay, so prepareAsync
        // completes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new InterstitialVideoView(activity);
        root.addView(view);
    }

    /**
     * Builds an ad with fixed texts that tests compare with the controller's views; only the
     * screen style varies, and imagePath is left null.
     */
    private AdInfo ad(String screenStyle) {
        AdInfo adInfo = new AdInfo();
        adInfo.title = "Title";
        adInfo.summary = "Summary";
        adInfo.buttonName = "Install";
        adInfo.dspName = "Dsp";
        adInfo.iconPath = "";
        adInfo.videoPath = VIDEO;
        adInfo.screenStyle = screenStyle;
        return adInfo;
    }

    /** The README's host steps. */
    private void show(AdInfo adInfo) {
        // setAdInfo comes first, because setMute before it is ignored, as
        // setMuteSetsVideoAndButtonAndIsIgnoredBeforeAdInfo checks.
        view.setAdInfo(adInfo);
        view.setInterstitialMediaController(listener);
        view.setMute(true);
    }

    private void play(long millis) {
        // Advances the main looper's clock, running posted runnables due within that time, such as
        // the count down and the shadow player's prepare and completion events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(view.videoView, "mediaPlayer");
    }

    @Test
    public void creatingFindsFourPartsAndHidesEndPage() {
        // The constructor alone, with no ad yet, already shows a background drawable and hides the
        // end page.
        assertNotNull(view.backgroundImageView.getDrawable());
        assertNotNull(view.videoView);
        assertNotNull(view.mediaContainer);
        assertEquals(View.GONE, view.endPageContainer.getVisibility());
    }

    @Test
    public void setAdInfoFillsControllerWithRoundedIcon() throws Exception {
        File icon = File.createTempFile("icon", ".png");
        icon.deleteOnExit();
        // An opaque green square saved as PNG, so rounding must turn the corner pixel to
        // transparent 0 and leave the centre green.
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdInfo adInfo = ad("screenVerticalE");
        adInfo.iconPath = icon.getPath();
        show(adInfo);
        InterstitialMediaController controller = view.mediaController;
        assertEquals("Title", controller.titleView.getText().toString());
        assertEquals("Summary", controller.summaryView.getText().toString());
        assertEquals("Install", controller.downloadButton.getText().toString());
        assertEquals("Dsp", controller.dspView.getText().toString());
        Bitmap rounded = ((BitmapDrawable) controller.iconView.getDrawable()).getBitmap();
        assertEquals(0, rounded.getPixel(0, 0));
        assertEquals(0xFF00FF00, rounded.getPixel(100, 100));
    }

    @Test
    public void everyScreenStylePicksAControllerLayoutAndEmptyOrMissingIconKeepsPlaceholder() {
        // The null style also gets a path with no file behind it, so both the default path and an
        // unreadable one must leave the placeholder icon.
        for (String style : new String[] {"screenHorizontalE", "screenVerticalF", "screenHorizontalG", "screenVerticalH", "screenVerticalA", "other", null}) {
            setUp();
            AdInfo adInfo = ad(style);
            if (style == null) {
                adInfo.iconPath = "/data/missing.png";
            }
            show(adInfo);
            assertEquals(style, "Title", view.mediaController.titleView.getText().toString());
            // Compares constant states because each getDrawable call returns a new Drawable that
            // shares the cached state.
            assertSame(style, activity.getDrawable(R.drawable.mimo_interstitial_placeholder).getConstantState(),
                    view.mediaController.iconView.getDrawable().getConstantState());
        }
    }

    @Test
    public void setAdInfoResizesOnlyEToHStyles() {
        show(ad("screenVerticalE"));
        // Vertical E: the width is 1080 px less 60 px (20 dp at density 3), giving 1020, and the
        // height is 1020 * 9 / 16 = 573 with integer division.
        assertEquals(1020, view.getLayoutParams().width);
        assertEquals(1020 * 9 / 16, view.getLayoutParams().height);
        show(ad("screenHorizontalG"));
        // The height comes from the screen width less 12 dp on each side.
        assertEquals(1008, view.getLayoutParams().height);
        // Width is 1008 * 9 / 16 = 567 with integer division, since 12 dp is 36 px at density 3.
        assertEquals(1008 * 9 / 16, view.getLayoutParams().width);
        // Styles outside E to H, including an empty one, leave the width at MATCH_PARENT.
        for (String style : new String[] {"screenVerticalA", ""}) {
            setUp();
            show(ad(style));
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        }
    }

    @Test
    public void endPageIsPreparedHiddenAndShownBySwitch() {
        for (String style : new String[] {"screenVerticalC", "screenVerticalD", "screenHorizontalC", null}) {
            setUp();
            show(ad(style));
            // The end page's first child holds the LinearLayout whose orientation follows the
            // style prefix, and null counts as not vertical.
            LinearLayout page = (LinearLayout) ((ViewGroup) view.endPageContainer.getChildAt(0)).getChildAt(0);
            boolean portrait = style != null && style.startsWith("screenVertical");
            assertEquals(style, portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, page.getOrientation());
            assertEquals("Install", ((TextView) view.endPageView.findViewById(R.id.mimo_interstitial_button)).getText().toString());
            assertEquals(View.GONE, view.endPageContainer.getVisibility());
        }
        // Only the last view, made for the null style, is switched; the switch empties the media
        // container and shows the end page.
        view.switchToEndPage();
        assertEquals(0, view.mediaContainer.getChildCount());
        assertEquals(View.VISIBLE, view.endPageContainer.getVisibility());
    }

    @Test
    public void endPageTapReportsClickAndCloseHidesView() {
        show(ad("screenVerticalE"));
        view.switchToEndPage();
        view.endPageContainer.performClick();
        view.endPageView.findViewById(R.id.mimo_interstitial_close_img).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(heard.containsAll(List.of("onAdClick", "onClose")));
        // The second pass sets the ad without attaching a listener, checking that the end page
        // click and close still work with no listener.
        setUp();
        view.setAdInfo(ad("screenVerticalE"));
        view.endPageContainer.performClick();
        view.endPageView.findViewById(R.id.mimo_interstitial_close_img).performClick();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void setMuteSetsVideoAndButtonAndIsIgnoredBeforeAdInfo() {
        view.setMute(false);
        show(ad("screenVerticalE"));
        view.setMute(false);
        assertTrue(view.mediaController.volumeButton.isSelected());
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
    }

    @Test
    public void videoStartsAndCountsDown() {
        show(ad("screenVerticalE"));
        // Prepares and starts at 0 ms, so the count down shows (5000 - 0 + 999) / 1000 = 5.
        play(0);
        assertEquals(List.of("onVideoStart"), heard);
        assertEquals("5", view.mediaController.countDownView.getText().toString());
        // The count down reruns at 1000 and 2000 ms; at 2000 ms it shows (3000 + 999) / 1000 = 3,
        // and 2500 ms falls before the next run.
        play(2500);
        assertEquals("3", view.mediaController.countDownView.getText().toString());
    }

    @Test
    public void completionReportsEndAndShowsEndPage() {
        show(ad("screenVerticalE"));
        // 6000 ms passes the end of the 5000 ms clip, so completion reports onVideoEnd and the
        // controller switches to the end page.
        play(6000);
        assertTrue(heard.contains("onVideoEnd"));
        assertEquals(View.VISIBLE, view.endPageContainer.getVisibility());
    }

    @Test
    public void hidingPausesAndShowingResumes() {
        show(ad("screenVerticalE"));
        play(1000);
        // setVisibility triggers onVisibilityAggregated; the exact list proves the hide-pause and
        // its resume are each reported once.
        view.setVisibility(View.GONE);
        assertFalse(player().isPlaying());
        view.setVisibility(View.VISIBLE);
        assertTrue(player().isPlaying());
        assertEquals(List.of("onVideoStart", "onVideoPause", "onVideoResume"), heard);
    }

    @Test
    public void volumeButtonTogglesSound() {
        show(ad("screenVerticalE"));
        // show muted the video, so the button starts unselected; each click flips both the
        // selection and the left volume.
        view.mediaController.volumeButton.performClick();
        assertTrue(view.mediaController.volumeButton.isSelected());
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
        view.mediaController.volumeButton.performClick();
        assertFalse(view.mediaController.volumeButton.isSelected());
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
    }

    @Test
    public void countDownClickSkipsToEndPage() {
        show(ad("screenVerticalE"));
        play(1000);
        // Skipping pauses the player and shows the end page without waiting for completion.
        view.mediaController.countDownView.performClick();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view.endPageContainer.getVisibility());
    }

    @Test
    public void controllerCloseHidesViewAndReportsClose() {
        show(ad("screenVerticalE"));
        // The controller passes its close click to the view, which hides itself and reports
        // onClose.
        view.mediaController.closeButton.performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(heard.contains("onClose"));
    }
}
