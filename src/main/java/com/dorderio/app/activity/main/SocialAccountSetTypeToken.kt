package com.dorderio.app.activity.main

import app.model.SocialAccount
import com.google.gson.reflect.TypeToken

/**
 * A Gson type token that names a Set of SocialAccount.
 */
class SocialAccountSetTypeToken : TypeToken<Set<SocialAccount>>()
