// Replacement for Firebase's AnalyticsConnectorImpl, whose instance (c) and AppMeasurementSdk are
// private: a.a hands measurement operations to the real AppMeasurementSdk of the context.
package h2;

import android.content.Context;

import com.google.android.gms.internal.measurement.z3_2;

public final class b_2 {
    public static volatile b_2 c;
    public final Sdk a;

    public b_2(Context context) {
        this.a = new Sdk(new z3_2(context));
    }

    public static final class Sdk {
        public final z3_2 a;

        public Sdk(z3_2 measurement) {
            this.a = measurement;
        }
    }
}
