// Replacement for Firebase's AnalyticsConnectorImpl, whose instance (c) and AppMeasurementSdk are
// private: a.a hands measurement operations to the real AppMeasurementSdk.
package h2;

import com.google.android.gms.internal.measurement.z3_2;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class b_2 {
    public static volatile b_2 c;
    public final Sdk a;

    public b_2(AppMeasurementSdk sdk) {
        this.a = new Sdk(new z3_2(sdk));
    }

    public static final class Sdk {
        public final z3_2 a;

        public Sdk(z3_2 measurement) {
            this.a = measurement;
        }
    }
}
