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
        // the Mars appender opens on the first scheduled restart, shortly after init
        var text = ""
        for (i in 0 until 50) {
            GNSmartLog.d("zip-me")
            text = zipText(LogCooker.getLogZip())
            if (text.contains("zip-me")) break
            Thread.sleep(100)
        }
        assertTrue(text, text.contains("zip-me"))

        // save() text is written when the buffer is forced out (th)
        GNSmartLog.save("kept-line")
        LogCooker.th("T", RuntimeException("boom"))
        assertTrue(File(FileHelper.Today.getLogDir(), "save.log").readText().contains("kept-line"))
    }
}
