package app.crypto;

import F1.D_2;

import c2.r0_2;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

/**
 * Computes and verifies MACs over all keys in a primitive set. Output tags start with the primary
 * key's identifier.
 */
public final class MacWrapper implements Q1.j_2
{
	public final C0.m_2 primitiveSet;
	public final D_2 monitor;
	public final D_2 tagMonitor;

	/**
	 * Both monitors always end up as X1.o_2.a. The monitoring client lookup runs only for a
	 * non-empty set, and its result is not stored.
	 */
	public MacWrapper(C0.m_2 primitiveSet)
	{
		this.primitiveSet = primitiveSet;
		boolean empty = ((a2.a_2)primitiveSet.s).a.isEmpty();
		D_2 defaultMonitor = X1.o_2.a;
		if(!empty) {
            X1.e_2 monitoringClient = (X1.e_2) X1.f_2.b.a.get();
            X1.e_2 monitoringClient2 = monitoringClient != null
                    ? monitoringClient
                    : X1.f_2.c;
            X1.o_2.a(primitiveSet);
            monitoringClient2.getClass();
        }
        monitor = defaultMonitor;
        tagMonitor = defaultMonitor;
	}

	@Override
	public final void a(byte[] mac, byte[] data) throws GeneralSecurityException
	{
		// A tag needs at least six bytes: five prefix bytes plus one MAC byte. A 5-byte tag is
		// rejected.
		if (mac.length <= 5)
		{
			this.tagMonitor.getClass();
			throw new GeneralSecurityException("tag too short");
		}

		// The first five bytes are the key's output prefix.
		byte[] prefix = Arrays.copyOf(mac, 5);
		byte[] crypto = Arrays.copyOfRange(mac, 5, mac.length);

		// Keys whose prefix matches are tried first. A failure is logged and the next matching key
		// is tried.
		for (Q1.k_2 primitive : (List<Q1.k_2>) this.primitiveSet.I(prefix))
		{
			// LEGACY keys verify over data with legacySuffix appended, matching how b() computes
			// them.
			byte[] rawData = primitive.e.equals(r0_2.LEGACY) ? w1.a_2.h(data,MacKeyManager.legacySuffix) : data;
			try
			{
				((Q1.j_2)primitive.b).a(crypto, rawData);
				this.tagMonitor.getClass();
				return;
			}
			catch (GeneralSecurityException e) { MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: "+e); }
		}

		// If no prefixed key verifies, keys without a prefix check the whole tag. Their failures
		// are silent.
		for (Q1.k_2 primitive : (List<Q1.k_2>) this.primitiveSet.I(Q1.b_2.a))
		{
			try
			{
				((Q1.j_2)primitive.b).a(mac, data);
				this.tagMonitor.getClass();
				return;
			}
			catch (GeneralSecurityException e) {}
		}

		this.tagMonitor.getClass();
		throw new GeneralSecurityException("invalid MAC");
	}

	@Override
	public final byte[] b(byte[] data) throws GeneralSecurityException
	{
		D_2 monitorHandle;
		// The primary key's output type decides the legacySuffix append, so compute and verify
		// agree.
		byte[] rawData = (((Q1.k_2)this.primitiveSet.r).e).equals(r0_2.LEGACY) ? w1.a_2.h(data,MacKeyManager.legacySuffix) : data;

		C0.m_2 mac = primitiveSet;


        monitorHandle = monitor;
        try
		{
			byte[] keyId = ((Q1.k_2)mac.r).c;
			keyId = keyId == null ? null : Arrays.copyOf(keyId,keyId.length);

			byte[] computedMac = ((Q1.j_2)((Q1.k_2)mac.r).b).b(rawData);
			// Result is the primary key's identifier followed by the raw MAC.
			byte[] outputData = w1.a_2.h(keyId,computedMac);
			int outputPrefixSize = ((Q1.k_2)mac.r).f;

            monitorHandle.getClass();
            return outputData;
        }
		catch (GeneralSecurityException exception)
		{
			monitorHandle.getClass();
			throw exception;
		}

	}



}
