// Replacement for the R8 name of Guava's Futures: b = getDone.
package O1;

import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class N_2 {
    public static Object b(Future future) throws ExecutionException {
        return Futures.getDone(future);
    }
}
