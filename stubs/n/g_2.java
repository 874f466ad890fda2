// Replacement for androidx's AbstractResolvableFuture under the names the code uses, whose set/setException are
// protected: a = addListener, j = set, k = setException.
package n;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Executor;

public class g_2 extends AbstractResolvableFuture {
    public void a(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }

    public boolean j(Object value) {
        return set(value);
    }

    public boolean k(Throwable throwable) {
        return setException(throwable);
    }
}
