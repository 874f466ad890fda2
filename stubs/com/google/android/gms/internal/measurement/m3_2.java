// Replacement for measurement's package-private collection-enabled operation: hands the flag on to
// the real FirebaseAnalytics.
package com.google.android.gms.internal.measurement;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class m3_2 implements Runnable {
    public final z3_2 measurement;
    public final Boolean enabled;

    public m3_2(z3_2 measurement, Boolean enabled) {
        this.measurement = measurement;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        FirebaseAnalytics.getInstance(this.measurement.context).setAnalyticsCollectionEnabled(this.enabled);
    }
}
