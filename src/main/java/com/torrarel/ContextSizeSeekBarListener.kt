/*
 * Writes a seek bar's progress into a text view as a character count.
 */
package com.torrarel

import android.widget.SeekBar
import android.widget.TextView

internal class ContextSizeSeekBarListener(private val contextSizeValue: TextView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The view is non-null here, so every progress change rewrites its text.
        contextSizeValue.text = "$progress символов"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
