/*
 * Groups network connection readings, and any of the four fields may be null.
 */
package com.torrarel

data class ConnectionInfo(
    val effectiveType: String?,
    val downlink: Double?,
    val rtt: Int?,
    val saveData: Boolean?
)
