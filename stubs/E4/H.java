package E4;

import kotlinx.coroutines.Dispatchers;

/** Replacement for kotlinx.coroutines' R8-renamed Dispatchers: a holds Dispatchers.Default. */
public final class H
{
	public static final L4.e_2 a = new L4.e_2(Dispatchers.getDefault());
}
