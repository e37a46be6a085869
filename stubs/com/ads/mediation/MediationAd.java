/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * load takes the best unit that App registered for the config and reports it loaded at once;
 * show puts a placeholder that reads "Ad" and the network into the holder, or, for an
 * interstitial (no holder), reports the impression and the close at once.
 */
public class MediationAd {

    private final String placement;
    private final AdRequestConfig config;
    private AdManager.Unit unit;
    private View view;

    private MediationAd(String placement, AdRequestConfig config) {
        this.placement = placement;
        this.config = config;
    }

    public void load(Context context, AdLoadListener listener) {
        unit = AdManager.findUnit(config);
        if (unit != null && listener != null) {
            listener.onLoaded(unit.network, unit.type, this);
        }
    }

    public boolean isLoaded() {
        return unit != null;
    }

    public void show(ViewGroup holder, AdShowListener listener) {
        if (unit == null) return;
        if (holder != null) {
            TextView label = new TextView(holder.getContext());
            label.setText("Ad · " + unit.network);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 16, 0, 16);
            label.setBackgroundColor(Color.rgb(255, 236, 179));
            label.setTextColor(Color.BLACK);
            label.setTag(this);
            holder.addView(label);
            view = label;
        }
        listener.onImpression(unit.network, unit.type, placement);
        if (holder == null) {
            listener.onClosed(unit.network, unit.type, placement);
        }
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        unit = null;
    }

    public static class Builder {

        private String placement;
        private AdRequestConfig config;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setConfig(AdRequestConfig config) {
            this.config = config;
            return this;
        }

        public MediationAd build() {
            return new MediationAd(placement, config);
        }
    }
}
