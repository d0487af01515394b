/*
 * Offers a hook that takes OkHttp DiskLruCache settings (file system, directory, version, value
 * count, size) and here always returns null rather than a cache.
 */
package com.example.qi.wan.game.qiwan_base.net_work.cookie

import java.io.File
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.io.FileSystem

class JsDiskLruCacheKot {

    /**
     * 默认实现返回null。
     */
    fun onNewDiskLruCache(fileSystem: FileSystem, directory: File, appVersion: Int, valueCount: Int,
                          maxSize: Long): DiskLruCache? = null

}
