/*
 * Base for schema implementations, with shared helpers that name schema files by product id and
 * environment, and load a schema's text from a local cache, downloading it when the cache misses.
 */
package com.dravavia.protocol.schema.imp

import cn.com.dravavia.ble.ota.http.DownloadManager
import cn.com.dravavia.gnblelib.basic.LanSDKConstant
import cn.com.dravavia.utils.FileHelper
import com.blankj.utilcode.util.FileIOUtils
import com.dravavia.protocol.schema.GNSchemaHelper
import java.io.File

abstract class GNBaseSchema :GNSchemaHelper.GNSchema{
    companion object {
        fun getFileName(pid: String): String {
            // Example: ENV "test" and pid "A1" give bleSchema_test_A1, while an ENV of length zero
            // gives bleSchema_A1.
            return "bleSchema" + (if (LanSDKConstant.ENV.length == 0) "" else "_" + LanSDKConstant.ENV) + "_" + pid
        }
        private fun getSchemaCacheFile(fileName:String):File = File(FileHelper.getConfigDir(), "schema/$fileName")
        // Reads the cached schema named by its md5, downloading it first if missing
        internal fun getSchemaFile(url:String, md5: String): String? {
           // The md5, not the url, keys the cache, so a new url with the same md5 reuses the
           // cached file.
           val cacheFile = getSchemaCacheFile(md5)
            return if(cacheFile.exists()) FileIOUtils.readFile2String(cacheFile) else FileIOUtils.readFile2String(
                DownloadManager.downloadSmallFile(url, cacheFile.path)
            )
        }
    }
}
