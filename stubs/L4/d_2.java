package L4;

import kotlinx.coroutines.Dispatchers;

/** Replacement for kotlinx.coroutines' R8-renamed IO scheduler: r holds Dispatchers.IO. */
public final class d_2 extends e_2
{
	public static final d_2 r = new d_2();

	private d_2()
	{
		super(Dispatchers.getIO());
	}
}
