// Replacement for Firebase components' package-private OptionalProvider: the handler waiting for a
// provider (a) and the provider once set (b; the empty sentinel d until then).
package k2;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class n_2 {
    public static final Provider d = () -> null;
    public Deferred.DeferredHandler a;
    public Provider b = d;

    public n_2(Deferred.DeferredHandler handler) {
        this.a = handler;
    }
}
