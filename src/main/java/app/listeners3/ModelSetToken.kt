/*
 * Gson type token capturing Set<SocialAccount> for generic deserialization.
 */
package app.listeners3

import app.model.SocialAccount
import com.google.gson.reflect.TypeToken

internal class ModelSetToken : TypeToken<Set<SocialAccount>>()
