package com.galnodex.datamobile.common.helpers;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * All state is static, so one pool and one sound id are shared by every caller.
 */
public class Sounds {

    static SoundPool mSoundPool;
    static int mSoundID;

    public static void playSoundScannerOk() throws Exception {
        play("barcodeok.mp3");
    }

    public static void playSoundScannerError() throws Exception {
        play("barcoderror.mp3");
    }

    public static void playError() throws Exception {
        play("barcoderror.mp3");
    }

    public static void playSoundEgaisPart() throws Exception {
        play("EgaisPart.mp3");
    }

    public static void playSoundUnknownBC() throws Exception {
        play("UnknownBarcode.mp3");
    }

    public static void playSoundNewDocs() throws Exception {
        play("newdocs.mp3");
    }

    public static void playSoundDeleteDocs() throws Exception {
        play("deletedocs.mp3");
    }

    public static void playMultiDocNewRows() throws Exception {
        play("MultiDocNewRows.mp3");
    }

    public static void play(String filename) throws Exception {
        mSoundPool = getSoundPool();
        // mSoundID starts at 0, so the first call skips stop.
        if (mSoundID > 0)
            mSoundPool.stop(mSoundID);
        // The file is loaded again on every call from Constants.soundsPath().
        mSoundID = mSoundPool.load(Constants.soundsPath() + filename, 1);
        // Playback starts once the sound file has finished loading
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Half volume on both channels, priority 1, no loop, normal rate.
                mSoundPool.play(mSoundID, 0.5f, 0.5f, 1, 0, 1f);
            }
        });
    }

    public static SoundPool getSoundPool() throws Exception {

        // The pool allows one stream at a time. It stays cached only because play stores the
        // result in mSoundPool.
        if (mSoundPool == null)
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        else {
            return mSoundPool;
        }

    }
}
