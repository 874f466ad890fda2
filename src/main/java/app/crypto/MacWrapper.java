/*
 * Implements Mac over a whole keyset. computeMac always uses the primary entry and puts its
 * identifier in front of the raw tag. verifyMac first tries the entries whose identifier matches
 * the tag's prefix, then falls back to raw entries checked against the whole tag. For LEGACY-type
 * entries both sides append MacKeyManager.legacySuffix to the data, so a computed tag verifies.
 * The two monitor fields are only ever touched through getClass().
 */
package app.crypto;

import com.google.crypto.tink.monitoring.MonitoringClient.Logger;

import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

public final class MacWrapper implements com.google.crypto.tink.Mac
{
	/**
	 * The keyset used by both computeMac and verifyMac. It is never reassigned after construction.
	 */
	public final com.google.crypto.tink.PrimitiveSet primitiveSet;
	public final Logger monitor;
	public final Logger tagMonitor;

	/**
	 * Both monitors always end up as MonitoringUtil.DO_NOTHING_LOGGER. The monitoring client
	 * lookup runs only for a non-empty set, and its result is not stored.
	 */
	public MacWrapper(com.google.crypto.tink.PrimitiveSet primitiveSet)
	{
		this.primitiveSet = primitiveSet;
		// Emptiness is judged by the set's annotations map, not by how many keys it holds.
		boolean empty = primitiveSet.getAnnotations().toMap().isEmpty();
		Logger defaultMonitor = com.google.crypto.tink.internal.MonitoringUtil.DO_NOTHING_LOGGER;
		if(!empty) {
            com.google.crypto.tink.monitoring.MonitoringClient monitoringClient = com.google.crypto.tink.internal.MutableMonitoringRegistry.globalInstance().getMonitoringClient();
            com.google.crypto.tink.monitoring.MonitoringClient client = monitoringClient != null
                    ? monitoringClient
                    : new com.google.crypto.tink.internal.MutableMonitoringRegistry().getMonitoringClient();
            com.google.crypto.tink.internal.MonitoringUtil.getMonitoringKeysetInfo(primitiveSet);
            client.getClass();
        }
        monitor = defaultMonitor;
        tagMonitor = defaultMonitor;
	}

	@Override
	public final void verifyMac(byte[] mac, byte[] data) throws GeneralSecurityException
	{
		// A tag of five bytes or fewer is rejected before any key is tried, including raw keys.
		// For example, length 5 fails here, while length 6 leaves a one-byte rawMac.
		if (mac.length <= com.google.crypto.tink.CryptoFormat.NON_RAW_PREFIX_SIZE)
		{
			this.tagMonitor.getClass();
			throw new GeneralSecurityException("tag too short");
		}

		// The first five bytes are the key's output prefix.
		byte[] prefix = Arrays.copyOf(mac, com.google.crypto.tink.CryptoFormat.NON_RAW_PREFIX_SIZE);
		byte[] rawMac = Arrays.copyOfRange(mac, com.google.crypto.tink.CryptoFormat.NON_RAW_PREFIX_SIZE, mac.length);

		// getPrimitive(prefix) yields the entries whose identifier equals these bytes. The first
		// entry that verifies ends the call. A failure is only logged, so the next entry can be
		// tried.
		for (com.google.crypto.tink.PrimitiveSet.Entry primitive : (List<com.google.crypto.tink.PrimitiveSet.Entry>) this.primitiveSet.getPrimitive(prefix))
		{
			// LEGACY keys verify over data with legacySuffix appended, matching how computeMac computes
			// them.
			byte[] rawData = primitive.getOutputPrefixType().equals(OutputPrefixType.LEGACY) ? com.google.crypto.tink.subtle.Bytes.concat(data,MacKeyManager.legacySuffix) : data;
			try
			{
				((com.google.crypto.tink.Mac)primitive.getPrimitive()).verifyMac(rawMac, rawData);
				this.tagMonitor.getClass();
				return;
			}
			catch (GeneralSecurityException e) { MacKeyManager.logger.info("tag prefix matches a key, but cannot verify: "+e); }
		}

		// Fallback for RAW entries, whose tags carry no prefix. The whole mac is checked against
		// the unmodified data, without legacySuffix, and failures are silently swallowed.
		for (com.google.crypto.tink.PrimitiveSet.Entry primitive : (List<com.google.crypto.tink.PrimitiveSet.Entry>) this.primitiveSet.getPrimitive(com.google.crypto.tink.CryptoFormat.RAW_PREFIX))
		{
			try
			{
				((com.google.crypto.tink.Mac)primitive.getPrimitive()).verifyMac(mac, data);
				this.tagMonitor.getClass();
				return;
			}
			catch (GeneralSecurityException e) {}
		}

		this.tagMonitor.getClass();
		// Reached only when no prefixed entry and no raw entry accepted the tag.
		throw new GeneralSecurityException("invalid MAC");
	}

	@Override
	public final byte[] computeMac(byte[] data) throws GeneralSecurityException
	{
		// The primary's output type alone decides whether legacySuffix is appended before the tag
		// is computed.
		byte[] rawData = this.primitiveSet.getPrimary().getOutputPrefixType().equals(OutputPrefixType.LEGACY) ? com.google.crypto.tink.subtle.Bytes.concat(data,MacKeyManager.legacySuffix) : data;

        try
		{
			byte[] keyId = primitiveSet.getPrimary().getIdentifier();
			keyId = keyId == null ? null : Arrays.copyOf(keyId,keyId.length);

			byte[] computedMac = ((com.google.crypto.tink.Mac)primitiveSet.getPrimary().getPrimitive()).computeMac(rawData);
			// Output is the identifier followed by the tag. For example, a five-byte identifier
			// and a 32-byte tag give 37 bytes, which verifyMac splits back at NON_RAW_PREFIX_SIZE.
			byte[] outputData = com.google.crypto.tink.subtle.Bytes.concat(keyId,computedMac);

            monitor.getClass();
            return outputData;
        }
		catch (GeneralSecurityException exception)
		{
			monitor.getClass();
			// A failure from the primary's Mac is rethrown unchanged.
			throw exception;
		}

	}



}
