/*
 * Plays named application sounds only while DMSettings.EnableSound is on, delegating each one to
 * the matching Sounds method. Every method follows the same pattern: check the setting, play, and
 * catch any Exception so that a playback failure is printed to the stack trace instead of reaching
 * the caller. Because the setting is read on each call, switching sounds off or on takes effect
 * from the next call without reinitialising anything.
 */
package com.galnodex.datamobile.common.helpers

import com.galnodex.datamobile.common.DMSettings

class SoundManager {
    companion object {
        fun playError() {
            try {
                if (DMSettings.EnableSound) Sounds.playError()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundEgaisPart() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundEgaisPart()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundScannerOk() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundScannerOk()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundScannerError() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundScannerError()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundUnknownBC() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundUnknownBC()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundNewDocs() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundNewDocs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playSoundDeleteDocs() {
            try {
                if (DMSettings.EnableSound) Sounds.playSoundDeleteDocs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun playMultiDocNewRows() {
            try {
                if (DMSettings.EnableSound) Sounds.playMultiDocNewRows()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
