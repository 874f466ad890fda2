package analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.HashMap;

/**
 * Runnable whose work depends on type; every branch except 2 reports success through completion.b
 * and any Exception through completion.a.
 */
public final class AnalyticsOperation
implements Runnable {
    // Selects which of the merged operations this instance performs.
    public final int type;
    public final I1.i_2 completion;

    public AnalyticsOperation(int type, I1.i_2 completion) {
        this.type = type;
        this.completion = completion;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                I1.i_2 completion = this.completion;
                try {
                    // If b itself throws, the same completion also receives that exception through
                    // a.
                    completion.b(new HashMap<>());
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            case 1: {
                I1.i_2 completion = this.completion;
                try {
                    completion.b(null);
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            case 2: {
                // No try here, so exceptions from the registry call propagate out of run instead
                // of reaching completion.
                FlutterFirebasePluginRegistry.a(this.completion);
                return;
            }
            case 3: {
                I1.i_2 completion = this.completion;
                try {
                    completion.b(null);
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            // Type 4 deletes unsent reports, while the default branch sends them, so any type
            // outside 0 to 4 sends.
            case 4: {
                I1.i_2 completion = this.completion;
                try {
                    FirebaseCrashlytics.getInstance().deleteUnsentReports();
                    completion.b(null);
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            default: {
                I1.i_2 completion = this.completion;
                try {
                    FirebaseCrashlytics.getInstance().sendUnsentReports();
                    completion.b(null);
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
        }
    }
}
