package analytics;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.HashMap;

/**
 * Runnable whose work depends on type; every branch except 2 reports success through completion.setResult
 * and any Exception through completion.setException.
 */
public final class AnalyticsOperation
implements Runnable {
    // Selects which of the merged operations this instance performs.
    public final int type;
    public final TaskCompletionSource completion;

    public AnalyticsOperation(int type, TaskCompletionSource completion) {
        this.type = type;
        this.completion = completion;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                TaskCompletionSource completion = this.completion;
                try {
                    // If setResult itself throws, the same completion also receives that exception through
                    // setException.
                    completion.setResult(new HashMap<>());
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
            case 1: {
                TaskCompletionSource completion = this.completion;
                try {
                    completion.setResult(null);
                }
                catch (Exception exception) {
                    completion.setException(exception);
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
                TaskCompletionSource completion = this.completion;
                try {
                    completion.setResult(null);
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
            // Type 4 deletes unsent reports, while the default branch sends them, so any type
            // outside 0 to 4 sends.
            case 4: {
                TaskCompletionSource completion = this.completion;
                try {
                    FirebaseCrashlytics.getInstance().deleteUnsentReports();
                    completion.setResult(null);
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
            default: {
                TaskCompletionSource completion = this.completion;
                try {
                    FirebaseCrashlytics.getInstance().sendUnsentReports();
                    completion.setResult(null);
                }
                catch (Exception exception) {
                    completion.setException(exception);
                }
                return;
            }
        }
    }
}
