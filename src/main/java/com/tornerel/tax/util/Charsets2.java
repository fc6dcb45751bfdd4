/*
 * Exposes one Charset, looked up once at class load from a name returned by StringCipher.decrypt.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;

import java.nio.charset.Charset;

public class Charsets2 {

  public static final Charset charset;

  static {
    // Only the value assigned to charset is kept.
    StringCipher.decrypt(new byte[]{}, new byte[]{-30, 108});
    // These calls run in order before charset is assigned, and a throw from any of them aborts
    // class initialization.
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{-80, -1});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{-112, 72});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{-39, -27});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{-123, 6});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{59, 64});
    StringCipher.decrypt(new byte[]{}, new byte[]{});
    StringCipher.decrypt(new byte[]{}, new byte[]{-6, 60});
    // Charset.forName throws for an illegal or unsupported name, so class loading fails and later
    // uses of Charsets2 raise NoClassDefFoundError.
    charset = Charset.forName(StringCipher.decrypt(new byte[]{}, new byte[]{}));
    // This lookup is discarded but can still throw and abort initialization the same way.
    Charset.forName(StringCipher.decrypt(new byte[]{}, new byte[]{-87, 72}));
  }
}
