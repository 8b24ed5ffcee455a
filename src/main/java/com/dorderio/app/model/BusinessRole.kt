package com.dorderio.app.model

/**
 * The user's role in the business; the role spinner lists these in this order after its prompt
 * row.
 */
enum class BusinessRole {
    /**
     * Spinner row 0 is the prompt, so row 1 is FOUNDER_CEO and row 6 is OTHER_ROLE.
     */
    FOUNDER_CEO, MANAGER, MARKETING, SALES, DESIGNER, OTHER_ROLE
}
