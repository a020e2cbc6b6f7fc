/*
 * Stand-in for the ad network's SDK: one banner, rendered as the ad unit id beside a "Close" button
 * into the config's container.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final String adUnitId;
    private final MMAdConfig config;
    private View view;

    MMBannerAd(String adUnitId, MMAdConfig config) {
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void show(AdBannerActionListener listener) {
        ViewGroup container = config.getBannerContainer();
        if (!container.isAttachedToWindow()) {
            listener.onAdRenderFail(1, "container not attached to a window");
            return;
        }
        LinearLayout banner = new LinearLayout(config.getBannerActivity());
        TextView text = new TextView(banner.getContext());
        text.setText(adUnitId);
        banner.addView(text);
        Button close = new Button(banner.getContext());
        close.setText("Close");
        banner.addView(close);
        banner.setOnClickListener(v -> listener.onAdClicked());
        close.setOnClickListener(v -> {
            destroy();
            listener.onAdDismissed();
        });
        view = banner;
        container.addView(banner, new ViewGroup.LayoutParams(config.viewWidth, config.viewHeight));
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public interface AdBannerActionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdClicked();

        void onAdRenderFail(int code, String message);
    }
}
