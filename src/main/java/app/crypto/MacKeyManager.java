package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Wraps a primitive set in MacWrapper after checking every HMAC key's output prefix.
 */
public final class MacKeyManager implements Q1.m_2
{
	public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());
	/**
	 * A single zero byte, appended to data for LEGACY keys on both compute and verify.
	 */
	public static final byte[] legacySuffix = new byte[1];
	public static final MacKeyManager INSTANCE = new MacKeyManager();

	@Override
	public final Class a()
	{
		return Q1.j_2.class;
	}

	@Override
	public final Object b(C0.m_2 mac) throws GeneralSecurityException
	{
		// Any Y1.o_2 key whose prefix differs from its entry's identifier fails the whole wrap.
		// Other key types are not checked.
		for (Object primitives : ((ConcurrentHashMap) mac.q).values())
		{
			for (Q1.k_2 primitive : (List<Q1.k_2>) primitives)
			{
				Q1.b_2 key = primitive.h;
				if(!(key instanceof Y1.o_2)) continue;
				Y1.o_2 macKey = (Y1.o_2) key;
				byte[] primitiveKey = primitive.c;
				e2.a_2 expectedPrefix = e2.a_2.a(primitiveKey==null?null:Arrays.copyOf(primitiveKey,primitiveKey.length));

				e2.a_2 prefix = macKey.b();
				if (!expectedPrefix.equals(prefix))
				{
					throw new GeneralSecurityException("Mac Key with parameters " + macKey.c() + " has wrong output prefix (" + macKey.b() + ") instead of (" + expectedPrefix + ")");
				}
			}
		}
		return new MacWrapper(mac);
	}

	@Override
	public final Class c()
	{
		return Q1.j_2.class;
	}
}
