/*
 * This is a BullFrameLayout whose constructors only pass through to the parent. Its one behaviour
 * is to call the inherited createFragment with its own view id each time it is attached to a
 * window.
 */
package com.lantaza

import android.content.Context
import android.util.AttributeSet

import com.lantaza.view.view.BullFrameLayout

class LantaZaView: BullFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The id is read at attach time, so whatever id the view holds by then is the one passed
        // on.
        createFragment(id)
    }


}
