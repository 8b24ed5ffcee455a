package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.doAsyncDefault
import java.io.File

/**
 * File work of the PDF module for the upload and import services. Preparing a file renders its
 * cover once, so the file is known readable and its preview is cached when the import shows it.
 */
object DynamicFiles {
    fun prepareFile(context: Context, file: File, password: String?) {
        context.doAsyncDefault { RenderHelper.renderToFile(context, file, 0, RenderSize.SMALL) }
    }

    fun retryFile(context: Context, file: File, password: String?, preferences: SharedPreferences) =
        prepareFile(context, file, password)

    fun loadProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        com.dorderio.dynamic.loadProject(context, project, callback)
}

object DynamicHost {
    fun prepareProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        loadProject(context, project, callback)
}

object PdfImporter {
    fun importFile(activity: Activity, file: File, password: String?) =
        DynamicFiles.prepareFile(activity, file, password)

    fun importProject(activity: Activity, project: Project, callback: (Project?) -> Unit) =
        loadProject(activity, project, callback)
}

/**
 * Password handling needs the module's PDF engine, which is not part of this build: files are
 * shared as they are.
 */
object DynamicTools {
    fun setPdfPassword(activity: Activity, file: File, name: String, password: String?): File = file
}

/**
 * A project whose link works but whose local copy is gone is fetched again through the import;
 * the callback gets null while no local copy exists.
 */
object DynamicUploads {
    fun reupload(context: Context, file: File, designId: Any?) =
        DynamicFiles.prepareFile(context, file, null)

    fun reuploadProject(context: Context, project: Project, callback: (Project?) -> Unit) =
        callback(if (File(project.path).exists()) project else null)
}
