package com.squareup.picasso

import android.content.Context
import okhttp3.Cache
import java.io.File

/** Disk cache of the app's own HTTP client, sized like Picasso's (2% of the disk, 5 to 50 MB). */
fun getDefaultCache(context: Context): Cache {
    // Placed in Picasso's package to reach its package-private Utils.
    val dir = File(context.applicationContext.cacheDir, "http-cache").apply { mkdirs() }
    return Cache(dir, Utils.calculateDiskCacheSize(dir))
}

/** Picasso's own disk cache, in the directory and of the size Picasso picks itself. */
fun getDefaultPicassoCache(context: Context): Cache {
    val dir = Utils.createDefaultCacheDir(context)
    return Cache(dir, Utils.calculateDiskCacheSize(dir))
}
