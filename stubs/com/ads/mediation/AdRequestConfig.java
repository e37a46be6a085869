/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

import java.util.Arrays;
import java.util.List;

public class AdRequestConfig {

    final List<AdType> types;
    final AdSize size;

    private AdRequestConfig(List<AdType> types, AdSize size) {
        this.types = types;
        this.size = size;
    }

    public static class Builder {

        private AdType[] types = new AdType[0];
        private AdSize size;

        public Builder setTypes(AdType... types) {
            this.types = types;
            return this;
        }

        public Builder setSize(AdSize size) {
            this.size = size;
            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(Arrays.asList(types), size);
        }
    }
}
