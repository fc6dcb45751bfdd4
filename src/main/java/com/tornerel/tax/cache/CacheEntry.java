/*
 * Holds the details of one cached item as public string fields and renders them into a single
 * string for logging.
 */
package com.tornerel.tax.cache;

import com.tornerel.tax.StringCipher;

public class CacheEntry {
    public String name;
    public String url;
    public String type;
    public String md5;
    public String path;
    public String extra;
    public String suffix;

    @Override
    public String toString() {
        // Joins the fields in the order name, url, md5, path, type, extra, suffix, each preceded
        // by a decrypted label. A null field is printed as "null".
        return StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + name + StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -107, -2 }) + url +
                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -122, -86 }) + md5 +
                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + path +
                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { -94, -75 }) + type +
                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + extra +
                StringCipher.Decryptor.decrypt(new byte[] { }, new byte[] { }) + suffix;
    }
}
