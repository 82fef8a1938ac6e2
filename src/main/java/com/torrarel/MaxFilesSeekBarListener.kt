/*
 * Mirrors a seek bar's progress into a label, updating it on every change, whether the user or
 * code made it.
 */
package com.torrarel

import android.widget.SeekBar
import android.widget.TextView

class MaxFilesSeekBarListener internal constructor(
    private val maxFilesText: TextView?
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        maxFilesText?.text = "Максимальное количество файлов: $progress"
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
