/*
 * Robolectric tests for BannerUtil, which places a banner area over SDK.currentActivity and
 * requests ads through the MMAdBanner loader. Before each test, the singleton is cleared by
 * reflection and the shared AdConfig fields are reset. The main looper runs tasks only when idle()
 * moves its clock, so tests can check the view tree between steps, including the three-second show
 * delay and the one-minute close window. Views are found by their position in the content frame.
 * Ad callbacks are checked through the log lines that SDK.onEvent and Logger write.
 */
package com.android.common.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.e.AdConfig;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.PreferenceMgr;
import com.android.common.SDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerUtilTest {
    /**
     * One minute in milliseconds, used to move the looper clock across the one-minute windows.
     */
    private static final long MINUTE = 60 * 1000;

    @Before
    public void setUp() throws Exception {
        // Clearing sInstance makes the next getInstance build a fresh BannerUtil for the activity
        // that the test sets.
        Field instance = BannerUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdConfig.a().l = "unit-1";
        AdConfig.a().d = false;
        AdConfig.a().w = false;
    }

    /**
     * The activity must be set before getInstance, and idle(0) runs any main-looper work that
     * getInstance posted before the test checks views.
     */
    private BannerUtil start(Activity activity) {
        SDK.currentActivity = activity;
        BannerUtil banner = BannerUtil.getInstance();
        idle(0);
        return banner;
    }

    private BannerUtil start() {
        // setup() takes the activity through create, start, resume and visible, so its content is
        // attached to a window.
        return start(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Moves the main looper's clock by millis and runs every task due by then; delayed posts never
     * run on their own.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The loader answers through a post to the main looper, so the ad appears only after idle(0).
     */
    private static void show(BannerUtil banner) {
        banner.showBanner();
        idle(0);
    }

    /**
     * The banner area is taken to be the newest child of the activity's content frame.
     */
    private static RelativeLayout container() {
        FrameLayout content = SDK.currentActivity.findViewById(android.R.id.content);
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private static ViewGroup adRoot() {
        return (ViewGroup) container().getChildAt(0);
    }

    /** The rendered ad, or null when the ad root is empty. */
    private static ViewGroup ad() {
        return (ViewGroup) adRoot().getChildAt(0);
    }

    /**
     * ShadowLog records android.util.Log calls, so this sees Logger.error output, including
     * SDK.onEvent's "onEvent:" line.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Expected sizes use the current activity's density, so the checks hold under any density
     * qualifier.
     */
    private static int dp(int dp) {
        return CommonUtil.dp2Pixel(SDK.currentActivity, dp);
    }

    @Test
    public void bannerAreaSitsAtTheBottomInPortrait() {
        start();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container().getLayoutParams();
        assertEquals(dp(360), params.width);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        assertEquals(dp(108), adRoot().getLayoutParams().height);
    }

    @Test
    public void bannerAreaFillsTheWidthAtTheTopInLandscape() {
        // Set before start() so that the activity built there is created in landscape.
        RuntimeEnvironment.setQualifiers("land");
        start();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container().getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
    }

    @Test
    public void showBannerShowsTheFirstAdInTheAdRoot() {
        BannerUtil banner = start();
        show(banner);
        assertEquals(1, adRoot().getChildCount());
        // The ad shows its unit id as text, so "unit-1" shows that AdConfig.l reached the loader.
        assertEquals("unit-1", ((TextView) ad().getChildAt(0)).getText().toString());
        // The ad is laid out with the config's viewWidth, so 600 is the width that BannerUtil
        // requested.
        assertEquals(600, ad().getLayoutParams().width);
    }

    @Test
    public void nothingIsRequestedWithoutAnAdUnit() {
        AdConfig.a().l = "";
        BannerUtil banner = start();
        show(banner);
        assertNull(banner.mBannerAd);
        assertEquals(0, adRoot().getChildCount());
    }

    @Test
    public void adCallbacksReachOnEvent() {
        BannerUtil banner = start();
        show(banner);
        // A one-entry HashMap prints as "{event=onAdShow}", which is the text SDK.onEvent logs.
        assertTrue(logged("onEvent:Banner {event=onAdShow}"));
        // A click on the ad's outer layout reports onAdClicked.
        ad().performClick();
        assertTrue(logged("onEvent:Banner {event=onAdClicked}"));
    }

    @Test
    public void renderFailureReachesOnEventWithItsCodeAndMessage() {
        // An activity that was created but never shown has no window for the ad root.
        BannerUtil banner = start(Robolectric.buildActivity(Activity.class).create().get());
        show(banner);
        assertTrue(logged("event=onAdRenderFail"));
        // The event, code and message are checked separately because HashMap gives no fixed order
        // for several entries.
        assertTrue(logged("code=1"));
        assertTrue(logged("msg=container not attached to a window"));
        assertEquals(0, adRoot().getChildCount());
    }

    @Test
    public void loadErrorIsLogged() {
        // Without an activity the banner area is never built, so the load has no container.
        SDK.currentActivity = null;
        BannerUtil banner = BannerUtil.getInstance();
        idle(0);
        SDK.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        show(banner);
        assertTrue(logged("BannerAd:onAdLoadFailed:no banner container"));
    }

    @Test
    public void dismissSavesTheCloseTimeAndLoadsAgainAMinuteLater() {
        AdConfig.a().w = true;
        BannerUtil banner = start();
        show(banner);
        // Child 1 is the Close button, which removes the ad view before it reports onAdDismissed.
        ad().getChildAt(1).performClick();
        // Robolectric's clock stands still while nothing idles, so the saved value matches
        // elapsedRealtime exactly.
        assertEquals(SystemClock.elapsedRealtime(), PreferenceMgr.getLastBannerClose(SDK.currentActivity));
        assertEquals(0, adRoot().getChildCount());
        // With w set, the dismissed ad comes back after exactly one minute.
        idle(MINUTE);
        assertEquals(1, adRoot().getChildCount());
    }

    @Test
    public void withoutWNeitherDismissNorSetVisibilityLoadsAgain() {
        BannerUtil banner = start();
        show(banner);
        ad().getChildAt(1).performClick();
        banner.setVisibility(true);
        idle(MINUTE);
        assertEquals(0, adRoot().getChildCount());
    }

    @Test
    public void requestRightAfterACloseIsDroppedWhenDIsSet() {
        AdConfig.a().d = true;
        BannerUtil banner = start();
        // The clock moves a minute ahead first, so that even an unsaved close time of 0 lies
        // outside the window.
        idle(MINUTE);
        show(banner);
        ad().getChildAt(1).performClick();
        // This request comes within a minute of the close, so it is dropped and "req too often" is
        // logged.
        show(banner);
        assertTrue(logged("req too often"));
        assertEquals(0, adRoot().getChildCount());
        idle(MINUTE);
        // A minute after the close, the same request goes through.
        show(banner);
        assertEquals(1, adRoot().getChildCount());
    }

    @Test
    public void setVisibilityShowsAfterThreeSecondsAndHides() {
        AdConfig.a().w = true;
        BannerUtil banner = start();
        banner.setVisibility(true);
        // 2999 ms shows nothing; one more millisecond reaches the 3000 ms delay, and the ad
        // appears.
        idle(2999);
        assertEquals(0, adRoot().getChildCount());
        idle(1);
        assertEquals(1, adRoot().getChildCount());
        banner.setVisibility(false);
        idle(0);
        assertEquals(0, adRoot().getChildCount());
    }

    @Test
    public void hidingDropsPendingShowsAndLateLoads() {
        AdConfig.a().w = true;
        BannerUtil banner = start();
        banner.setVisibility(true);
        // A hide before the 3 s delay ends must cancel the pending show.
        banner.setVisibility(false);
        idle(3000);
        assertEquals(0, adRoot().getChildCount());
        show(banner);
        ad().getChildAt(1).performClick();
        // Hiding after a dismiss must stop the reload that w would bring a minute later.
        banner.setVisibility(false);
        idle(MINUTE);
        assertEquals(0, adRoot().getChildCount());
        banner.showBanner();
        // destroyBanner comes before the loader's posted answer runs, so the late load must not be
        // shown.
        banner.destroyBanner();
        idle(0);
        assertEquals(0, adRoot().getChildCount());
        // Of two loads in flight only the later one is shown.
        banner.setVisibility(true);
        banner.setVisibility(true);
        // Each setVisibility(true) starts a load, yet only one ad ends up in the ad root.
        idle(3000);
        assertEquals(1, adRoot().getChildCount());
    }

    @Test
    public void destroyBannerEmptiesTheAdRootAndDropsTheLoader() {
        BannerUtil banner = start();
        show(banner);
        assertNotNull(banner.mBannerAd);
        banner.destroyBanner();
        // idle(0) lets any posted removal run before the ad root is checked.
        idle(0);
        assertEquals(0, adRoot().getChildCount());
        assertNull(banner.mBannerAd);
    }
}
