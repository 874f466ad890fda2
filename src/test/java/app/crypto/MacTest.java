package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.Mac;
import com.google.crypto.tink.mac.ChunkedMac;
import com.google.crypto.tink.mac.ChunkedMacComputation;
import com.google.crypto.tink.mac.ChunkedMacVerification;
import com.google.crypto.tink.mac.HmacKey;
import com.google.crypto.tink.mac.HmacParameters;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.OutputPrefixType;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.spec.SecretKeySpec;
import org.junit.BeforeClass;
import org.junit.Test;

public class MacTest {
    private static final byte[] DATA = "some data".getBytes(StandardCharsets.UTF_8);

    @BeforeClass
    public static void register() throws Exception {
        // Registration has to happen before any keyset builds a primitive.
        PrimitiveRegistry.registerAll();
    }

    private static Mac mac(String template) throws GeneralSecurityException {
        return KeysetHandle.generateNew(KeyTemplates.get(template)).getPrimitive(Mac.class);
    }

    private static void assertRefused(Mac mac, byte[] tag, byte[] data) {
        try {
            mac.verifyMac(tag, data);
            fail("verified");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void computesAndVerifiesThroughTheWrapper() throws Exception {
        Mac mac = mac("HMAC_SHA256_128BITTAG");
        assertTrue(mac instanceof MacWrapper);
        byte[] tag = mac.computeMac(DATA);
        // The TINK prefix is 1 version byte plus a 4-byte key id, so 5 + 16 = 21.
        assertEquals(5 + 16, tag.length);
        mac.verifyMac(tag, DATA);

        byte[] tampered = tag.clone();
        tampered[tag.length - 1] ^= 1;
        assertRefused(mac, tampered, DATA);
        // The prefix alone, with no tag bytes, must be refused.
        assertRefused(mac, Arrays.copyOf(tag, 5), DATA);
        assertRefused(mac, tag, "other data".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void chunkedMacOverTwoChunksVerifiesWithTheSameKeyset() throws Exception {
        ChunkedMac chunkedMac = KeysetHandle.generateNew(KeyTemplates.get("HMAC_SHA256_128BITTAG")).getPrimitive(ChunkedMac.class);
        ChunkedMacComputation computation = chunkedMac.createComputation();
        computation.update(ByteBuffer.wrap(DATA, 0, 4));
        // The data is fed split at byte 4, yet it verifies against the whole data in one chunk.
        computation.update(ByteBuffer.wrap(DATA, 4, DATA.length - 4));
        byte[] tag = computation.computeMac();
        ChunkedMacVerification verification = chunkedMac.createVerification(tag);
        verification.update(ByteBuffer.wrap(DATA));
        verification.verifyMac();

        // Flipping one bit of the final byte must break the verification.
        tag[tag.length - 1] ^= 1;
        ChunkedMacVerification tampered = chunkedMac.createVerification(tag);
        tampered.update(ByteBuffer.wrap(DATA));
        try {
            tampered.verifyMac();
            fail("verified");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void legacyKeysMacTheDataWithASuffixAndRawKeysTheWholeTag() throws Exception {
        KeysetHandle legacyHandle = KeysetHandle.newBuilder()
                .addEntry(KeysetHandle.generateEntryFromParameters(HmacParameters.builder().setKeySizeBytes(32)
                        .setTagSizeBytes(16).setHashType(HmacParameters.HashType.SHA256)
                        .setVariant(HmacParameters.Variant.LEGACY).build()).withRandomId().makePrimary())
                .build();
        Mac legacyMac = legacyHandle.getPrimitive(Mac.class);
        byte[] tag = legacyMac.computeMac(DATA);
        legacyMac.verifyMac(tag, DATA);
        assertRefused(legacyMac, tag, "other".getBytes(StandardCharsets.UTF_8));
        // the MAC is taken over the data with one zero byte appended
        byte[] key = ((HmacKey) legacyHandle.getAt(0).getKey()).getKeyBytes().toByteArray(InsecureSecretKeyAccess.get());
        javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(key, "HmacSHA256"));
        // The legacy tag is the 5-byte prefix followed by the first 16 bytes of HMAC-SHA256 over
        // the data plus one zero byte.
        assertArrayEquals(Arrays.copyOf(hmac.doFinal(Arrays.copyOf(DATA, DATA.length + 1)), 16),
                Arrays.copyOfRange(tag, 5, tag.length));

        Mac raw = mac("HMAC_SHA256_128BITTAG_RAW");
        byte[] rawTag = raw.computeMac(DATA);
        // RAW keys add no prefix, so the tag is only the 16 MAC bytes.
        assertEquals(16, rawTag.length);
        raw.verifyMac(rawTag, DATA);
        assertRefused(raw, rawTag, "other".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void enumMappingsAndTheirRefusals() throws Exception {
        // Each hash type maps to the parameter value of the same name.
        assertArrayEquals(new Object[] {HmacParameters.HashType.SHA1, HmacParameters.HashType.SHA384,
                        HmacParameters.HashType.SHA256, HmacParameters.HashType.SHA512, HmacParameters.HashType.SHA224},
                new Object[] {MacKeyTemplates.toHashParams(HashType.SHA1), MacKeyTemplates.toHashParams(HashType.SHA384),
                        MacKeyTemplates.toHashParams(HashType.SHA256), MacKeyTemplates.toHashParams(HashType.SHA512),
                        MacKeyTemplates.toHashParams(HashType.SHA224)});
        assertArrayEquals(new Object[] {HmacParameters.Variant.TINK, HmacParameters.Variant.LEGACY,
                        HmacParameters.Variant.NO_PREFIX, HmacParameters.Variant.CRUNCHY},
                new Object[] {MacKeyTemplates.toOutputPrefixParams(OutputPrefixType.TINK),
                        MacKeyTemplates.toOutputPrefixParams(OutputPrefixType.LEGACY),
                        MacKeyTemplates.toOutputPrefixParams(OutputPrefixType.RAW),
                        MacKeyTemplates.toOutputPrefixParams(OutputPrefixType.CRUNCHY)});
        try {
            // Unknown values are refused with GeneralSecurityException, not mapped to a default.
            MacKeyTemplates.toHashParams(HashType.UNKNOWN_HASH);
            fail();
        } catch (GeneralSecurityException expected) {
        }
        try {
            MacKeyTemplates.toOutputPrefixParams(OutputPrefixType.UNKNOWN_PREFIX);
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }
}
