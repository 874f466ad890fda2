// Replacement for measurement's package-private zzfa: sets data collection enabled through the public
// AppMeasurementSdk.zza(boolean).
package com.google.android.gms.internal.measurement;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class u3_2 implements Runnable {
    public final z3_2 measurement;
    public final boolean enabled;

    public u3_2(z3_2 measurement, boolean enabled) {
        this.measurement = measurement;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        AppMeasurementSdk.getInstance(this.measurement.context).zza(this.enabled);
    }
}
