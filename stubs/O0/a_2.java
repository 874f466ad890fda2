// Stand-in for two merged lambdas: kind 6 is connectivity_plus's sendCurrentStatusWithDelay (sends the
// connection types of the active network to the receiver's event sink); kind 9 is Crashlytics'
// UserMetadata.serializeUserDataIfNeeded (hands a changed user id on to FirebaseCrashlytics).
package O0;

import android.net.ConnectivityManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicMarkableReference;

public final class a_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public a_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.kind == 9) {
            AtomicMarkableReference userId = ((h.q0_2) this.owner).w;
            String id;
            synchronized (userId) {
                if (!userId.isMarked()) {
                    return;
                }
                id = (String) userId.getReference();
                userId.set(id, false);
            }
            FirebaseCrashlytics.getInstance().setUserId(id);
            return;
        }
        n3.a_2 receiver = (n3.a_2) this.owner;
        ConnectivityManager connectivityManager = (ConnectivityManager) receiver.p.q;
        receiver.q.success(W.t_2.x(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
    }
}
