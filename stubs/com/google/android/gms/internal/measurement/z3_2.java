// Replacement for measurement's zzdv, whose operation queue is private: runs each operation against
// the real AppMeasurementSdk.
package com.google.android.gms.internal.measurement;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class z3_2 {
    public final AppMeasurementSdk sdk;

    public z3_2(AppMeasurementSdk sdk) {
        this.sdk = sdk;
    }

    public void a(Runnable operation) {
        operation.run();
    }
}
