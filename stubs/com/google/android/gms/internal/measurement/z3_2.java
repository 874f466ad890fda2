// Replacement for measurement's zzdv, the core that FirebaseAnalytics and AppMeasurementSdk share and
// whose operation queue is private: runs each operation against the real ones of the context.
package com.google.android.gms.internal.measurement;

import android.content.Context;

public final class z3_2 {
    public final Context context;

    public z3_2(Context context) {
        this.context = context;
    }

    public void a(Runnable operation) {
        // This runs on the caller's thread; the real core queues it.
        operation.run();
    }
}
