// Replacement for measurement's package-private reset operation: resets the analytics data through
// the real FirebaseAnalytics.
package com.google.android.gms.internal.measurement;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class n3_2 implements Runnable {
    public final z3_2 measurement;

    public n3_2(z3_2 measurement) {
        this.measurement = measurement;
    }

    @Override
    public void run() {
        FirebaseAnalytics.getInstance(this.measurement.context).resetAnalyticsData();
    }
}
