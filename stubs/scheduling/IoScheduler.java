package scheduling;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Replacement for kotlinx.coroutines' internal IO scheduler (DefaultIoScheduler): Dispatchers.IO. */
public final class IoScheduler
{
	public static final CoroutineDispatcher INSTANCE = Dispatchers.getIO();
	public static final CoroutineDispatcher instance = INSTANCE;
}
