package work.constraints;

import t0.v_2;

public abstract class BatteryNotLowTag {
    public static final String TAG;

    static {
        // Computed once in the static initializer, so every reference reads the same final value.
        String tag = v_2.f("BatteryNotLowTracker");
        TAG = tag;
    }
}
