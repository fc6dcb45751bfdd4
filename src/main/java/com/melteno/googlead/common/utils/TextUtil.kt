/*
 * Case-insensitive String extensions that lowercase both sides with Locale.ROOT before an equality
 * or substring check.
 */
package com.melteno.googlead.common.utils

import android.text.TextUtils
import java.util.Locale

infix fun String.lowerEquals(str: String): Boolean =
    TextUtils.equals(lowercase(Locale.ROOT), str.lowercase(Locale.ROOT))

fun String.lowerContains(str: String): Boolean =
    lowercase(Locale.ROOT).contains(str.lowercase(Locale.ROOT))
