package com.galnodex.datamobile.common.instruments

import android.media.AudioManager
import android.media.SoundPool
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.obj.Enums
import java.io.File

/**
 * Plays the signal of a sound type from the sounds folder: the file and the on/off switch come from
 * the sound settings (DMSettings.soundSettingItems), all of it only while EnableSound is on.
 */
class SoundInstruments private constructor() {
    private var soundPool: SoundPool? = null
    private val loaded = HashMap<String, Int>()

    fun play(type: Enums.SoundType) {
        try {
            if (!DMSettings.EnableSound) return
            val item = DMSettings.soundSettingItems.firstOrNull { it.type == type }
            if (item != null && !item.isEnabled) return
            val file = File(Constants.soundsPath() + (item?.filename ?: type.defaultFileName))
            if (!file.exists()) return
            val pool = soundPool ?: SoundPool(5, AudioManager.STREAM_MUSIC, 0).also { soundPool = it }
            val id = loaded[file.path]
            if (id != null) {
                pool.play(id, 1f, 1f, 0, 0, 1f)
            } else {
                pool.setOnLoadCompleteListener { p, sampleId, status -> if (status == 0) p.play(sampleId, 1f, 1f, 0, 0, 1f) }
                loaded[file.path] = pool.load(file.path, 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Frees the loaded sounds, e.g. after the sound files were changed. */
    fun clearSoundPool() {
        soundPool?.release()
        soundPool = null
        loaded.clear()
    }

    companion object {
        private var mInstance: SoundInstruments? = null

        fun getInstance(): SoundInstruments = mInstance ?: SoundInstruments().also { mInstance = it }
    }
}
