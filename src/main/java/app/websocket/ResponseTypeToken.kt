package app.websocket

import app.networkcheck.ApiResponse
import com.google.gson.reflect.TypeToken

/**
 * Subclassed so Gson keeps the generic ApiResponse type at runtime.
 */
class ResponseTypeToken : TypeToken<ApiResponse<Any>>()
