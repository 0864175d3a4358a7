/*
 * Plays short feedback sounds, such as scan success or error, through one shared static SoundPool.
 * Each named method passes a file name to play. play stops the last stream, then either replays a
 * cached sample or loads the file and starts it once loading ends.
 */
package com.galnodex.datamobile.common.helpers;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class Sounds {

    /**
     * Created by getSoundPool on the first play and kept afterwards.
     */
    static SoundPool mSoundPool;
    static int mSoundID;
    /**
     * Holds the stream from the last play; SoundPool.play returns 0 on failure, so the next stop
     * is skipped.
     */
    private static int mStreamID;
    private static final Map<String, Integer> mSampleIds = new HashMap<>();

    public static void playSoundScannerOk() throws Exception {
        play("barcodeok.mp3");
    }

    public static void playSoundScannerError() throws Exception {
        play("barcoderror.mp3");
    }

    /**
     * Plays the same file as playSoundScannerError.
     */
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
        // mStreamID starts at 0, so the first call skips stop.
        if (mStreamID > 0)
            mSoundPool.stop(mStreamID);
        // Each file is loaded once from Constants.soundsPath() and its sample id is reused.
        Integer cached = mSampleIds.get(filename);
        if (cached != null) {
            // Half volume on both channels, priority 1, no looping, normal rate.
            mStreamID = mSoundPool.play(cached, 0.5f, 0.5f, 1, 0, 1f);
            return;
        }
        mSoundID = mSoundPool.load(Constants.soundsPath() + filename, 1);
        mSampleIds.put(filename, mSoundID);
        // Playback starts once the sound file has finished loading
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays whichever sample has just finished loading; the pool keeps a single
                // listener, which each new load sets again.
                mStreamID = soundPool.play(sampleId, 0.5f, 0.5f, 1, 0, 1f);
            }
        });
    }

    public static SoundPool getSoundPool() throws Exception {

        // A null pool yields a new one with one stream at a time on the music stream; play stores
        // it, so later calls reuse it.
        if (mSoundPool == null)
            return new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        else {
            return mSoundPool;
        }

    }
}
