/*
 * Receives whether a share finished successfully.
 */
package com.dralerix.melteno.template;

public interface UnityShareCallback {
    void onUnityShareResult(boolean success);
}
