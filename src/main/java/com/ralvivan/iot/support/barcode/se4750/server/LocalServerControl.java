/*
 * Serves one client connection over a local socket, turning each request read from it into a call
 * on the handler obtained from a.a() and writing back a reply. startListening runs a loop on a
 * pool thread that reads RequestData objects until a read returns null or throws, then closes the
 * socket and passes it to barcodeLock.c. Each request goes through handleReceivedMessage, where
 * most commands first require that barcodeLock.b accepts this socket and that command 1 has set
 * isCameraInited; any failure is packed into the reply instead of ending the loop. Commands that
 * register listeners make later, unrequested messages with codes 100 to 109 go out through the
 * same socket helper.
 */
package com.ralvivan.iot.support.barcode.se4750.server;

import android.content.Context;
import android.hardware.Camera;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.ralvivan.gt;
import com.ralvivan.iot.support.barcode.se4750.transport.bean.RequestData;
import com.ralvivan.iot.support.barcode.se4750.transport.bean.ResponseData;
import com.ralvivan.obfuscation.KeepMarkerInterfaces;
import com.zebra.adc.decoder.BarCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance is bound to the one socket given to its constructor, and its per-connection state
 * is that socket, the helper wrapping it and the isCameraInited flag.
 */
public class LocalServerControl implements KeepMarkerInterfaces.KeepJustThisClass {

    private static final String TAG = "LocalServerControl";

    /**
     * Runs the blocking read loop submitted by startListening; a cached pool starts a thread on
     * demand, so the submit never waits for a free worker.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    static {

        // Loaded in the static initializer, so the native code is present before any instance
        // exists or any handler method runs; IAL and SDL go first, then one reader library chosen
        // by SDK level.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");
        // KITKAT or newer loads barcodereader44, SDK 18 (the only level between 18 and KITKAT)
        // loads barcodereader43, and anything older loads the plain barcodereader.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            System.loadLibrary("barcodereader44");
        } else if (Build.VERSION.SDK_INT >= 18) {
            System.loadLibrary("barcodereader43");
        } else {
            System.loadLibrary("barcodereader");
        }
    }

    /**
     * Requests, replies and callback pushes all travel over this socket, and it is also the value
     * handed to barcodeLock's a, b and c calls.
     */
    private LocalSocket localSocket;

    private Context context;

    /**
     * Called with this connection's socket: a when command 1 opens, b before guarded commands, c
     * on close, failed open or disconnect.
     */
    private b barcodeLock;

    private a barCodeReaderHandler;
    /**
     * Set only by command 1 from the handler's a(cameraId, context) result and cleared only by
     * command 4; while false, checkIsCameraInited rejects every guarded command.
     */
    private boolean isCameraInited;

    private com.ralvivan.iot.support.barcode.se4750.transport.utils.b localSocketUtil;

    /**
     * The helper is built over the same socket the instance stores, so reads and replies share one
     * connection; no I/O happens until startListening.
     */
    public LocalServerControl(Context context, LocalSocket localSocket) {
        this.context = context;
        this.localSocket = localSocket;
        localSocketUtil = new com.ralvivan.iot.support.barcode.se4750.transport.utils.b(localSocket);
        this.barcodeLock = b.a();

        barCodeReaderHandler = a.a();
    }

    /**
     * Returns right after submitting the loop; requests are then handled one at a time, in arrival
     * order, on that single pool thread.
     */
    public void startListening() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {

                while (true) {
                    RequestData data;
                    try {
                        // The loop treats a null from the helper's read as the client having gone
                        // away.
                        data = localSocketUtil.a(RequestData.class);
                        // End of input closes the socket and leaves the loop, which ends the pool
                        // task.
                        if (data == null) {
                            close();
                            break;
                        } else {
                            handleReceivedMessage(data);
                        }
                    } catch (IOException e) {
                        // An IOException, whether from the read or from sending a reply inside
                        // handleReceivedMessage, lands here and tears the connection down the same
                        // way as end of input.
                        e.printStackTrace();
                        close();
                        break;
                    }


                }
            }
        });


    }

    /**
     * Shuts both directions before closing; the finally block passes the socket to c on the object
     * b.a() returns, the same call the constructor used, and it runs even when shutdown or close
     * throws.
     */
    private void close() {
        // With a null socket nothing runs, including the c call.
        if (localSocket != null) {
            try {
                localSocket.shutdownInput();
                localSocket.shutdownOutput();
                localSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                b.a().c(localSocket);
            }
        }
    }

    /**
     * Dispatches on cmd and always answers once: the finally block sends a reply carrying
     * responseData and, if anything failed, a Throwable with its text. A cmd matching no case gets
     * an empty reply with no error. An IOException from that send propagates to the listen loop,
     * which closes the connection.
     */
    private void handleReceivedMessage(RequestData data) throws IOException {


        // Stays null on success; a case sets it directly or the catch builds it from an exception,
        // and the reply carries it either way.
        Throwable throwable = null;
        int cmd = data.getCmd();
        // Filled only by commands that return values; sent empty for the rest and whenever a
        // failure happens before the put.
        Bundle responseData = new Bundle();
        gt.e(TAG, "server received cmd-->" + data.getCmd());
        try {
            switch (cmd) {
                // Open: only when barcodeLock.a(localSocket) returns true is a camera chosen and
                // the handler initialised; if the handler returns false, the socket is passed to
                // barcodeLock.c before the error reply.
                case 1:
                    if (barcodeLock.a(localSocket)) {
                        // Throws RuntimeException when no camera matches; the catch below then
                        // calls c when isCameraInited is false and b accepts this socket.
                        int cameraId = getCamera4750Id();
                        isCameraInited = barCodeReaderHandler.a(cameraId, context);
                        if (!isCameraInited) {
                            throwable = new Throwable("open barcodeReader failed");
                            barcodeLock.c(localSocket);
                        }
                    } else {
                        throwable = new Throwable("barcodeReader is locked by others");
                    }
                    break;
                // Close: needs both checks, calls q on the handler, clears the flag and passes the
                // socket to c, so every guarded command fails again until a new command 1
                // succeeds.
                case 4:
                    // Both checks throw instead of returning false, so a failed guard aborts the
                    // command and its message reaches the client as the reply error; every guarded
                    // case below relies on this.
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.q();
                        isCameraInited = false;

                        barcodeLock.c(localSocket);
                    }

                    break;
                case 2:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.i();
                    }
                    break;
                case 3:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.j();
                    }
                    break;
                // Takes only the first key the params key set yields, and that key must be a
                // decimal string: key "305" with int 1 becomes a(305, 1). Further keys are
                // ignored, an empty Bundle produces no "result", and a non-numeric key throws
                // NumberFormatException, which is reported as the reply error.
                case 5:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        Bundle params = data.getParams();
                        Set<String> keys = params.keySet();
                        Iterator<String> iterator = keys.iterator();
                        if (iterator.hasNext()) {
                            String key = iterator.next();
                            int keyInt = Integer.parseInt(key);
                            int result = barCodeReaderHandler.a(keyInt, params.getInt(key));
                            responseData.putInt("result", result);
                        }
                    }
                    break;
                // Same single-key scheme as command 5, except the value is read with getString and
                // passed to the String overload.
                case 6:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        Bundle params = data.getParams();
                        Set<String> keys = params.keySet();
                        Iterator<String> iterator = keys.iterator();
                        if (iterator.hasNext()) {
                            String key = iterator.next();
                            int keyInt = Integer.parseInt(key);
                            int result = barCodeReaderHandler.a(keyInt, params.getString(key));
                            responseData.putInt("result", result);
                        }
                    }
                    break;

                case 7:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.n();
                    }
                    break;

                case 8:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.o();
                    }
                    break;
                // No guard here, so this query answers without the lock or an open reader.
                case 9:
                    responseData.putInt("result", barCodeReaderHandler.b());
                    break;
                // Also unguarded: fills a fresh BarCodeReader.l through the handler for the index
                // in "readerId" and copies its c and d fields into "facing" and "orientation". A
                // missing "readerId" reads as 0, the Bundle.getInt default.
                case 10:
                    Bundle params = data.getParams();
                    int cameraId = params.getInt("readerId");
                    BarCodeReader.l cameraInfo = new BarCodeReader.l();
                    barCodeReaderHandler.a(cameraId, cameraInfo);
                    responseData.putInt("facing", cameraInfo.c);
                    responseData.putInt("orientation", cameraInfo.d);
                    break;
                case 11:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.c();
                    }
                    break;
                case 12:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.d();
                    }
                    break;
                case 13:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.e();
                    }
                    break;
                case 14:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        // Reuses the params variable declared in case 10; all cases of a Java
                        // switch share one scope, so only an assignment is possible here.
                        params = data.getParams();
                        int propNum = params.getInt("propNum");
                        int result = barCodeReaderHandler.a(propNum);
                        responseData.putInt("result", result);
                    }
                    break;
                case 15:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int propNum = params.getInt("propNum");
                        String result = barCodeReaderHandler.b(propNum);
                        responseData.putString("result", result);
                    }
                    break;
                // Commands 16 and 17 read the key "paramNum" while 14 and 15 read "propNum"; a
                // client sending the other name gets 0 from Bundle.getInt.
                case 16:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int propNum = params.getInt("paramNum");
                        int result = barCodeReaderHandler.c(propNum);
                        responseData.putInt("result", result);
                    }
                    break;
                case 17:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int propNum = params.getInt("paramNum");
                        String result = barCodeReaderHandler.d(propNum);
                        responseData.putString("result", result);
                    }
                    break;

                case 18:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.f();
                    }
                    break;
                case 19:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        // getByteArray yields null when the key is absent, and whatever it returns
                        // goes to the handler unchanged.
                        byte[] bytes = params.getByteArray("callbackBuffer");
                        barCodeReaderHandler.a(bytes);
                    }
                    break;
                case 20:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        String filePath = params.getString("FilePath");
                        // Absent boolean keys read as false under Bundle.getBoolean.
                        boolean forceDownload = params.getBoolean("forceDownload");
                        boolean ignoreSignature = params.getBoolean("IgnoreSignature");
                        int result = barCodeReaderHandler.a(filePath, forceDownload, ignoreSignature);
                        responseData.putInt("result", result);
                    }
                    break;
                case 21:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addStartVideoCapture();
                    }
                    break;
                case 22:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addStartViewFinder();
                    }
                    break;
                case 23:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.g();
                    }
                    break;
                case 24:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.h();
                    }
                    break;
                case 25:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int previewType = params.getInt("mode");
                        int result = barCodeReaderHandler.e(previewType);
                        responseData.putInt("result", result);
                    }
                    break;
                case 26:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        // The reply stores a boolean under "result", so the client must read it
                        // with getBoolean, unlike the int results of other commands.
                        boolean result = barCodeReaderHandler.k();
                        responseData.putBoolean("result", result);
                    }
                    break;
                case 27:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int value = params.getInt("value");
                        barCodeReaderHandler.f(value);
                    }
                    break;
                case 28:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.l();
                    }
                    break;
                case 29:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        int degrees = params.getInt("degrees");
                        barCodeReaderHandler.g(degrees);
                    }
                    break;
                case 30:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        responseData.putInt("result", barCodeReaderHandler.m());
                    }
                    break;
                case 31:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        responseData.putByteArray("result", barCodeReaderHandler.p());
                    }
                    break;
                case 32:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();
                        // The Surface travels inside the request Bundle as a Parcelable;
                        // getParcelable returns null if the key is absent.
                        Surface surface = params.getParcelable("surface");
                        barCodeReaderHandler.a(surface);
                    }
                    break;
                case 33:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addAutoFocus();
                    }
                    break;
                case 34:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        barCodeReaderHandler.r();
                    }
                    break;
                case 35:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        params = data.getParams();

                        // The client keys are "initialDelay" and "secondaryDelay"; either one
                        // missing reads as 0.
                        int initialDelay = params.getInt("initialDelay");
                        int secondDelay = params.getInt("secondaryDelay");

                        barCodeReaderHandler.b(initialDelay, secondDelay);
                    }
                    break;
                case 36:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {

                        addDecodeCallback();
                    }
                    break;
                case 37:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addTakePicture();
                    }
                    break;
                case 38:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addOneShotPreviewCallback();
                    }
                    break;
                case 39:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addPreviewCallbackWithBuffer();
                    }
                    break;
                case 40:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addZoomChangeListener();
                    }
                    break;
                case 41:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        addErrorCallback();
                    }
                    break;
                case 42:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        // Takes the handler's current parameters object, applies every request key
                        // to it as a string pair, then hands the object back through
                        // a(parameters). Values must be sent as strings: a non-string entry reads
                        // as null through getString.
                        BarCodeReader.h parameters = barCodeReaderHandler.s();
                        params = data.getParams();
                        Set<String> keySet = params.keySet();
                        for (String keyString : keySet) {
                            parameters.a(keyString, params.getString(keyString));
                        }
                        barCodeReaderHandler.a(parameters);
                    }
                    break;
                case 43:
                    if (checkIsLockedByCurrent() && checkIsCameraInited()) {
                        // The parameters object is rendered to one string by b(), split into pairs
                        // by getParametersFlattern, and each pair is copied into the reply as a
                        // string keyed by its name.
                        String s = barCodeReaderHandler.s().b();
                        Map<String, String> parametersFlattern = getParametersFlattern(s);
                        Set<String> keySet = parametersFlattern.keySet();
                        for (String keyString : keySet) {
                            String get = parametersFlattern.get(keyString);
                            responseData.putString(keyString, get);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Guard failures, NumberFormatException and handler errors all end here; for example,
            // an unlocked client gets the message "BarcodeReader obj is not locked by current".
            e.printStackTrace();
            // An exception without a message, such as a bare NullPointerException, is reported by
            // its toString, so the client always gets some text.
            throwable = new Throwable(e.getMessage() == null ? e.toString() : e.getMessage());
            // Only for a failed open: matches the c call in case 1 for a false handler result,
            // covering the path where getCamera4750Id or the handler throws instead.
            if (cmd == 1 && !isCameraInited && barcodeLock.b(localSocket)) {
                barcodeLock.c(localSocket);
            }
        } finally {
            // Runs on success and failure alike, so every request gets exactly one reply; its
            // command number is produced from cmd by utils.a.b.
            sendData2Client(com.ralvivan.iot.support.barcode.se4750.transport.utils.a.b(cmd), responseData, throwable);
        }


    }


    /**
     * Returns the index of the first camera reporting back-facing at 270 degrees. With camera 0
     * back at 90 and camera 1 back at 270, the loop skips 0 and returns 1; with no match, -1
     * remains and a RuntimeException is thrown.
     */
    private int getCamera4750Id() {
        int cameraNum = Camera.getNumberOfCameras();
        int cameraId = -1;

        // the scan engine is the back-facing camera mounted at 270 degrees
        for (int i = 0; i < cameraNum; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);


            int camF = info.facing;
            int camO = info.orientation;

            if (camF == Camera.CameraInfo.CAMERA_FACING_BACK && camO == 270) {

                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new RuntimeException("invalid camera id");
        }
        return cameraId;

    }

    /**
     * Returns true or throws, never false. Callers test it before checkIsCameraInited, so an
     * unlocked client sees the lock message even when no reader is open.
     */
    private boolean checkIsLockedByCurrent() {
        if (barcodeLock.b(localSocket)) {
            return true;
        } else {
            throw new RuntimeException("BarcodeReader obj is not locked by current");
        }
    }

    /**
     * Same contract: true or a RuntimeException whose message goes to the client as the reply
     * error.
     */
    private boolean checkIsCameraInited() {
        if (isCameraInited) {
            return true;
        } else {
            throw new RuntimeException("BarcodeReader obj is null");
        }
    }

    /**
     * Parses text of the form "key=value;key=value". Each segment is cut at its first '=', so
     * "a=1;b=x=y;c" gives a→"1" and b→"x=y", while "c", with no '=', is dropped, as are empty
     * segments. A repeated key keeps its last value because HashMap.put overwrites. A null input
     * throws, reported as the error of command 43.
     */
    private Map<String, String> getParametersFlattern(String parametersString) {
        if (parametersString == null) {

            throw new RuntimeException("parameters flattern str is null");
        }
        String[] split = parametersString.split(";");
        Map<String, String> params = new HashMap<>();
        for (String tempString : split) {
            int index = tempString.indexOf("=");
            if (index != -1) {
                String keyString = tempString.substring(0, index);
                String valuetString = tempString.substring(index + 1);
                params.put(keyString, valuetString);
            }
        }
        return params;


    }

    /**
     * One listener with two entry points: a pushes code 100 with its first int under "symbology",
     * its second under "length" and the bytes under "data"; b pushes code 104 with "event", "info"
     * and "data". These pushes arrive independently of requests, so the client sees them between
     * replies.
     */
    private void addDecodeCallback() {
        BarCodeReader.b decodeCallback = new BarCodeReader.b() {
            @Override
            public void a(int type, int symbology, byte[] data, BarCodeReader bReader) {

                // Any exception, including an IOException once the socket is closed, is printed
                // and dropped here, so it is not passed back to the reader that invoked the
                // callback.
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("symbology", type);
                    responseData.putInt("length", symbology);
                    responseData.putByteArray("data", data);
                    sendData2Client(100, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void b(int what, int extra, byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("event", what);
                    responseData.putInt("info", extra);
                    responseData.putByteArray("data", data);
                    sendData2Client(104, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.a(decodeCallback);
    }

    /**
     * Frames go out as code 101 with format, width, height and bytes; registration uses the
     * handler's a overload, while command 22 registers an identical listener through b that sends
     * 102.
     */
    private void addStartVideoCapture() {
        BarCodeReader.n videoCaptureListener = new BarCodeReader.n() {
            @Override
            public void a(int x0, int x1, int y0, byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("format", x0);
                    responseData.putInt("width", x1);
                    responseData.putInt("height", y0);
                    responseData.putByteArray("data", data);
                    sendData2Client(101, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        barCodeReaderHandler.a(videoCaptureListener);
    }

    private void addStartViewFinder() {
        BarCodeReader.n videoCaptworkureListener = new BarCodeReader.n() {
            @Override
            public void a(int x0, int x1, int y0, byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("format", x0);
                    responseData.putInt("width", x1);
                    responseData.putInt("height", y0);
                    responseData.putByteArray("data", data);
                    sendData2Client(102, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.b(videoCaptworkureListener);
    }

    /**
     * Pushes code 103 with the success flag passed to the callback.
     */
    private void addAutoFocus() {
        BarCodeReader.a autoFocusCallback = new BarCodeReader.a() {
            @Override
            public void a(boolean success, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putBoolean("success", success);
                    sendData2Client(103, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.a(autoFocusCallback);
    }

    /**
     * Pushes code 105 with the picture's format, width, height and bytes.
     */
    private void addTakePicture() {
        BarCodeReader.i pictureCallback = new BarCodeReader.i() {
            @Override
            public void a(int x0, int x1, int y0, byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("format", x0);
                    responseData.putInt("width", x1);
                    responseData.putInt("height", y0);
                    responseData.putByteArray("data", data);
                    sendData2Client(105, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.a(pictureCallback);
    }

    /**
     * Code 106, registered through the handler's a; the variant below registers through b and
     * sends 107, and the client can tell them apart only by that code.
     */
    private void addOneShotPreviewCallback() {
        BarCodeReader.j_2 callback = new BarCodeReader.j_2() {
            @Override
            public void a(byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putByteArray("data", data);
                    sendData2Client(106, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.a(callback);
    }

    private void addPreviewCallbackWithBuffer() {
        BarCodeReader.j_2 callback = new BarCodeReader.j_2() {

            @Override
            public void a(byte[] data, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putByteArray("data", data);
                    sendData2Client(107, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        barCodeReaderHandler.b(callback);
    }

    /**
     * Pushes code 108 with the zoom value and the stopped flag.
     */
    private void addZoomChangeListener() {
        BarCodeReader.e listener = new BarCodeReader.e() {
            @Override
            public void a(int zoomValue, boolean stopped, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("zoomValue", zoomValue);
                    responseData.putBoolean("stopped", stopped);
                    sendData2Client(108, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        barCodeReaderHandler.a(listener);
    }

    /**
     * Pushes code 109 carrying only the error code.
     */
    private void addErrorCallback() {
        BarCodeReader.c callback = new BarCodeReader.c() {
            @Override
            public void a(int errorCode, BarCodeReader bReader) {
                try {
                    Bundle responseData = new Bundle();
                    responseData.putInt("error", errorCode);
                    sendData2Client(109, responseData, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        barCodeReaderHandler.a(callback);
    }

    /**
     * Serves both request replies and callback pushes; an IOException from the write goes to the
     * caller, which is the listen loop for replies and the callback's own catch for pushes.
     */
    private void sendData2Client(int responseCmd, Bundle responseData, Throwable throwable) throws IOException {
        ResponseData response = new ResponseData(responseCmd, responseData, throwable);
        localSocketUtil.a(response);
    }


}
