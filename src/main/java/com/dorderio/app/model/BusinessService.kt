package com.dorderio.app.model

/**
 * Services a user offers clients; the checkboxes of the services list follow this order.
 */
enum class BusinessService {
    /**
     * Checkbox positions follow these ordinals, so reordering changes which box means which
     * service.
     */
    SOCIAL_MEDIA, PRINT_DESIGN, LOGO_DESIGN, WEB_DESIGN, MARKETING, OTHER_SERVICE
}
