/*
 * Handles the response for the restricted template. It parses the response JSON into a project
 * model and stores the result on PageOrder. It then broadcasts the template or flags an error, and
 * reports to PageOrder.onLoadStepFinished with the shared step flags.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Event
import com.dorderio.core.util.fromJsonSafely
import app.editor.ProjectDataTypeToken
import kotlin.jvm.internal.Ref
import app.networkcheck.ApiResponse
import org.json.JSONObject

    internal class PageOrderRestrictionsLoaded(
        private val pageOrder: PageOrder,
        private val error: Ref.BooleanRef,
        private val templateLoaded: Ref.BooleanRef,
        private val formatsLoaded: Ref.BooleanRef,
        private val moreFormatSectionsLoaded: Ref.BooleanRef,
        private val restrictionsLoaded: Ref.BooleanRef,
        private val projectLoaded: Ref.BooleanRef,
        private val reloadFormatNameOnSuccess: Boolean
    ) : (ApiResponse<JSONObject>) -> Unit {
        override fun invoke(response: ApiResponse<JSONObject>) {
            val json = response.json
            // A missing body, or JSON that fromJsonSafely cannot parse, yields null, and that null
            // also replaces any restrictedTemplate stored earlier.
            val restrictedTemplate = json?.toString()?.fromJsonSafely(ProjectDataTypeToken(), "")
            pageOrder.restrictedTemplate = restrictedTemplate

            // A null template marks the whole load as failed; a parsed one is posted as a
            // cmdRestrictedTemplateLoaded event with the argument 0L.
            if (restrictedTemplate == null)
                error.element = true
            else
                Event("cmdRestrictedTemplateLoaded", restrictedTemplate).post(0L)

            // This step sets templateLoaded, not restrictionsLoaded, before reporting.
            templateLoaded.element = true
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
