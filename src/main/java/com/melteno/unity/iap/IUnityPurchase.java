package com.melteno.unity.iap;

/**
 * A store purchase as the game side sees it.
 */
public interface IUnityPurchase {
    String getSku();

    String getOrderId();

    String getOriginalJson();

    UnitySkuType getSkuType();
}
