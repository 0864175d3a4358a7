// Stand-in for the Point Mobile scanner service decode result.
package device.scanner;

public class DecodeResult {
    public String decodeValue;
}
