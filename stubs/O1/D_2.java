// Replacement for Guava's package-private AggregateFuture: completes with the values of its input
// futures (A) once each has been counted down, or with the first failure handed to s.
package O1;

import com.google.common.collect.ImmutableCollection;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.Futures;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class D_2 extends AbstractFuture {
    public ImmutableCollection A;
    public final AtomicInteger remaining;

    public D_2(ImmutableCollection futures) {
        this.A = futures;
        this.remaining = new AtomicInteger(futures.size());
    }

    public void s(Throwable throwable) {
        setException(throwable);
    }

    public void r(ImmutableCollection futures) {
        if (this.remaining.decrementAndGet() > 0 || this.A == null || isDone()) {
            return;
        }
        ArrayList values = new ArrayList();
        try {
            for (Object future : this.A) {
                values.add(Futures.getDone((Future) future));
            }
            set(values);
        } catch (ExecutionException e) {
            setException(e.getCause());
        }
    }
}
