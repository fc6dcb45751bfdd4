/*
 * Groups stateless ad helpers: hex digests of strings, a best-effort uppercase country code,
 * mapping of mediation network names to DGAdPlatform values, and toasts shown only in debug mode,
 * gated by the shared DataTransferStation settings. The platform-name constants above feed
 * stringToPlatform, whose chain of substring tests is ordered so the first match wins. md5 is a
 * thin wrapper over digest.
 */
package com.melteno.googlead.common.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.widget.Toast
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DataTransferStation
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

/**
 * 广告帮助类
 */
object DGAdUtil {

    /**
     * AppLovin
     */
    private const val PLATFORM_APPLOVIN = "applovin"

    /**
     * Tapjoy
     */
    private const val PLATFORM_TAPJOY = "tapjoy"

    /**
     * Moloco
     */
    private const val PLATFORM_MOLOCO = "moloco"

    /**
     * InMobi
     */
    private const val PLATFORM_INMOBI = "inmobi"

    /**
     * Mintegral
     */
    private const val PLATFORM_MINTEGRAL = "mintegral"

    /**
     * Unity Ads
     */
    private const val PLATFORM_UNITY = "unity"

    /**
     * IronSource
     */
    private const val PLATFORM_IRONSOURCE = "ironsource"

    /**
     * Chartboost
     */
    private const val PLATFORM_CHARTBOOST = "chartboost"

    /**
     * Pangle
     */
    private const val PLATFORM_PANGLE = "pangle"

    /**
     * Fyber Marketplace
     */
    private const val PLATFORM_FYBER = "fyber"

    /**
     * Vungle
     */
    private const val PLATFORM_VUNGLE = "vungle"

    /**
     * Adcolony
     */
    private const val PLATFORM_ADCOLONY = "adcolony"

    /**
     * Facebook
     */
    const val PLATFORM_FACEBOOK = "facebook"

    /**
     * Verve
     */
    private const val PLATFORM_VERVE = "verve"

    /**
     * Smaato
     */
    private const val PLATFORM_SMAATO = "smaato"

    /**
     * PubMatic
     */
    private const val PLATFORM_PUBMATIC = "pubmatic"

    /**
     * Bigo Ads
     */
    private const val PLATFORM_BIGO = "bigoads"

    /**
     * YandexMobileAds
     */
    private const val PLATFORM_YANDEX = "yandex"

    /**
     * zMaticoo
     */
    private const val PLATFORM_ZMATICOO = "zmaticoo"

    /**
     * Bidmachine
     */
    private const val PLATFORM_BIDMACHINE = "bidmachine"

    /**
     * TorneRel
     */
    private const val PLATFORM_TORNEREL = "tornerel"

    /**
     * VK (myTarget)
     */
    private const val PLATFORM_VK = "mytarget"

    /**
     * Amazon
     */
    private const val PLATFORM_AMAZON = "amazon"

    /**
     * Google AdManager
     */
    private const val PLATFORM_GOOGLE_AD_MANAGER = "google ad manager"

    /**
     * Google Admob
     */
    const val PLATFORM_ADMOB = "adsense"

    @JvmStatic
    fun md5(str: String?): String? {
        // Null input short-circuits to null; otherwise this yields the 32-character lowercase hex
        // MD5 of the UTF-8 bytes.
        return str?.let { digest(it, "MD5") }
    }

    @JvmStatic
    fun digest(message: String, algorithm: String): String? {
        // Any exception, such as an algorithm name MessageDigest does not know, turns into a null
        // result instead of propagating.
        return try {
            val instance = MessageDigest.getInstance(algorithm)
            val digest = instance.digest(message.toByteArray(Charset.forName("UTF-8")))
            val builder = StringBuffer()
            for (b in digest) {
                // Setting bit 8 keeps the leading zero; the two low hex digits are kept
                var shar = Integer.toHexString((b.toInt() and 0xFF) or 0x100)
                // Worked example: byte -1 gives 0xFF or 0x100 = "1ff", kept as "ff"; byte 0x0A
                // gives "10a", kept as "0a", so every byte adds exactly two characters.
                shar = shar.substring(1, 3)
                builder.append(shar)
            }
            builder.toString()
        } catch (e: Exception) {
            null
        }
    }


    /**
     * 获取国家码
     */
    @JvmStatic
    fun getCountryCode(context: Context?): String {
        // Stays empty only if every source below yields nothing, in which case callers get an
        // empty string.
        var countryCode = ""
        if (context != null) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Sources are tried in order: SIM country, then network country, then the first
            // configured locale of the context.
            countryCode = manager.simCountryIso
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = manager.networkCountryIso
            }
            if (TextUtils.isEmpty(countryCode)) {
                // API 24 and up expose a locale list, so index 0 is read; older versions only have
                // the single locale field.
                countryCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.resources.configuration.locales[0].country
                } else {
                    context.resources.configuration.locale.country
                }
            }
        }
        if (TextUtils.isEmpty(countryCode)) {
            // Also reached when context is null, so the JVM default locale is the last fallback.
            countryCode = Locale.getDefault().country
        }
        if (!TextUtils.isEmpty(countryCode)) {
            // Normalises for example "us" to "US"; Locale.ROOT keeps the result independent of
            // locale-specific case rules.
            countryCode = countryCode.uppercase(Locale.ROOT)
        }
        return countryCode
    }

    @JvmStatic
    fun stringToPlatform(network: String): DGAdPlatform {
        // The input is lowercased once so each check below compares against lowercase text; the
        // first matching branch wins.
        val n = network.lowercase(Locale.getDefault())
        // Admob is tested before the generic "google" branch, so "Google AdMob" maps to Admob, not
        // GoogleAdManager.
        return if (n.contains(PLATFORM_ADMOB) || n.contains("admob")) {
            DGAdPlatform.Admob
        } else if (n.contains(PLATFORM_FACEBOOK) || n.contains("meta")) {
            DGAdPlatform.Facebook
        } else if (n.contains("google")) {
            DGAdPlatform.GoogleAdManager
        } else if (n.contains(PLATFORM_AMAZON)) {
            DGAdPlatform.Amazon
        } else if (n.contains(PLATFORM_CHARTBOOST)) {
            DGAdPlatform.Chartboost
        } else if (n.contains(PLATFORM_UNITY)) {
            DGAdPlatform.Unity
        } else if (n.contains(PLATFORM_IRONSOURCE)) {
            DGAdPlatform.IronSource
        } else if (n.contains(PLATFORM_VUNGLE) || n.contains("liftoff monetize")) {
            DGAdPlatform.Vungle
        } else if (n.contains(PLATFORM_TAPJOY)) {
            DGAdPlatform.Tapjoy
        } else if (n.contains(PLATFORM_ADCOLONY)) {
            DGAdPlatform.Adcolony
        } else if (n.contains(PLATFORM_APPLOVIN) || n.equals("APPLOVIN_EXCHANGE", ignoreCase = true)) {
            DGAdPlatform.AppLovin
        } else if (n.contains(PLATFORM_PANGLE) || n.contains("toutiao")) {
            DGAdPlatform.Pangle
        } else if (n.contains(PLATFORM_MINTEGRAL)) {
            DGAdPlatform.Mintegral
        } else if (n.contains("dt exchange") || n.contains(PLATFORM_FYBER)) {
            DGAdPlatform.Fyber
        } else if (n.contains(PLATFORM_INMOBI) || n.equals("InMobi", ignoreCase = true)) {
            DGAdPlatform.InMobi
        } else if (n.contains(PLATFORM_VERVE)) {
            DGAdPlatform.Verve
        } else if (n.contains(PLATFORM_SMAATO)) {
            DGAdPlatform.Smaato
        } else if (n.contains(PLATFORM_PUBMATIC)) {
            DGAdPlatform.PubMatic
        } else if (n.contains(PLATFORM_BIGO)) {
            DGAdPlatform.BigoAds
        } else if (n.contains(PLATFORM_BIDMACHINE)) {
            DGAdPlatform.Bidmachine
        } else if (n.contains(PLATFORM_YANDEX)) {
            DGAdPlatform.Yandex
        } else if (n.contains(PLATFORM_TORNEREL, true)) {
            DGAdPlatform.TorneRel
        } else if (n.contains(PLATFORM_VK, true) || n.contains("vk", true)) {
            DGAdPlatform.VK
        } else if (n.contains(PLATFORM_ZMATICOO, true)) {
            DGAdPlatform.zMaticoo
        } else if (n.contains(PLATFORM_MOLOCO, true)) {
            DGAdPlatform.Moloco
        } else {
            // Names that match none of the tests fall back to Unknown rather than throwing.
            DGAdPlatform.Unknown
        }
    }

    @JvmStatic
    fun debugToast(context: Context, message: String, vararg parameters: Any) {
        val settings = DataTransferStation.settings
        // Toasts appear only when the shared settings enable debugging; otherwise the call does
        // nothing.
        if (settings.isDebuggerEnabled) {
            // Without arguments the message is shown verbatim, so a % in it is not treated as a
            // format specifier.
            if (parameters.isNullOrEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } else {
                // Arguments fill the format placeholders; if the specifiers do not match the
                // arguments, String.format throws.
                val format = String.format(message, *parameters)
                Toast.makeText(context, format, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
