/*
 * Lists the ad networks, each with a display name and its own single-bit flag. Because every flag
 * is a different bit, several platforms can be packed into one Long mask, and isHit tests
 * membership in that mask.
 */
package com.melteno.googlead.common.model

/**
 * describe: 广告平台，value 为平台的位标识
 */
enum class DGAdPlatform(private val msg: String,val value: Long) {
	/**
	 * Unknown has value 0, so its isHit is false for every mask.
	 */
	Unknown("unknown", 0x0), //0
	Admob("AdMob Network", 0x01), //1
	Facebook("Meta Audience Network (bidding)", 0x02), //2
	GoogleAdManager("GoogleAdManager", 0x04),//4
	Amazon("Amazon", 0x08), //8
	Unity("Unity", 0x10), //16
	Chartboost("Chartboost", 0x20), //32
	Fyber("DT Exchange", 0x40), //64
	Vungle("liftoff monetize", 0x80), //128
	Adcolony("Adcolony", 0x100), //256
	Pangle("Pangle", 0x200), //512
	IronSource("IronSource", 0x400), //1024
	AppLovin("AppLovin", 0x800), //2048
	Mintegral("Mintegral", 0x1000), //4096
	Tapjoy("Tapjoy", 0x2000), //8192
	InMobi("InMobi", 0x4000), //16384
	Verve("Verve", 0x8000), //32768
	Smaato("Smaato", 0x10000), //65536
	PubMatic("PubMatic", 0x20000), //131072
	Yandex("Yandex", 0x40000), //262144
	BigoAds("BigoAds", 0x80000), //524288
	Bidmachine("Bidmachine", 0x100000), //1048576
	TorneRel("TorneRel", 0x200000), //2097152
	VK("mytarget", 0x400000), //4194304
	zMaticoo("zMaticoo", 0x800000), //8388608
	Moloco("Moloco", 0x1000000) //16777216
	;

	/**
	 * 简单渠道名
	 */
	fun getName(): String = msg

	/**
	 * @return 是否为谷歌广告
	 */
	fun isGoogleAd(): Boolean {
		return this == Admob || this == GoogleAdManager
	}

	/**
	 * 当前广告平台是否匹配广告平台 flag
	 */
	fun isHit(value: Long): Boolean {
		// Bitwise AND with the mask; for example, mask 0x05 hits Admob (0x01) and GoogleAdManager
		// (0x04) but not Facebook (0x02).
		return value and this.value != 0L
	}
}
