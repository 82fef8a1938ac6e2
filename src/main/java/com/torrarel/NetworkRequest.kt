package com.torrarel

import java.util.UUID

/**
 * Default id and timestamp are computed at each construction, so every request gets a fresh random
 * id and its creation time. copy() keeps both unless they are passed. Response fields are
 * nullable, and all type flags default to false.
 */
data class NetworkRequest(
    val id: String = UUID.randomUUID().toString(), // Уникальный ID запроса
    val timestamp: Long = System.currentTimeMillis(), // Время запроса
    val url: String, // URL запроса
    val method: String, // HTTP метод (GET, POST, etc.)
    val headers: Map<String, String>, // Заголовки запроса
    val body: String?, // Тело запроса (если есть)
    val responseCode: Int?, // Код ответа
    val responseHeaders: Map<String, String>?, // Заголовки ответа
    val responseSize: Long?, // Размер ответа
    val responseTime: Long?, // Время выполнения запроса
    val suspicious: SuspiciousInfo, // Информация о подозрительности
    val browserData: BrowserData?, // Данные браузера (если есть)
    val referrer: String?, // Источник запроса
    val origin: String?, // Origin запроса
    val isAjax: Boolean = false, // Является ли AJAX запросом
    val isFetch: Boolean = false, // Является ли fetch запросом
    val isXHR: Boolean = false, // Является ли XMLHttpRequest
    val isWebSocket: Boolean = false, // Является ли WebSocket
    val isImage: Boolean = false, // Является ли загрузкой изображения
    val isScript: Boolean = false, // Является ли загрузкой скрипта
    val isStylesheet: Boolean = false // Является ли загрузкой стилей
)
