/*
 * Drives a scan engine attached over a serial port. connectToScanner powers the engine on and
 * keeps the port's input stream. Each onStartScan sets the shared volatile scan flag, restarts a
 * 4-second timer that ends the attempt with an error sound and trigger off, and either re-arms the
 * running reader thread or starts a new one. The reader thread loops while the flag is set and
 * reads up to 512 bytes per pass. On the first non-empty read it clears the flag, cancels the
 * timer, turns the trigger off and posts the text to the UI thread for sendBarcode.
 */
package com.galnodex.datamobile.common.terminals;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.example.scandemo.SerialPort;
import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

import java.io.InputStream;

public class Cruiser extends BaseScanner {

    /**
     * This context must be an Activity by the time a barcode arrives, because the reader thread
     * casts it to post onto the UI thread.
     */
    Context context;
    ReadThread mReadThread;
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    ScanInterface mScanInterface;
    String barcode;
    CountDownTimer cdt;
    /**
     * Volatile because the timer's onFinish, cancelScanBad and the reader thread all write it from
     * different threads.
     */
    volatile boolean scan = false;

    public Cruiser(Context context, ScanInterface mScanInterface) {
        this.context = context;
        this.mScanInterface = mScanInterface;
    }

    @Override
    public void openSettings(){
        AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_scanner_settings_not_in_dm));
    }

    public boolean connectToScanner(){

        try {

            // If opening or powering the port throws before getInputStream, mInputStream stays
            // null, and the reader thread later sends that case to cancelScanBad.
            mSerialPort = new SerialPort(0, 9600, 0);
            mSerialPort.scaner_poweron();
            mInputStream = mSerialPort.getInputStream();

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onStartScan(){

        try {

            // Cancelling the previous timer stops an older attempt's onFinish from clearing the
            // flag during this new attempt.
            if (cdt != null) {
                cdt.cancel();
            }
            scan = true;

            // Stop waiting for a barcode after 4 seconds
            cdt = new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {

                    // Runs only if no barcode cancelled the timer first; clearing the flag lets
                    // the reader loop end once its pending read returns.
                    scan = false;

                    SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
                    mSerialPort.scaner_trigoff();
                }

            }.start();
            // The reader starts once the flag and the timer it cancels are set.
            if (mReadThread != null && mReadThread.isAlive()) {
                // A live reader keeps looping on the flag set above, so only the trigger is
                // re-armed; a new thread instead triggers the engine itself at the top of run.
                mSerialPort.scaner_trigon();
            } else {
                mReadThread = new ReadThread();
                mReadThread.start();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeScanner(){
    }

    /**
     * Only a null barcode is dropped, so an empty string still reaches the listener, and no sound
     * is played here because the reader thread already played it.
     */
    public void sendBarcode(BarcodeArgs args){

        try {
            if (args.getBarcode() != null){
                mScanInterface.onBarcodeScanned(args);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Failure path for the reader thread. It uses cdt and mSerialPort directly, so onStartScan and
     * connectToScanner must have run first.
     */
    public void cancelScanBad(){
        cdt.cancel();
        scan = false;
        SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerError);
        mSerialPort.scaner_trigoff();
    }

    @Override
    public void setContext(Context context) {
        // Only the reference changes; the serial port and any running reader thread are left as
        // they are.
        this.context = context;
    }

    @Override
    public void setContext(Context context, ScanInterface base) {
        this.context = context;
        this.mScanInterface = base;
    }

    private class ReadThread extends Thread {

        @Override
        public void run() {

            super.run();
            mSerialPort.scaner_trigon();
            // The flag is checked once per pass, so ending a scan from the timer takes effect only
            // after the current read returns.
            while (scan) {
                System.out.println(scan);
                final StringBuffer data_buffer;
                int readlen = 0;
                try {
                    // One read is taken as the whole barcode: a 13-character code arriving in one
                    // chunk gives readlen 13 and a 13-character string.
                    byte[] readBuffer = new byte[512];
                    if (mInputStream == null){
                        cancelScanBad();
                        return;
                    }
                    readlen = mInputStream.read(readBuffer);
                    if (readlen > 0) {
                        data_buffer = new StringBuffer();
                        String temp = new String(readBuffer, 0, readlen, "UTF-8");
                        data_buffer.append(temp);

                        if (data_buffer.length() != 0){

                            // Clearing the flag ends the loop after this pass, and cancelling the
                            // timer keeps its onFinish from playing the error sound after a good
                            // read.
                            scan = false;
                            cdt.cancel();
                            mSerialPort.scaner_trigoff();

                            SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Runs on the UI thread; data_buffer is final so this Runnable
                                    // can capture it.
                                    sendBarcode(new BarcodeArgs(data_buffer.toString()));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    cancelScanBad();
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
