/*
 * Expands placeholder tokens in a list of URL templates, filling each token from the matching
 * field of a CacheEntry.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.cache.CacheEntry;

import java.util.ArrayList;

public class UrlMacros {
    public static final String NAME_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String URL_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String MD5_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-49,84});
    public static final String PATH_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-45,100});
    public static final String TYPE_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String EXTRA_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-116,-35});
    public static final String SUFFIX_MACRO = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{56,80});

    /**
     * Returns null, not an empty list, for a null list, a null entry or an empty list.
     * Replacements run in a fixed order, so a value inserted early that contains a later token
     * gets that token replaced too. A null template in the list or a null entry field makes
     * String.replace throw NullPointerException.
     */
    public static ArrayList replaceMacros(ArrayList<String> oldUrls, CacheEntry entry){
        if (oldUrls == null || entry == null) {
            return null;
        }

        if (oldUrls.size() == 0) {
            return null;
        }

        ArrayList<String> newUrls = new ArrayList<>();
        for (String oldUrl : oldUrls){
            String newUrl = oldUrl.replace(NAME_MACRO, entry.name)
                    .replace(URL_MACRO, entry.url)
                    .replace(MD5_MACRO, entry.md5)
                    .replace(PATH_MACRO, entry.path)
                    .replace(TYPE_MACRO, entry.type)
                    .replace(EXTRA_MACRO, entry.extra)
                    .replace(SUFFIX_MACRO, entry.suffix);
            newUrls.add(newUrl);
        }
        return newUrls;
    }
}
