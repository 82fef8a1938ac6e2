/*
 * Shows a seek bar's progress in a text view as a buffer size counted in requests.
 */
package com.torrarel

import android.widget.SeekBar
import android.widget.TextView

class BufferSizeSeekBarListener internal constructor(
    private val bufferSizeText: TextView?
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user and programmatic changes alike. A null view skips the update.
        bufferSizeText?.text = "Размер буфера: $progress запросов"
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
