package com.dorderio.app.model

/**
 * How a user who works for clients is set up, as stored in the "company_status" detail.
 */
enum class BusinessSetup {
    /**
     * Changing these entries changes what the stored company_status detail can hold.
     */
    AGENCY, FREELANCER
}
