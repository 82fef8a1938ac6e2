/*
 * Gives page JavaScript three entry points that take JSON strings and pass them on to a
 * NetworkInterceptor. logRequest rebuilds a request-only NetworkRequest and sends it through
 * handleRequest. The other two methods turn API and storage access into alerts of fixed type and
 * risk level. WebView calls these methods on its own background thread, not the UI thread.
 */
package com.torrarel

import android.webkit.JavascriptInterface
import org.json.JSONObject

// Мост window.AndroidNetworkBridge для JavaScript hooks из NetworkInterceptor.injectJavaScriptHooks
class AndroidNetworkBridge(private val interceptor: NetworkInterceptor) {

    // fetch/XHR со страницы идёт тем же путём, что и перехваченный запрос
    @JavascriptInterface
    fun logRequest(data: String) {
        // Malformed JSON makes the constructor throw JSONException, and nothing here catches it.
        val json = JSONObject(data)
        // optJSONObject gives null when headers are absent or not an object, and the headers then
        // become an empty map.
        val headers = json.optJSONObject("headers")
        interceptor.handleRequest(
            NetworkRequest(
                url = json.optString("url"),
                method = json.optString("method", "GET"),
                headers = headers?.keys()?.asSequence()?.associateWith { headers.optString(it) } ?: emptyMap(),
                body = if (json.isNull("body")) null else json.optString("body"),
                responseCode = null,
                responseHeaders = null,
                responseSize = null,
                responseTime = null,
                suspicious = SuspiciousInfo(),
                browserData = null,
                referrer = null,
                origin = null,
                isFetch = json.optString("type") == "fetch",
                isXHR = json.optString("type") == "xhr"
            )
        )
    }

    @JavascriptInterface
    fun logPrivacyAccess(data: String) {
        // A missing api key gives an empty string, which then appears in both alert texts.
        val api = JSONObject(data).optString("api")
        interceptor.generateAlert(
            AlertType.PRIVACY_VIOLATION,
            RiskLevel.MEDIUM,
            "Доступ к приватным данным",
            "Страница обратилась к API: $api",
            null,
            "unknown",
            "Проверьте, зачем странице нужен доступ к $api"
        )
    }

    @JavascriptInterface
    fun logStorageAccess(data: String) {
        val json = JSONObject(data)
        // Storage writes are always reported as LOW risk, while privacy API access above is
        // MEDIUM.
        interceptor.generateAlert(
            AlertType.DATA_COLLECTION,
            RiskLevel.LOW,
            "Запись в хранилище",
            "${json.optString("storage")}: ${json.optString("action")} ${json.optString("key")}",
            null,
            "unknown",
            "Очистите данные сайта, если он вам не знаком"
        )
    }
}
