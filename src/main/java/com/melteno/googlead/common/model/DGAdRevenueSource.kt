package com.melteno.googlead.common.model

// 收入来源
enum class DGAdRevenueSource {
	/**
	 * 来源于 Max
	 */
    Max,
	/**
	 * 来源于 Admob
	 */
    Admob,
	/**
	 * 来源于 GoogleAdManager
	 */
    GoogleAdManager,
	/**
	 * 来源于自身
	 */
    Self;
}
