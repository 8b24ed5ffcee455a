package com.dorderio.app.model

/**
 * What a personal user makes projects for; the checkboxes of the projects list follow this order.
 */
enum class UserProjectsType {
    /**
     * Checkbox positions follow these ordinals, so reordering changes which box means which
     * project type.
     */
    SCHOOL_AND_UNIVERSITY,
    JOB_HUNTING,
    PARTY_PLANNING,
    FAMILY,
    PERSONAL_PLANNING_AND_GOAL_SETTING,
    ARTISTIC_AND_CREATIVE_PROJECTS,
    RELIGIOUS_PROJECTS,
    ASPIRING_ENTREPRENEUR,
    OTHER_PROJECTS
}
