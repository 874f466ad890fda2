package work.constraints;

import androidx.work.Logger;

public abstract class BatteryChargingTag {
    public static final String TAG;

    static {
        // Computed once in the static initializer, so every reference reads the same final value.
        TAG = Logger.tagWithPrefix("BatteryChrgTracker");
    }
}
