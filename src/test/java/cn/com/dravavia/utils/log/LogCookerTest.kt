package cn.com.dravavia.utils.log

import cn.com.dravavia.utils.FileHelper
import cn.com.dravavia.utils.GnUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class LogCookerTest {

    private fun zipText(zip: File?): String = zip?.let { f ->
        ZipFile(f).use { z -> z.entries().toList().joinToString("") { z.getInputStream(it).readBytes().decodeToString() } }
    } ?: ""

    @Test
    fun initLogsToDayFileAndZipsIt() {
        GnUtils.init(RuntimeEnvironment.getApplication(), true, "")
        // the hourly restart (first run right after init) opens the appender in today's folder;
        // run it here so it uses this test's app folders
        XLog.restart()
        GNSmartLog.d("zip-me")
        val text = zipText(LogCooker.getLogZip())
        assertTrue(text, text.contains("zip-me"))

        // save() text is written when the buffer is forced out (th)
        GNSmartLog.save("kept-line")
        LogCooker.th("T", RuntimeException("boom"))
        assertTrue(File(FileHelper.Today.getLogDir(), "save.log").readText().contains("kept-line"))
    }
}
