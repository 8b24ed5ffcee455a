package com.dorderio.app.model

import app.resources.EnvironmentConfig

/**
 * The request of a list page: [url] with its [query] appended, and the API host it goes to, as
 * FirestarterK takes them (path, version).
 */
fun urlAndVersion(url: String, query: String): Pair<String, String> =
    Pair(url + query, EnvironmentConfig.getApiUrl())
