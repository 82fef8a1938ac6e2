/*
 * Shows a seek bar's progress in a text view as a logging interval in seconds.
 */
package com.torrarel

import android.widget.SeekBar
import android.widget.TextView

class LogIntervalSeekBarListener internal constructor(
    private val logIntervalText: TextView?
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user and programmatic changes alike. A null view skips the update.
        logIntervalText?.text = "Интервал записи: $progress секунд"
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
