// Replacement for WorkManager's Processor, whose lock (k) and outer execution listeners (j) are
// private.
package u0;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    public final Object k = new Object();
    public final List j = new ArrayList();
}
