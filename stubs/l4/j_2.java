// Replacement for the R8 name of Kotlin's CollectionsKt: G = listOf.
package l4;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    public static List G(Object... elements) {
        return CollectionsKt.listOf(elements);
    }
}
