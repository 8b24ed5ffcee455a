package com.dorderio.app.activity.main

import org.json.JSONObject

internal class ReportPdfReasonJson(private val activity: DesignEditorActivity, private val pageId: Long) : (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        jsonObject.put("project_id", activity.projectId)
        jsonObject.put("page_id", pageId)
        jsonObject.put("reason", "copyright")
    }
}
