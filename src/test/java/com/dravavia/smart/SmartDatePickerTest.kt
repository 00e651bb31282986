/*
 * Builds the date picker's view the way React Native does and sets it to 10 March 2024 in date
 * mode. It then lays the picker out and drags the year wheel up by 100 px, expecting a dateChange
 * to JS that carries 10 March 2025.
 */
package com.dravavia.smart

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.henninghall.date_picker.DatePickerPackage
import com.henninghall.date_picker.PickerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The npm date picker the older app registers: its wheels (aapt-built layout) answer a drag with a dateChange to JS. */
@RunWith(SmartRunner::class)
class SmartDatePickerTest : SmartCase() {
    @Suppress("UNCHECKED_CAST")
    @Test
    fun draggingTheYearWheelReportsTheNewDate() {
        // first throws if the app's React host registers no DatePickerPackage, and single below
        // requires exactly one view manager.
        val pkg = MainApplication.getAppInstance().reactNativeHost.reactInstanceManager.packages.first { it is DatePickerPackage }
        val manager = pkg.createViewManagers(js).single() as SimpleViewManager<PickerView>
        // Js is both the view's context and its React context, so its events land in js.events.
        val picker = manager.createView(1, ThemedReactContext(js, js), null, null, null) as PickerView
        manager.updateProperties(picker, ReactStylesDiffMap(JavaOnlyMap.of("date", "2024-03-10T12:00:00.000Z", "mode", "date",
            "locale", "en", "androidVariant", "iosClone", "timezoneOffsetInMinutes", "0", "id", "p1")))
        // An exact 600x500 layout gives the wheels a size for the touches to hit.
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        picker.layout(0, 0, 600, 500)
        val year = picker.findViewWithTag<View>("year")
        val t = SystemClock.uptimeMillis()
        // Down at y 250, then move and up at y 150, all with one timestamp.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 250f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f))
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
        waitFor { js.named("dateChange").isNotEmpty() }
        // Only the date part is compared, so the time of day in the reply does not matter.
        assertEquals("2025-03-10", (js.named("dateChange").last() as ReadableMap).getString("date")!!.take(10))
    }
}
