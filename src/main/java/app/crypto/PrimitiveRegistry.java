package app.crypto;

import com.google.crypto.tink.proto.RegistryConfig;

import java.security.GeneralSecurityException;

public abstract class PrimitiveRegistry
{
	/**
	 * Registration runs at class load. A GeneralSecurityException here becomes
	 * ExceptionInInitializerError, and the class is unusable afterwards.
	 */
	static
	{
		int j = RegistryConfig.CONFIG_NAME_FIELD_NUMBER;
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
	 * Registers the MAC manager, then the HMAC key manager, then (outside FIPS-only mode) AES-CMAC.
	 */
	public static void registerAll() throws GeneralSecurityException
	{
		com.google.crypto.tink.Registry.registerPrimitiveWrapper(MacKeyManager.INSTANCE);
		com.google.crypto.tink.mac.HmacKeyManager.register(true);

        // When TinkFips.useOnlyFips() is true, the AES-CMAC registration below is skipped.
        if(com.google.crypto.tink.config.TinkFips.useOnlyFips()) return;
		com.google.crypto.tink.mac.AesCmacKeyManager.register(true);
	}
}
