// Replacement for FirebaseAnalytics' package-private session id (kind 1) and app instance id (kind 0)
// callables: each waits for the real FirebaseAnalytics' answer.
package g2;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public final class d_2 implements Callable {
    public final analytics.FirebaseAnalytics analytics;
    public final int kind;

    public d_2(analytics.FirebaseAnalytics analytics, int kind) {
        this.analytics = analytics;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        if (this.kind == 1) {
            return Tasks.await(this.analytics.analytics.getSessionId());
        }
        return Tasks.await(this.analytics.analytics.getAppInstanceId());
    }
}
