/*
 * Immutable record of one session with counts, captured requests, a summary and metadata;
 * sessionId defaults to a random UUID.
 */
package com.torrarel

import java.util.UUID

data class SessionData(
    val sessionId: String = UUID.randomUUID().toString(),
    val startTime: Long,
    val endTime: Long?,
    val totalRequests: Int,
    val suspiciousRequests: Int,
    val requests: List<NetworkRequest>,
    val summary: SessionSummary,
    val browserInfo: BrowserData?,
    val sessionMetadata: SessionMetadata
)
