package com.melteno.googlead.common.model

/**
 * Process-wide privacy flags; GDPR agreement defaults to true, the others to false.
 */
object DGPrivacySettings {
    var isDoNotSell: Boolean = false
    var isAgeRestrictedUser: Boolean = false
    var isAgreeGDPR: Boolean = true
}
