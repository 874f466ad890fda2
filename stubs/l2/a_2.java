// Replacement for Firebase's package-private CustomThreadFactory: the priority (r) and StrictMode
// policy (s) its threads run with.
package l2;

import android.os.StrictMode;

public final class a_2 {
    public final int r;
    public final StrictMode.ThreadPolicy s;

    public a_2(int priority, StrictMode.ThreadPolicy policy) {
        this.r = priority;
        this.s = policy;
    }
}
