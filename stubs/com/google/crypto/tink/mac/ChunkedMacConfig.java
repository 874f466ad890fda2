// Replacement for the ChunkedMacWrapper registration that Tink's MacConfig inlines (ChunkedMacWrapper.register()
// is package-private in the library): hands on to it from the library's own package.
package com.google.crypto.tink.mac;

import java.security.GeneralSecurityException;

public final class ChunkedMacConfig {
    public static void register() throws GeneralSecurityException {
        ChunkedMacWrapper.register();
    }
}
