// Stand-in for CrashlyticsCore (part of Crashlytics, a Fabric kit) because it is not served here
// and its crash-report service cannot be reached. It only holds whether reporting is disabled.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
