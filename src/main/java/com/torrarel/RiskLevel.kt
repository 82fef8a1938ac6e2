/*
 * Four ascending risk grades that calculateRiskLevel picks by score thresholds.
 */
package com.torrarel

enum class RiskLevel {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
