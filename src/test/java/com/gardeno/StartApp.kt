/*
 * Walks the visible view tree for its texts and draws the decor view into a bitmap saved as a PNG.
 * A bare ReactApplicationContext is then built so that each package outside com.facebook.react can
 * be asked for its native modules and view managers.
 */
package com.gardeno

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.gardeno.init.LaunchActivity
import com.gardeno.testing.ShadowArguments
import com.gardeno.testing.ShadowJniTools
import com.gardeno.testing.ShadowSoLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start on the host: the real MainApplication, then LaunchActivity as the launcher
 * starts it. Prints the texts on screen, writes a screenshot (-Dstart.png=FILE, default
 * target/start.png) and lists the React Native modules and views the app registers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowSoLoader::class, ShadowArguments::class, ShadowJniTools::class],
    instrumentedPackages = ["com.facebook.soloader", "com.facebook.react.bridge"], qualifiers = "w360dp-h640dp-xhdpi")
/**
 * NATIVE graphics mode makes draw render real pixels into the bitmap. The fixed qualifiers set the
 * screen the decor view is laid out on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        val root = activity.window.decorView
        println("== ${activity.javaClass.name} on screen:")
        texts(root).forEach { println("  $it") }
        // The bitmap takes the decor view's size after setup's layout pass. At xhdpi's 2x density,
        // w360dp gives a width of 720 pixels.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // The system property overrides the default path. Creating the parent folders lets a fresh
        // output folder work.
        val file = File(System.getProperty("start.png", "target/start.png")).absoluteFile.apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality value of 100 does not change the output.
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $file")

        // A separate context is enough for packages to build modules and view managers. It is not
        // the context the running host uses.
        val context = ReactApplicationContext(activity.application)
        println("== React Native packages of MainApplication (modules, views):")
        for (p in (activity.application as MainApplication).reactNativeHost.reactInstanceManager.packages) {
            // Packages whose class lives under com.facebook.react are skipped, so only the app's
            // and third-party packages are listed.
            if (p.javaClass.name.startsWith("com.facebook.react.")) continue
            // Turbo packages report their module names from the info provider without constructing
            // them. Other packages create their modules, and each module is named.
            val modules = if (p is TurboReactPackage) p.reactModuleInfoProvider.reactModuleInfos.keys else p.createNativeModules(context).map { it.name }
            println("  ${p.javaClass.name}: $modules ${p.createViewManagers(context).map { it.name }}")
        }
    }

    /**
     * Collects texts depth-first in child order. A view that is not shown drops its whole subtree.
     * A TextView, including subclasses such as Button, yields its own text and is not searched
     * further.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
