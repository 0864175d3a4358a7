// Stand-in for the Datalogic decode SDK read listener.
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult decodeResult);
}
