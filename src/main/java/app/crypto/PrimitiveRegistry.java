package app.crypto;

import c2.s0;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import app.worker.r_2;

public abstract class PrimitiveRegistry
{
	/**
	 * Registration runs at class load. A GeneralSecurityException here becomes
	 * ExceptionInInitializerError, and the class is unusable afterwards.
	 */
	static
	{
		Class primitiveClass = Q1.j_2.class;
		R1.f_2[] arrayOfFactories = { new R1.f_2(primitiveClass, 11) };
		HashMap hashMap = new HashMap();
		// Rejects a second factory for the same primitive; the built map itself is not kept.
		if(hashMap.containsKey(arrayOfFactories[0].a))
		{
			throw new IllegalArgumentException(r_2.a(new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive "), arrayOfFactories[0].a));
		}
		Class primitive = arrayOfFactories[0].a;
		hashMap.put(primitive,arrayOfFactories[0]);
		Class primitivex = arrayOfFactories[0].a;
		Collections.unmodifiableMap(hashMap);
		int j = s0.CONFIG_NAME_FIELD_NUMBER;
		try
		{
			registerAll();
		}
		catch(GeneralSecurityException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Registers the MAC manager, then the HMAC parser and serializer objects with both pools.
	 */
	public static void registerAll() throws GeneralSecurityException
	{
		Q1.n_2.h(MacKeyManager.INSTANCE);
		Q1.n_2.h(Y1.i_2.a);
		Q1.n_2.f(new Y1.c_2(), true);
		X1.h_2 keysetManagerPool = X1.h_2.b;
		keysetManagerPool.e(MacKeyTemplates.macKeyType);
		keysetManagerPool.d(MacKeyTemplates.macKeyTypeInfo);
		keysetManagerPool.c(MacKeyTemplates.macKeyManagerType);
		keysetManagerPool.b(MacKeyTemplates.macKeyTemplate);
		X1.g_2 keyTypeManagerPool = X1.g_2.b;
		keyTypeManagerPool.b(Y1.c_2.f);

        // When U1.a_2.a() is true, the second registration block below is skipped.
        if(U1.a_2.a()) return;
		Q1.n_2.f(new Y1.c_2(c2.b_2.class,new R1.f_2[]{ new R1.f_2(Q1.j_2.class,10) }),true);
		keysetManagerPool.e(Y1.f_2.a);
		keysetManagerPool.d(Y1.f_2.b);
		keysetManagerPool.c(Y1.f_2.c);
		keysetManagerPool.b(Y1.f_2.d);
		keyTypeManagerPool.b(Y1.c_2.e);
	}
}
