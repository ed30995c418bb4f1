/*
 * Where the app writes its own files. Downloads go to files/downloads, shared through the app's
 * FileProvider (file_paths.xml), so the package installer can read them by content Uri.
 */
package com.melmetia.noticefix.core

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.OutputStream

object AppFolders {
    /**
     * Replaces fileName in the downloads folder with what write puts into the stream and returns
     * its content Uri; an exception from write reaches the caller.
     */
    fun writeDownload(context: Context, fileName: String, write: (OutputStream) -> Unit): Uri {
        val file = File(File(context.filesDir, "downloads").apply { mkdirs() }, fileName)
        file.outputStream().use(write)
        return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
}
