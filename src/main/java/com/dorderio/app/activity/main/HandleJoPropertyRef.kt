/*
 * Property reference to BrandKitAsset.jo; get throws ClassCastException when the receiver is not a
 * BrandKitAsset.
 */
package com.dorderio.app.activity.main

import app.model.BrandKitAsset
import kotlin.jvm.internal.PropertyReference1Impl

object HandleJoPropertyRef : PropertyReference1Impl(BrandKitAsset::class.java, "jo", "getJo()Lorg/json/JSONObject;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as BrandKitAsset).jo
}
