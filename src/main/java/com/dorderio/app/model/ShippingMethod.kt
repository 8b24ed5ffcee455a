/*
 * Describes one delivery offer inside PrintOptions.shipments, read by Gson from snake_case keys,
 * with every field null when its key is absent. Value equality over all six fields lets two
 * PrintOptions compare equal when their shipment lists match element by element.
 */
package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

class ShippingMethod {
    constructor() : super()

    /**
     * Gson matches these constants by their exact names, so "service_type" must read NORMAL or
     * EXPRESS; any other value is read as null.
     */
    enum class ServiceType { NORMAL, EXPRESS }

    @SerializedName("promise_uid")
    val promiseUid: String? = null

    @SerializedName("name")
    val name: String? = null

    @SerializedName("price")
    val price: Double? = null

    @SerializedName("min_delivery_days")
    val minDeliveryDays: Int? = null

    @SerializedName("max_delivery_days")
    val maxDeliveryDays: Int? = null

    @SerializedName("service_type")
    val serviceType: ServiceType? = null

    override fun toString(): String {
        return "ShippingMethod(uid=$promiseUid, name=$name, price=$price, minDeliveryDays=$minDeliveryDays, maxDeliveryDays=$maxDeliveryDays, serviceType=$serviceType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShippingMethod) return false

        if (promiseUid != other.promiseUid) return false
        if (name != other.name) return false
        if (price != other.price) return false
        if (minDeliveryDays != other.minDeliveryDays) return false
        if (maxDeliveryDays != other.maxDeliveryDays) return false
        if (serviceType != other.serviceType) return false

        return true
    }

    /**
     * Mixes the same six fields as equals, with a null field counting as 0.
     */
    override fun hashCode(): Int {
        var result = promiseUid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (minDeliveryDays?.hashCode() ?: 0)
        result = 31 * result + (maxDeliveryDays?.hashCode() ?: 0)
        result = 31 * result + (serviceType?.hashCode() ?: 0)
        return result
    }
}
