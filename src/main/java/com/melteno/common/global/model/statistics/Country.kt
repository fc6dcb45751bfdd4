/*
 * Makes the statistics Country type available under the global statistics package.
 */
package com.melteno.common.global.model.statistics

typealias Country = com.melteno.common.model.statistics.Country
