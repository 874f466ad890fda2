package app.crypto;

import X1.s_2;

import c2.O_2;
import c2.r0_2;

import java.security.GeneralSecurityException;

/**
 * Holds the HMAC key registration objects, built once at class load, and maps the hash and output
 * prefix enums to parameter constants.
 */
public abstract class MacKeyTemplates
{
	public static final X1.j_2 macKeyType;
	public static final X1.i_2 macKeyTypeInfo;
	public static final X1.b_2 macKeyManagerType;
	public static final X1.a_2 macKeyTemplate;

	static
	{
		e2.a_2 typeUrl = s_2.b("type.googleapis.com/google.crypto.tink.HmacKey");
		macKeyType = new X1.j_2(Y1.l_2.class);
		macKeyTypeInfo = new X1.i_2(typeUrl);
		macKeyManagerType = new X1.b_2(Y1.k_2.class);
		B2.c_2 parser = new B2.c_2(15);
		macKeyTemplate = new X1.a_2(typeUrl, parser);
	}

	/**
	 * Maps a hash type by ordinal. Ordinal 0 and any ordinal above 5 throw
	 * GeneralSecurityException.
	 */
	public static Y1.d_2 toHashParams(O_2 hashType) throws GeneralSecurityException
	{
		switch (hashType.ordinal())
		{
			case 1:
			{
				return Y1.d_2.g;
			}
			case 2:
			{
				return Y1.d_2.j;
			}
			case 3:
			{
				return Y1.d_2.i;
			}
			case 4:
			{
				return Y1.d_2.k;
			}
			case 5:
			{
				return Y1.d_2.h;
			}
			default:
			{
				throw new GeneralSecurityException("Unable to parse HashType: "+hashType.a());
			}
		}
	}

	/**
	 * Only ordinals 1 to 4 map to prefix constants. Any other ordinal, including 0, throws.
	 */
	public static Y1.d_2 toOutputPrefixParams(r0_2 outputPrefixType) throws GeneralSecurityException
	{
		switch (outputPrefixType.ordinal())
		{
			case 1:
			{
				return Y1.d_2.l;
			}
			case 2:
			{
				return Y1.d_2.n;
			}
			case 3:
			{
				return Y1.d_2.o;
			}
			case 4:
			{
				return Y1.d_2.m;
			}
			default:
			{
				throw new GeneralSecurityException("Unable to parse OutputPrefixType: "+outputPrefixType.b());
			}
		}
	}
}
