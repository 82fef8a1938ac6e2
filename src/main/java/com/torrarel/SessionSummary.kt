package com.torrarel

/**
 * Сводка по сессии
 */
data class SessionSummary(
    val totalRequests: Int,
    val suspiciousRequests: Int,
    val trackingRequests: Int,
    val fingerprintingRequests: Int,
    val dataCollectionRequests: Int,
    val trackingDomains: List<String>,
    val fingerprintingMethods: List<String>,
    val privacyViolations: List<String>,
    val suspiciousDomains: List<String>,
    val riskDistribution: Map<RiskLevel, Int>,
    val topDomains: List<Pair<String, Int>>,
    val averageResponseTime: Double,
    val totalDataTransferred: Long,
    val uniqueIPs: List<String>?
)
