// Stand-in for the Google analytics service's HitBuilders (see GoogleAnalytics.java).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public EventBuilder setCategory(String category) {
            // Plain key names here; the real builder uses measurement protocol keys.
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }
}
