// Replacement for the R8 name of Kotlin's Intrinsics: l = throwUninitializedPropertyAccessException.
package x4;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    public static void l(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
