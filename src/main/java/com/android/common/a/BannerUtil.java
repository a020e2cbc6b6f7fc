/*
 * Places a banner ad area over the current activity and loads and shows banner ads through the
 * mediation SDK's MMAdBanner loader. The singleton's constructor builds, on the UI thread, an
 * outer RelativeLayout added over the content view, holding a 108dp-tall mAdRoot that the SDK
 * renders into. showBanner runs showBannerInner on the UI thread, which destroys any previous
 * banner, loads a new one and shows the first ad returned. On dismissal the close time is saved
 * and, when AdConfig.a().w is set, another load is scheduled a minute later. setVisibility either
 * schedules showBanner after three seconds or tears everything down through destroyBanner.
 */
package com.android.common.a;

import a.a.a.ScreenUtil;
import a.a.a.e.AdConfig;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.common.Logger;
import com.android.common.PreferenceMgr;
import com.android.common.SDK;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.HashMap;
import java.util.List;

public class BannerUtil {
    /**
     * Created lazily by getInstance; the one instance owns the banner views and the current ad.
     */
    private static BannerUtil sInstance;
    /**
     * Bound to the activity's main looper, so the delayed re-show callbacks run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Replaced by a new loader on every showBannerInner call and set to null by destroyBanner.
     */
    public MMAdBanner mBannerAd;
    private RelativeLayout mAdRoot;
    /**
     * First ad from the latest successful load; it is destroyed before each new load and in
     * destroyBanner.
     */
    private MMBannerAd mVisibleBanner;
    private RelativeLayout mBannerContainer;

    private BannerUtil() {
        try {
            mHandler = new Handler(SDK.currentActivity.getMainLooper());
        } catch (Exception e) {
        }
        // View creation is posted to the UI thread, so mBannerContainer and mAdRoot are set only
        // once this block has run.
        CommonUtil.runOnUiThread(() -> {
            try {
                mBannerContainer = new RelativeLayout(SDK.currentActivity);
                // Landscape fills the screen width, while portrait uses a fixed 360dp-wide strip.
                int width = ScreenUtil.isLandscape(SDK.currentActivity) ? ViewGroup.LayoutParams.MATCH_PARENT : CommonUtil.dp2Pixel(SDK.currentActivity, 360);
                int gravity = Gravity.CENTER_HORIZONTAL;
                // Portrait anchors the banner at the bottom, otherwise at the top; the same choice
                // is applied to the container's child gravity and to its placement in the content
                // frame.
                gravity |= ScreenUtil.isPortrait(SDK.currentActivity) ? Gravity.BOTTOM : Gravity.TOP;
                FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBannerContainer.setGravity(gravity);
                bannerLayout.gravity = gravity;
                // addContentView layers the container on top of the existing content instead of
                // replacing it.
                SDK.currentActivity.addContentView(mBannerContainer, bannerLayout);

                mAdRoot = new RelativeLayout(SDK.currentActivity);
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        CommonUtil.dp2Pixel(SDK.currentActivity, 108));
                bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mBannerContainer.addView(mAdRoot, bannerParams);
            } catch (Exception e) {
                Logger.error("BannerUtil err:" + e.getMessage());
            }
        });
    }

    public static BannerUtil getInstance() {
        if (null == sInstance) {
            sInstance = new BannerUtil();
        }
        return sInstance;
    }

    private void showBannerInner() {
        try {
            // Without a value in AdConfig.a().l nothing is requested.
            if (TextUtils.isEmpty(AdConfig.a().l)) {
                return;
            }
            // The subtraction only makes sense if the saved close time is on the same
            // elapsedRealtime clock; for example, a close saved at 100000 ms and a request at
            // 130000 ms gives 30000 < 60000, so the request is dropped when AdConfig.a().d is set.
            long lastBannerClose = PreferenceMgr.getLastBannerClose(SDK.currentActivity);
            // throttle requests within one minute of the user closing a banner
            if (AdConfig.a().d && SystemClock.elapsedRealtime() - lastBannerClose < 60 * 1000) {
                Logger.error("req too often");
                return;
            }
            // The old banner is destroyed first so only one ad lives in mAdRoot; the reference is
            // cleared even if destroy throws.
            if (mVisibleBanner != null) {
                try {
                    mVisibleBanner.destroy();
                } catch (Exception e) {
                    Logger.error("showBanner err:" + e.getMessage());
                }
                mVisibleBanner = null;
            }

            try {
                mAdRoot.removeAllViews();
            } catch (Exception e) {
                Logger.error("showBanner err2:" + e.getMessage());
            }
            // A fresh loader is built for every request, and onCreate is called before load.
            mBannerAd = new MMAdBanner(SDK.currentActivity, AdConfig.a().l);
            final MMAdBanner bannerAd = mBannerAd;
            mBannerAd.onCreate();
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageWidth = 640;
            adConfig.imageHeight = 320;
            adConfig.viewWidth = 600;
            adConfig.viewHeight = 90;
            // The SDK renders into mAdRoot for the current activity, using the requested image and
            // view sizes above.
            adConfig.setBannerContainer(mAdRoot);
            adConfig.setBannerActivity(SDK.currentActivity);
            // Results arrive asynchronously; a load error is only logged and no retry is
            // scheduled.
            mBannerAd.load(adConfig, new MMAdBanner.BannerAdListener() {
                @Override
                public void onBannerAdLoadError(MMAdError mmAdError) {
                    Logger.error("BannerAd:onAdLoadFailed:" +(mmAdError != null?mmAdError.errorMessage:"unknown"));
                }

                @Override
                public void onBannerAdLoaded(List<MMBannerAd> ads) {
                    Logger.error("BannerAd:onBannerAdLoadSuccess");
                    // A result for a loader that destroyBanner or a newer load has replaced is
                    // dropped.
                    if (ads != null && ads.size() > 0 && bannerAd == mBannerAd) {
                        Logger.error("BannerAd:onBannerAdLoaded");
                        // Only the first ad is used, and it is stored before the UI post so
                        // destroyBanner can reach it.
                        mVisibleBanner = ads.get(0);
                        CommonUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVisibleBanner.show(new MMBannerAd.AdBannerActionListener() {
                                    @Override
                                    public void onAdDismissed() {
                                        Logger.error("BannerAd:onAdDismissed");
                                        // Saving the close time makes the one-minute throttle in
                                        // showBannerInner apply to the next request.
                                        PreferenceMgr.saveLastBannerClose(SDK.currentActivity);
                                        if (AdConfig.a().w) {
                                            try {
                                                // The retry calls showBannerInner directly on
                                                // mHandler's main looper rather than going through
                                                // showBanner.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showBannerInner();
                                                    }
                                                }, 60 * 1000);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdShow() {
                                        Logger.error("BannerAd:onAdShow");
                                        // Each callback reports a "Banner" event whose "event" key
                                        // names the callback.
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("event", "onAdShow");
                                        SDK.onEvent(SDK.currentActivity, "Banner", params);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Logger.error("BannerAd:onAdClicked");
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("event", "onAdClicked");
                                        SDK.onEvent(SDK.currentActivity, "Banner", params);
                                    }

                                    @Override
                                    public void onAdRenderFail(int code, String message) {
                                        Logger.error("BannerAd:onAdRenderFail:" + code + "," + message);
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("event", "onAdRenderFail");
                                        // Render failures also carry the SDK's code and message.
                                        params.put("code", code);
                                        params.put("msg", message);
                                        SDK.onEvent(SDK.currentActivity, "Banner", params);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while setting up the load is swallowed, leaving no banner shown.
            e.printStackTrace();
        }
    }

    public void destroyBanner() {
        // Pending delayed shows and retries are dropped, so a hidden banner stays hidden.
        try {
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        // Teardown runs on the UI thread because it removes views from mAdRoot.
        CommonUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVisibleBanner != null) {
                    try {
                        mVisibleBanner.destroy();
                    } catch (Exception e) {
                    }
                    mVisibleBanner = null;
                }
                try {
                    mAdRoot.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mBannerAd = null;
            }
        });
    }

    public void setVisibility(boolean visible) {
        Logger.error("Banner:setVisibility:" + visible);
        // Showing is delayed by 3000 ms and happens only when AdConfig.a().w is set; hiding
        // destroys the banner immediately.
        if (visible) {
            if (AdConfig.a().w) {
                try {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Goes through the singleton, so it acts on the same views as this
                            // instance.
                            BannerUtil.getInstance().showBanner();
                        }
                    }, 3000);
                } catch (Exception e) {
                    Logger.error("Banner:setVisibility:err " + e.getMessage());
                }
            }
        } else {
            getInstance().destroyBanner();
        }
    }

    public void showBanner() {
        // Posted to the UI thread because showBannerInner removes and adds views.
        CommonUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerInner();
            }
        });
    }
}
