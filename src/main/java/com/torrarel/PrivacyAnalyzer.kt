/*
 * Classifies one network request for tracking, fingerprinting and data-collection signals. It
 * matches the host against a domain list, and the URL and header names against keyword sets.
 * analyzeRequest runs every private detector on the same request and packs their answers into a
 * SuspiciousInfo attached to a copy of the request. The detectors share only three read-only sets,
 * so they can run in any order and no per-request state is kept. calculateRiskLevel re-runs the
 * three boolean detectors to build its score instead of reusing their results.
 */
package com.torrarel

import android.net.Uri
import android.util.Log

/**
 * PrivacyAnalyzer - Analyzes network requests for tracking and privacy threats
 */

class PrivacyAnalyzer {
    
    /**
     * isSuspiciousDomain matches against this list by host, so each entry also covers all of its
     * subdomains. The entries are lowercase, but the comparison ignores case.
     */
    val trackingDomains = setOf(
        // Google and Facebook
        "google-analytics.com",
        "googletagmanager.com",
        "googleadservices.com",
        "facebook.com",
        "connect.facebook.net",
        "facebook.net",
        "doubleclick.net",
        "googlesyndication.com",
        "google.com",
        
        // Amazon
        "amazon-adsystem.com",
        "amazon.com",
        
        // Social Media
        "twitter.com",
        "t.co",
        "twimg.com",
        "linkedin.com",
        "licdn.com",
        
        // Russian services
        "yandex.ru",
        "yandex.net",
        "yandex.com",
        "vk.com",
        "vk.ru",
        
        // Other major trackers
        "bing.com",
        "microsoft.com",
        "yahoo.com",
        "yahoo.net",
        "baidu.com",
        "baiduads.com",
        "tiktok.com",
        "tiktokcdn.com",
        "instagram.com",
        "cdninstagram.com",
        "snapchat.com",
        "sc-cdn.net",
        "pinterest.com",
        "pinimg.com",
        "reddit.com",
        "redditstatic.com",
        "quora.com",
        "quoracdn.net",
        "medium.com",
        "github.com",
        "githubusercontent.com",
        "stackoverflow.com",
        "sstatic.net",
        "discord.com",
        "discordapp.com",
        "telegram.org",
        "telegram.me",
        "whatsapp.com",
        "whatsapp.net",
        "zoom.us",
        "zoom.com",
        "skype.com",
        "skype.net",
        "dropbox.com",
        "dropboxapi.com",
        "googleapis.com",
        "googleusercontent.com",
        "gstatic.com",
        "cloudflare.com",
        "cloudflare.net",
        "jsdelivr.net",
        "cdnjs.com",
        "unpkg.com",
        "npmjs.com"
    )
    
    /**
     * These are matched as plain substrings anywhere in the full URL, path and query included,
     * ignoring case. Any single hit makes isTrackingRequest true.
     */
    private val suspiciousKeywords = setOf(
        "track", "tracking", "analytics", "pixel", "beacon", "fingerprint",
        "canvas", "webgl", "audio", "device", "battery", "geolocation",
        "camera", "microphone", "advertisement", "ads", "adn", "advertising",
        "marketing", "conversion", "retargeting", "remarketing", "affiliate",
        "partner", "sponsor", "promo", "utm_source", "utm_medium", "utm_campaign",
        "utm_term", "fbclid", "gclid", "msclkid", "ttclid", "session", "cookie",
        "localstorage", "sessionstorage"
    )
    
    /**
     * All entries are lowercase, and header names are lowercased before lookup, so "X-User-Id"
     * matches "x-user-id". Only names are checked; header values are never inspected.
     */
    private val suspiciousHeaders = setOf(
        "x-forwarded-for", "x-real-ip", "x-client-ip", "x-cluster-client-ip",
        "x-forwarded", "forwarded-for", "forwarded", "client-ip", "remote-addr",
        "x-tracking-id", "x-session-id", "x-user-id", "x-device-id",
        "x-fingerprint", "x-analytics-id"
    )
    
    /**
     * Returns a request equal to the input except for its suspicious field; this method assigns
     * nothing on the input itself.
     */
    fun analyzeRequest(request: NetworkRequest): NetworkRequest {
        val suspiciousInfo = SuspiciousInfo(
            isTracking = isTrackingRequest(request),
            isFingerprinting = isFingerprintingRequest(request),
            isDataCollection = isDataCollectionRequest(request),
            riskLevel = calculateRiskLevel(request),
            trackingType = detectTrackingType(request),
            fingerprintingMethods = detectFingerprintingMethods(request),
            privacyViolations = detectPrivacyViolations(request),
            suspiciousHeaders = detectSuspiciousHeaders(request),
            suspiciousDomains = detectSuspiciousDomains(request)
        )
        
        return request.copy(suspicious = suspiciousInfo)
    }
    
    private fun isTrackingRequest(request: NetworkRequest): Boolean {
        // A URL with no host yields null, which is mapped to an empty string that matches no
        // tracking domain.
        val domain = Uri.parse(request.url).host ?: ""
        
        // Check domain
        if (isSuspiciousDomain(domain)) {
            return true
        }
        
        // Check URL keywords
        if (suspiciousKeywords.any { request.url.contains(it, ignoreCase = true) }) {
            return true
        }
        
        // Check headers
        if (request.headers.keys.any { suspiciousHeaders.contains(it.lowercase()) }) {
            return true
        }
        
        return false
    }
    
    private fun isFingerprintingRequest(request: NetworkRequest): Boolean {
        // Lowercasing once lets the plain contains calls ignore case. Words such as canvas, webgl,
        // audio and device are also tracking keywords, so such URLs add to the risk score through
        // both flags.
        val url = request.url.lowercase()
        
        return url.contains("canvas") ||
               url.contains("webgl") ||
               url.contains("audio") ||
               url.contains("fingerprint") ||
               url.contains("device") ||
               url.contains("battery") ||
               url.contains("geolocation") ||
               url.contains("camera") ||
               url.contains("microphone") ||
               url.contains("screen") ||
               url.contains("resolution") ||
               url.contains("timezone") ||
               url.contains("language") ||
               url.contains("platform") ||
               url.contains("useragent") ||
               url.contains("hardware") ||
               url.contains("memory")
    }
    
    private fun isDataCollectionRequest(request: NetworkRequest): Boolean {
        val url = request.url.lowercase()
        
        // This is a substring test over the whole URL. "session", "cookie" and "storage" overlap
        // the tracking keywords and the privacy-violation checks.
        return url.contains("profile") ||
               url.contains("personal") ||
               url.contains("user") ||
               url.contains("account") ||
               url.contains("login") ||
               url.contains("register") ||
               url.contains("signup") ||
               url.contains("signin") ||
               url.contains("auth") ||
               url.contains("token") ||
               url.contains("session") ||
               url.contains("cookie") ||
               url.contains("storage") ||
               url.contains("database") ||
               url.contains("collect") ||
               url.contains("gather") ||
               url.contains("harvest") ||
               url.contains("mine")
    }
    
    private fun calculateRiskLevel(request: NetworkRequest): RiskLevel {
        var riskScore = 0
        
        if (isTrackingRequest(request)) riskScore += 2
        if (isFingerprintingRequest(request)) riskScore += 3
        if (isDataCollectionRequest(request)) riskScore += 2
        if (request.isAjax || request.isFetch || request.isXHR) riskScore += 1
        // Elvis binds tighter than >, so a null body counts as length 0 and adds nothing.
        if (request.body?.length ?: 0 > 1000) riskScore += 1
        if (request.headers.size > 10) riskScore += 1
        
        // Thresholds are checked from the highest down and the first satisfied branch wins, so
        // scores 0 and 1 stay LOW.
        return when {
            riskScore >= 6 -> RiskLevel.CRITICAL
            riskScore >= 4 -> RiskLevel.HIGH
            riskScore >= 2 -> RiskLevel.MEDIUM
            else -> RiskLevel.LOW
        }
    }
    
    private fun detectTrackingType(request: NetworkRequest): String? {
        val domain = Uri.parse(request.url).host ?: ""
        val url = request.url.lowercase()
        
        return when {
            domain.contains("google-analytics") -> "google_analytics"
            domain.contains("googletagmanager") -> "google_tag_manager"
            domain.contains("facebook") -> "facebook_pixel"
            domain.contains("doubleclick") -> "doubleclick"
            domain.contains("amazon") -> "amazon_ads"
            domain.contains("twitter") -> "twitter_analytics"
            domain.contains("linkedin") -> "linkedin_insights"
            domain.contains("yandex") -> "yandex_metrica"
            // Splitting into labels requires an exact "vk" label, so vk.com and m.vk.ru match,
            // while a host that merely contains the letters vk does not.
            domain.split('.').contains("vk") -> "vk_analytics"
            url.contains("pixel") -> "tracking_pixel"
            url.contains("beacon") -> "tracking_beacon"
            url.contains("analytics") -> "analytics"
            else -> null
        }
    }
    
    private fun detectFingerprintingMethods(request: NetworkRequest): List<String> {
        // Every keyword here also appears in isFingerprintingRequest, so a non-empty list implies
        // the fingerprinting flag. The reverse does not hold: a URL containing only "memory" sets
        // the flag but leaves this list empty. Entries follow this fixed check order and never
        // repeat.
        val methods = mutableListOf<String>()
        val url = request.url.lowercase()
        
        if (url.contains("canvas")) methods.add("canvas_fingerprinting")
        if (url.contains("webgl")) methods.add("webgl_fingerprinting")
        if (url.contains("audio")) methods.add("audio_fingerprinting")
        if (url.contains("battery")) methods.add("battery_fingerprinting")
        if (url.contains("geolocation")) methods.add("geolocation_fingerprinting")
        if (url.contains("device")) methods.add("device_fingerprinting")
        if (url.contains("screen")) methods.add("screen_fingerprinting")
        if (url.contains("timezone")) methods.add("timezone_fingerprinting")
        
        return methods
    }
    
    private fun detectPrivacyViolations(request: NetworkRequest): List<String> {
        // "storage" and "cookie" are also data-collection keywords, and "cookie" is a tracking
        // keyword, so these violations always come with those flags set.
        val violations = mutableListOf<String>()
        val url = request.url.lowercase()
        
        if (url.contains("battery")) violations.add("battery_access")
        if (url.contains("geolocation")) violations.add("geolocation_access")
        if (url.contains("camera")) violations.add("camera_access")
        if (url.contains("microphone")) violations.add("microphone_access")
        if (url.contains("device")) violations.add("device_info_access")
        if (url.contains("storage")) violations.add("storage_access")
        if (url.contains("cookie")) violations.add("cookie_manipulation")
        
        return violations
    }
    
    private fun detectSuspiciousHeaders(request: NetworkRequest): List<String> {
        // Keeps header names in their original case and in map order, while the match itself
        // ignores case.
        return request.headers.keys.filter { suspiciousHeaders.contains(it.lowercase()) }
    }
    
    private fun detectSuspiciousDomains(request: NetworkRequest): List<String> {
        // Holds at most one element, the host exactly as Uri returned it.
        val domain = Uri.parse(request.url).host ?: ""
        val suspiciousDomains = mutableListOf<String>()
        
        if (isSuspiciousDomain(domain)) {
            suspiciousDomains.add(domain)
        }
        
        return suspiciousDomains
    }
    
    // Сам домен из списка или его поддомен
    fun isSuspiciousDomain(domain: String): Boolean {
        // The dot prefix keeps matches on label boundaries: api.github.com matches github.com, but
        // notgithub.com does not. An empty host matches nothing.
        return trackingDomains.any { domain.equals(it, ignoreCase = true) || domain.endsWith(".$it", ignoreCase = true) }
    }
    
    fun addTrackingDomain(domain: String) {
        // Only writes a debug log line. trackingDomains is a read-only set and stays unchanged, so
        // later lookups do not see this domain.
        Log.d("PrivacyAnalyzer", "New tracking domain added: $domain")
    }
}
