/*
 * Stand-in for the ad mediation SDK, which no registry serves. It serves no ads and uses no
 * network: see MediationAd for what it does instead.
 */
package com.ads.mediation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static boolean initialized = false;
    private static List<Unit> units = new ArrayList<>();

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The unit of highest priority whose type and size the config accepts and that has an id, or
     * null when there is none.
     */
    static Unit findUnit(AdRequestConfig config) {
        Unit best = null;
        for (Unit unit : units) {
            if (config.types.contains(unit.type) && unit.size == config.size && unit.ids.length > 0
                    && (best == null || unit.priority > best.priority)) {
                best = unit;
            }
        }
        return best;
    }

    static class Unit {
        final AdNetwork network;
        final AdType type;
        final AdSize size;
        final int priority;
        final String[] ids;

        Unit(AdNetwork network, AdType type, AdSize size, int priority, String[] ids) {
            this.network = network;
            this.type = type;
            this.size = size;
            this.priority = priority;
            this.ids = ids;
        }
    }

    public static class Builder {

        private final List<Unit> units = new ArrayList<>();

        public Builder with(Context context, boolean testMode) {
            return this;
        }

        public Builder addUnits(AdNetwork network, AdType type, AdSize size, int priority, String[] ids) {
            units.add(new Unit(network, type, size, priority, ids));
            return this;
        }

        public Builder setMopubAdUnitId(String id) {
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public void build() {
            AdManager.units = units;
            initialized = true;
        }
    }
}
