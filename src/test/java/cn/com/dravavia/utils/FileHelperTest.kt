/*
 * Robolectric tests for FileHelper's folders, its cleanup of old log folders and its per-file
 * track logger, plus UpgradeHelper's forced upgrade. Cleanup and logging finish asynchronously, so
 * each file check polls before it asserts.
 */
package cn.com.dravavia.utils

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileHelperTest {

    @Test
    fun foldersTrackFilesAndOldLogCleanup() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        assertTrue(FileHelper.getConfigDir().path.endsWith("files/config"))
        // The parent of today's log folder is the day folder that the cleanup must leave alone,
        // while both a dated old folder and a folder with a non-date name are removed.
        val today = FileHelper.Today.getLogDir().parentFile!!
        val old = File(FileHelper.getLogFilesDir(), "2001-01-01").apply { mkdirs() }
        val stray = File(FileHelper.getLogFilesDir(), "notes").apply { mkdirs() }
        FileHelper.clearLogCache()
        // Polls up to 50 times, 50 ms apart, so it waits about 2.5 s at most for clearLogCache to
        // delete both folders.
        for (i in 0 until 50) if (old.exists() || stray.exists()) Thread.sleep(50)
        assertFalse(old.exists() || stray.exists())
        assertTrue(today.exists())

        val track = FileHelper.LogHelper("t.log")
        // Writes thirty lines, each padded with dots to 40 characters; the check below only needs
        // the first one to reach t.log.
        repeat(30) { track.log("line-$it ".padEnd(40, '.')) }
        val file = File(FileHelper.Today.getSystemTrackDir(), "t.log")
        for (i in 0 until 50) if (!file.exists() || !file.readText().contains("line-0 ")) Thread.sleep(50)
        assertTrue(file.readText().contains("line-0 "))
    }

    @Test
    fun forceUpgradeOpensTheUrl() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        // The shown effect of this call is an ACTION_VIEW intent carrying the same URL, started
        // from the application.
        UpgradeHelper.forceUpgrade("http://127.0.0.1/app.apk", false)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("http://127.0.0.1/app.apk", intent.dataString)
    }
}
