package analytics;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Type 0 is the getSessionId path, 1 the getAppInstanceId path, and 2 or any other value resets the
 * analytics data; each reports through completion.b or completion.a.
 */
public final class SessionOperation
implements Runnable {
    // Selects which of the merged operations this instance performs.
    public final int type;
    public final I1.i_2 completion;
    public final WorkConstants plugin;

    public SessionOperation(I1.i_2 completion, WorkConstants plugin, int type) {
        this.type = type;
        this.completion = completion;
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                I1.i_2 completion = this.completion;
                WorkConstants plugin = this.plugin;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    // A missing analytics instance ends in throw null, whose NullPointerException
                    // the outer catch sends to completion.a.
                    if (firebaseAnalytics == null) {
                        x4.i_2.l("analytics");
                        throw null;
                    }
                    // Anything thrown while producing the result, including a failed task,
                    // reaches completion.a.
                    completion.b(Tasks.await(firebaseAnalytics.getSessionId()));
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            case 1: {
                I1.i_2 completion = this.completion;
                WorkConstants plugin = this.plugin;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    if (firebaseAnalytics == null) {
                        x4.i_2.l("analytics");
                        throw null;
                    }
                    completion.b(Tasks.await(firebaseAnalytics.getAppInstanceId()));
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
            default: {
                WorkConstants plugin = this.plugin;
                I1.i_2 completion = this.completion;
                try {
                    FirebaseAnalytics firebaseAnalytics = plugin.analytics;
                    if (firebaseAnalytics == null) {
                        x4.i_2.l("analytics");
                        throw null;
                    }
                    firebaseAnalytics.resetAnalyticsData();
                    // Success is reported as null; there is no result value.
                    completion.b(null);
                }
                catch (Exception exception) {
                    completion.a(exception);
                }
                return;
            }
        }
    }

    /**
     * This constructor fixes type 2, which takes the default branch.
     */
    public SessionOperation(WorkConstants plugin, I1.i_2 completion) {
        this.type = 2;
        this.plugin = plugin;
        this.completion = completion;
    }
}
