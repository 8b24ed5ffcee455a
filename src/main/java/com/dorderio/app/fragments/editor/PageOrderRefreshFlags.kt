/*
 * Handles the config-loading step of PageOrder's multi-step load. It records the outcome in flags
 * shared with the other step callbacks, then reports progress to PageOrder.onLoadStepFinished.
 */
package com.dorderio.app.fragments.editor

import kotlin.jvm.internal.Ref

    internal class PageOrderRefreshFlags(
        private val error: Ref.BooleanRef,
        private val configLoaded: Ref.BooleanRef,
        private val formatsLoaded: Ref.BooleanRef,
        private val moreFormatSectionsLoaded: Ref.BooleanRef,
        private val restrictionsLoaded: Ref.BooleanRef,
        private val templateLoaded: Ref.BooleanRef,
        private val projectLoaded: Ref.BooleanRef,
        private val pageOrder: PageOrder,
        private val reloadFormatNameOnSuccess: Boolean
    ) : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            // A failure only ever sets error, and a success never clears an error that another
            // step has already set.
            if (!success) {
                error.element = true
            }

            configLoaded.element = true
            // The flags are Ref.BooleanRef boxes shared with the other step callbacks, so the
            // values passed here are the ones current when this step finishes, whatever order the
            // steps complete in.
            PageOrder.onLoadStepFinished(
                pageOrder,
                formatsLoaded.element,
                moreFormatSectionsLoaded.element,
                restrictionsLoaded.element,
                templateLoaded.element,
                projectLoaded.element,
                error.element,
                reloadFormatNameOnSuccess
            )
        }
    }
