package k4;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** Replacement for Kotlin's synchronized lazy (SynchronizedLazyImpl, not public): hands on to LazyKt.lazy. */
public final class j_2 implements Lazy
{
	private final Lazy lazy;

	public j_2(Function0 initializer)
	{
		this.lazy = LazyKt.lazy(initializer);
	}

	@Override
	public Object getValue()
	{
		return lazy.getValue();
	}

	@Override
	public boolean isInitialized()
	{
		return lazy.isInitialized();
	}
}
