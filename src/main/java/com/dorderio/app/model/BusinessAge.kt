package com.dorderio.app.model

/**
 * How long the user's business has been running, as stored in the "company_status" detail.
 */
enum class BusinessAge {
    /**
     * Changing these entries changes what the stored company_status detail can hold.
     */
    NOT_LAUNCHED, NEW, ESTABLISHED
}
