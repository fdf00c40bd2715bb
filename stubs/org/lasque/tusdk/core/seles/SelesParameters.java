/*
 * Stand-in for part of the TuSDK camera/filter SDK (org.lasque.tusdk, not served by any
 * registry), written from the app's callers in net.dortatra.sz.encoder.LiveVideoCamera.
 */
package org.lasque.tusdk.core.seles;

import java.util.LinkedHashMap;
import java.util.Map;

/** The adjustable arguments of a filter, by key. */
public class SelesParameters {

    private final Map<String, FilterArg> args = new LinkedHashMap<String, FilterArg>();

    /** Adds an argument with its starting value (0..1). */
    public FilterArg appendFloatArg(String key, float value) {
        FilterArg arg = new FilterArg();
        arg.setPrecentValue(value);
        args.put(key, arg);
        return arg;
    }

    /** null when the filter has no such argument */
    public FilterArg getFilterArg(String key) {
        return args.get(key);
    }

    /** One argument, as a fraction 0..1 of its range. */
    public static class FilterArg {

        private float precentValue;

        public void setPrecentValue(float value) {
            precentValue = Math.max(0f, Math.min(1f, value));
        }

        public float getPrecentValue() {
            return precentValue;
        }
    }
}
