package com.jallenex.method.util

import android.content.Context
import java.io.File

object FileUtils {
    /**
     * The folder where sources are copied and results are written, under the app's cache dir.
     * res/xml/file_paths shares it through the FileProvider.
     */
    fun getWorkDir(context: Context): File {
        val dir = File(context.cacheDir, "jallenex_work")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
