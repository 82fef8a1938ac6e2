package com.torrarel

/**
 * Общая статистика мониторинга по всем сессиям
 */
data class MonitoringStats(
    val totalSessions: Int,
    val totalRequests: Int,
    val totalSuspiciousRequests: Int,
    val totalAlerts: Int,
    val averageSessionDuration: Long,
    val topDomains: List<Pair<String, Int>>,
    val riskDistribution: Map<RiskLevel, Int>,
    val monitoringStartTime: Long,
    val isMonitoringActive: Boolean
)
