/*
 * Converts Tink proto enum values into HmacParameters enums and throws GeneralSecurityException
 * for any value that has no mapping.
 */
package app.crypto;

import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;

import com.google.crypto.tink.mac.HmacParameters;

import java.security.GeneralSecurityException;

/**
 * Maps the hash and output prefix enums to parameter constants.
 */
public abstract class MacKeyTemplates
{
	public static HmacParameters.HashType toHashParams(HashType hashType) throws GeneralSecurityException
	{
		// Dispatches on the enum's ordinal, not its protocol number. Ordinal 0 and any ordinal
		// above 5 fall to default, whose message reports getNumber() instead.
		switch (hashType.ordinal())
		{
			case 1:
			{
				return HmacParameters.HashType.SHA1;
			}
			case 2:
			{
				return HmacParameters.HashType.SHA384;
			}
			case 3:
			{
				return HmacParameters.HashType.SHA256;
			}
			case 4:
			{
				return HmacParameters.HashType.SHA512;
			}
			case 5:
			{
				return HmacParameters.HashType.SHA224;
			}
			default:
			{
				throw new GeneralSecurityException("Unable to parse HashType: "+hashType.getNumber());
			}
		}
	}

	public static HmacParameters.Variant toOutputPrefixParams(OutputPrefixType outputPrefixType) throws GeneralSecurityException
	{
		// Ordinal 2 gives LEGACY, which MacWrapper handles by appending legacySuffix to the data.
		// Ordinal 0 and ordinals above 4 throw.
		switch (outputPrefixType.ordinal())
		{
			case 1:
			{
				return HmacParameters.Variant.TINK;
			}
			case 2:
			{
				return HmacParameters.Variant.LEGACY;
			}
			case 3:
			{
				return HmacParameters.Variant.NO_PREFIX;
			}
			case 4:
			{
				return HmacParameters.Variant.CRUNCHY;
			}
			default:
			{
				throw new GeneralSecurityException("Unable to parse OutputPrefixType: "+outputPrefixType.getNumber());
			}
		}
	}
}
