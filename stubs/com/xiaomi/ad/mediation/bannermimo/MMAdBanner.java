/*
 * Stand-in for the ad network's SDK: a banner loader that answers on the main looper, as a network
 * would, with one banner for its ad unit, or an error when the config names no container.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String adUnitId;

    public MMAdBanner(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.getBannerContainer() == null) {
                listener.onBannerAdLoadError(new MMAdError("no banner container"));
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(adUnitId, config)));
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }
}
