/*
 * Shows a seek bar's progress in a text view as a storage period in days.
 */
package com.torrarel

import android.widget.SeekBar
import android.widget.TextView

class AutoDeleteDaysSeekBarListener internal constructor(
    private val autoDeleteDaysText: TextView?
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user and programmatic changes alike. A null view skips the update.
        autoDeleteDaysText?.text = "Период хранения: $progress дней"
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
