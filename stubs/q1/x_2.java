// Replacement for the R8 name of Play services' Preconditions: g = checkNotNull.
package q1;

import com.google.android.gms.common.internal.Preconditions;

public final class x_2 {
    public static Object g(Object reference) {
        return Preconditions.checkNotNull(reference);
    }
}
