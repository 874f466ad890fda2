/*
 * Acts as the Tink primitive wrapper for Mac. wrap checks the MacKey entries of a primitive set
 * and then passes the set to MacWrapper, which computes and verifies the tags. MacWrapper also
 * reads the shared legacySuffix and logger. INSTANCE is the object that PrimitiveRegistry
 * registers with Tink's Registry.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public final class MacKeyManager implements com.google.crypto.tink.PrimitiveWrapper
{
	public static final Logger logger = Logger.getLogger(MacKeyManager.class.getName());
	/**
	 * One byte, zero as Java fills new arrays. MacWrapper appends it to the data for LEGACY-type
	 * entries in both computeMac and verifyMac, so the two sides sign the same bytes.
	 */
	public static final byte[] legacySuffix = new byte[1];
	public static final MacKeyManager INSTANCE = new MacKeyManager();

	@Override
	public final Class getPrimitiveClass()
	{
		return com.google.crypto.tink.Mac.class;
	}

	@Override
	public final Object wrap(com.google.crypto.tink.PrimitiveSet primitiveSet) throws GeneralSecurityException
	{
		// Any MacKey whose prefix differs from its entry's identifier fails the whole wrap.
		// Other key types are not checked.
		for (Object primitives : primitiveSet.getAll())
		{
			for (com.google.crypto.tink.PrimitiveSet.Entry primitive : (List<com.google.crypto.tink.PrimitiveSet.Entry>) primitives)
			{
				com.google.crypto.tink.Key key = primitive.getKey();
				if(!(key instanceof com.google.crypto.tink.mac.MacKey)) continue;
				com.google.crypto.tink.mac.MacKey macKey = (com.google.crypto.tink.mac.MacKey) key;
				byte[] identifier = primitive.getIdentifier();
				// The identifier is copied with Arrays.copyOf before it is wrapped, so the
				// comparison works on a snapshot of the entry's bytes.
				com.google.crypto.tink.util.Bytes expectedPrefix = com.google.crypto.tink.util.Bytes.copyFrom(identifier==null?null:Arrays.copyOf(identifier,identifier.length));

				com.google.crypto.tink.util.Bytes prefix = macKey.getOutputPrefix();
				if (!expectedPrefix.equals(prefix))
				{
					throw new GeneralSecurityException("Mac Key with parameters " + macKey.getParameters() + " has wrong output prefix (" + macKey.getOutputPrefix() + ") instead of (" + expectedPrefix + ")");
				}
			}
		}
		// Reached only when every MacKey entry passed. The set is passed on as it is.
		return new MacWrapper(primitiveSet);
	}

	@Override
	public final Class getInputPrimitiveClass()
	{
		return com.google.crypto.tink.Mac.class;
	}
}
