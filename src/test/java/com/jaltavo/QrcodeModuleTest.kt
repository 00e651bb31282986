/*
 * Calls QrcodeModule.startScan as JS would and checks what reaches its Callback. In the
 * granted-permission case, the test follows the started ScannerActivity, feeds it camera frames
 * and returns its result through the React context. In the denied case, AskingActivity captures
 * the permission listener so the test can answer it with a denial. moduleOver marks the camera
 * feature present, makes the activity current through onHostResume, and returns the module
 * together with its context.
 */
package com.jaltavo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jaltavo.zxing.scanner.ScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** "QrcodeModule" called as JS calls it; the camera is a device, so the scanner is handed a frame showing a QR code. */
@RunWith(RobolectricTestRunner::class)
class QrcodeModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Any?>()

    /**
     * Only stores the listener it is given, so the test decides when and how the permission
     * request is answered.
     */
    class AskingActivity : Activity(), PermissionAwareActivity {
        var listener: PermissionListener? = null

        override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
            this.listener = listener
        }
    }

    private fun moduleOver(activity: Activity) = ReactApplicationContext(app).let { context ->
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        context.onHostResume(activity)
        QrcodeModule(context) to context
    }

    @Test
    fun scannedQrCodeReachesTheCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (module, context) = moduleOver(activity)
        module.startScan("Scan", true, Callback { results.addAll(it) })
        // startScan is expected to start ScannerActivity for a result from the host activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScannerActivity::class.java.name, started.intent.component!!.className)

        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, started.intent).setup().get()
        val text = "https://example.com/device?id=42"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // Builds a 240×240 luminance frame. Index it is column it % 240 and row it / 240, and each
        // pixel is dark (0) where the QR matrix is set and 255 elsewhere.
        val frame = ByteArray(240 * 240) { if (matrix[it % 240, it / 240]) 0 else 255.toByte() }
        // A uniform mid-grey frame holds no code, so the scanner must keep running.
        scanner.onFrame(ByteArray(240 * 240) { 128.toByte() }, 240, 240)
        assertEquals(false, scanner.isFinishing)
        scanner.onFrame(frame, 240, 240)
        // The scanner's result code and intent are handed to the context with the original request
        // code, as the system would deliver them.
        context.onActivityResult(activity, started.requestCode, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(listOf<Any?>(text), results)
    }

    @Test
    fun refusedCameraIsReported() {
        val activity = Robolectric.buildActivity(AskingActivity::class.java).setup().get()
        val (module, context) = moduleOver(activity)
        module.startScan("Scan", true, Callback { results.addAll(it) })
        // Answers the stored listener with PERMISSION_DENIED for CAMERA. The callback must get
        // E_PERMISSION_MISSING, and no activity is started.
        activity.listener!!.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf<Any?>("E_PERMISSION_MISSING"), results)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // a later result does not reach the spent callback
        context.onActivityResult(activity, 1, Activity.RESULT_OK, Intent())
        assertEquals(listOf<Any?>("E_PERMISSION_MISSING"), results)
    }
}
