/*
 * Picks one identifier provider by matching the upper-cased device manufacturer against a fixed
 * series of strings, asks it for an IdInfo, and stores the outcome in a static field. Later calls
 * return the stored value without asking a provider again.
 */
package com.tornerel.tax.k.advertising;

import android.content.Context;
import android.os.Build;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.oaid.aidl.AidlOaidFetcher;
import com.tornerel.tax.internal.advertising.altfour.AltIdProviderFour;
import com.tornerel.tax.internal.advertising.altthree.AltIdProviderThree;
import com.tornerel.tax.oaid.direct.ComponentOaidFetcher;
import com.tornerel.tax.k.advertising.service.ServiceIdProvider;
import com.tornerel.tax.log.LogUtil;

/**
 * desc   : 厂商数字标识符提供工厂类
 */
public class IdProviderFactory {
    /**
     * Stays null until a fetch yields a result; a null outcome is stored as null, so the next call
     * runs the whole lookup again.
     */
    public static IdInfo cachedInfo;

    public static IdInfo getIdInfo(Context context) {
        if (cachedInfo == null) {
            // Upper-casing makes the comparison independent of how the platform cases the
            // manufacturer name.
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            LogUtil.d(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-7, 122}),
                    StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}) + manufacturer);

            // 根据厂商选择标识符提供者
            BaseIdProvider provider = null;
            // The first matching branch wins; if none matches, provider stays null and the method
            // ends up returning null.
            if (StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                provider = new ServiceIdProvider(context);
            } else if (StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                provider = new AltIdProviderFour(context);
            } else if (StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                provider = new AidlOaidFetcher(context);
            } else if (StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-99, -37}).equals(manufacturer)) {
                provider = new AltIdProviderThree(context);
            } else if (StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                provider = new ComponentOaidFetcher(context);
            } else {
                LogUtil.d(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{12, 114}),
                        StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}) + manufacturer);
            }

            IdInfo idInfo = null;
            // The assignment sits inside the condition, so fetchInfo runs only when a provider was
            // chosen, and idInfo stays null otherwise.
            if (provider != null && (idInfo = provider.fetchInfo()) != null) {
                LogUtil.d(StringCipher.Codec.decrypt(new byte[]{}, new byte[]{-92, 90}),
                        StringCipher.Codec.decrypt(new byte[]{}, new byte[]{}) + idInfo.id
                                + StringCipher.Codec.decrypt(new byte[]{}, new byte[]{13, 92}) + idInfo.limited);
            }

            cachedInfo = idInfo;

        }

        return cachedInfo;
    }

}
