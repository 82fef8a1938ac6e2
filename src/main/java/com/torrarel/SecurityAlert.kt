/*
 * Immutable record of one security alert; id and timestamp default to a random UUID and the time
 * of creation.
 */
package com.torrarel

import java.util.UUID

data class SecurityAlert(
    val id: String = UUID.randomUUID().toString(),
    val timestamp: Long = System.currentTimeMillis(),
    val type: AlertType,
    val severity: RiskLevel,
    val title: String,
    val description: String,
    val requestId: String?,
    val domain: String?,
    val recommendation: String?,
    val isResolved: Boolean = false
)
