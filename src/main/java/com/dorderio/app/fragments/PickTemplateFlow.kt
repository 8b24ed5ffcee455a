package com.dorderio.app.fragments

/**
 * What a picked template is for; travels as a serializable under "argPickTemplateFlowType". The
 * EDITOR_ flows come from the open editor, the others from a screen hosted in a ContainerActivity.
 */
enum class PickTemplateFlow {
    /**
     * Sent as a serializable enum, so renaming a value breaks arguments that already hold it.
     */
    CREATE,
    ADD_PAGE,
    CHANGE_TEMPLATE,
    EDITOR_ADD_PAGE,
    EDITOR_CHANGE_TEMPLATE
}
