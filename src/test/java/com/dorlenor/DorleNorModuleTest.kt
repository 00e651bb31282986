/*
 * Calls the module's dialog, toast, loading and upgrade methods over a live Activity and reads the
 * outcome of each through named callbacks that all append to one list. ShadowArguments is
 * installed and the React bridge package is instrumented so the bridge classes run under
 * Robolectric. Dialogs appear only after main-looper work, so every tap settles the looper first;
 * the order of entries in results shows which callback each button fired.
 */
package com.dorlenor

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.dravavia.common.R
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.gardeno.testing.ShadowArguments
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The "DorleNor" module called as JS calls it: each dialog's button sends its result back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class], instrumentedPackages = ["com.facebook.react.bridge"])
class DorleNorModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var module: DorleNorModule
    private lateinit var activity: Activity
    private val results = mutableListOf<String>()

    /**
     * Each callback records its name followed by its arguments, joined with spaces; for example, a
     * click on item 1 gives "picked 1".
     */
    private fun cb(name: String) = Callback { args -> results.add((listOf(name) + args).joinToString(" ")) }

    /**
     * Runs the main looper 20 times with 20 ms pauses, about 400 ms in all, so dialogs posted to
     * it are shown.
     */
    private fun settle() {
        for (i in 0 until 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Settles first so that the dialog holding this id is already in the decor view when the click
     * is made.
     */
    private fun tap(id: Int) {
        settle()
        activity.window.decorView.findViewById<View>(id).performClick()
    }

    @Before
    fun setUp() {
        Utils.init(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // JUnit creates a new instance for each test, so results starts empty and each test has
        // its own module and Activity.
        module = DorleNorModule(ReactApplicationContext(app))
    }

    @Test
    fun twoButtonDialogsReportTheTappedButton() {
        module.showCustomDialog("T", "D", "Left", "Right", cb("success"), cb("fail"))
        tap(R.id.tv_cancel)
        module.showAlert("T", "M", "Cancel", "OK", cb("ok"), cb("cancel"))
        tap(R.id.tv_confirm)
        module.showPrompt("T", "M", "Cancel", "OK", cb("cancel"), cb("ok"))
        tap(R.id.tv_cancel)
        module.showUpdateAlert("New", "notes", "Update", "Later", cb("update"), cb("later"))
        tap(R.id.tv_confirm)
        module.singleAlert("T", "M", "Got it", cb("single"))
        settle()
        // singleAlert hides tv_cancel and puts its one label on tv_confirm.
        assertEquals(View.GONE, activity.window.decorView.findViewById<TextView>(R.id.tv_cancel).visibility)
        assertEquals("Got it", activity.window.decorView.findViewById<TextView>(R.id.tv_confirm).text.toString())
        tap(R.id.tv_confirm)
        // The argument order of the callbacks differs by method: the custom dialog's left button
        // gives its second callback (fail), showAlert's confirm gives its first (ok), showPrompt's
        // cancel gives its first (cancel), and the update alert's confirm gives update.
        assertEquals(listOf("fail", "ok", "cancel", "update", "single"), results)

        module.showForceAlert("T", "M", "OK", cb("force"))
        settle()
        // closeAllAlert removes the force alert, so no tv_title is left in the decor view.
        module.closeAllAlert()
        settle()
        assertNull(activity.window.decorView.findViewById(R.id.tv_title))
    }

    @Test
    fun threeButtonDialogAndActionSheet() {
        module.showDialog("T", "D", "Ok", "Other", "Close", cb("ok"), cb("other"))
        settle()
        // showDialog uses a platform AlertDialog, and its neutral button reports through the
        // second callback, named other.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        module.showActionSheet("Pick", JavaOnlyArray.of("Camera", "Album"), cb("picked"))
        settle()
        val sheet = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Album", shadowOf(sheet).items[1])
        // Clicking the second item reports its index, so the last entry is "picked 1".
        shadowOf(sheet).clickOnItem(1)
        assertEquals(listOf("other", "picked 1"), results)
    }

    @Test
    fun toastLoadingAndUpgradeRequest() {
        module.showMessage("Saved", false)
        settle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        module.showLoading("Please wait")
        settle()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals("Please wait", loading.findViewById<TextView>(R.id.progress_tv).text.toString())
        module.dismissLoading()
        settle()
        // dismissLoading hides the same dialog instance that showLoading opened.
        assertFalse(loading.isShowing)

        var requests = 0
        // Subscribes to this LiveEventBus key before the call, so the counter shows that
        // showUpdateDialogForMggo posts exactly once.
        LiveEventBus.get("key_show_mggo_upgrade_dialog", String::class.java).observeForever { requests++ }
        module.showUpdateDialogForMggo()
        settle()
        assertEquals(1, requests)
    }
}
