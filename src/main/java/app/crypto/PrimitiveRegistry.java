package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class PrimitiveRegistry
{
	/**
	 * Registration runs at class load. A GeneralSecurityException here becomes
	 * ExceptionInInitializerError, and the class is unusable afterwards.
	 */
	static
	{
		R1.f_2[] arrayOfFactories = { new R1.f_2(com.google.crypto.tink.Mac.class, 11) };
		HashMap hashMap = new HashMap();
		// Rejects a second factory for the same primitive; the built map itself is not kept.
		if(hashMap.containsKey(arrayOfFactories[0].a))
		{
			throw new IllegalArgumentException("KeyTypeManager constructed with duplicate factories for primitive " + arrayOfFactories[0].a.getCanonicalName());
		}
		hashMap.put(arrayOfFactories[0].a,arrayOfFactories[0]);
		Collections.unmodifiableMap(hashMap);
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
	 * Registers the MAC manager and the ChunkedMac wrapper, then the HMAC key manager, then (outside FIPS-only mode) AES-CMAC.
	 */
	public static void registerAll() throws GeneralSecurityException
	{
		com.google.crypto.tink.Registry.registerPrimitiveWrapper(MacKeyManager.INSTANCE);
		com.google.crypto.tink.mac.ChunkedMacConfig.register();
		com.google.crypto.tink.mac.HmacKeyManager.register(true);

        // When TinkFips.useOnlyFips() is true, the AES-CMAC registration below is skipped.
        if(com.google.crypto.tink.config.TinkFips.useOnlyFips()) return;
		com.google.crypto.tink.mac.AesCmacKeyManager.register(true);
	}
}
