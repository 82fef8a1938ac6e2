/*
 * App and device details plus settings; monitoringVersion defaults to "1.0".
 */
package com.torrarel

data class SessionMetadata(
    val appVersion: String,
    val androidVersion: String,
    val deviceModel: String,
    val monitoringVersion: String = "1.0",
    val settings: MonitoringSettings,
    val notes: String? = null
)
