// Stand-in for the licence source (the vendor's licence server), which cannot be had here: it has
// no licence for any device and refuses every licence request.
package stand_in;

public class LicenceSource {
    /** The licence text issued for the device, or null: none is ever issued here. */
    public static String getLicence(String deviceId) {
        return null;
    }

    /** Sends a licence request; always refused. */
    public static String sendRequest(String requestText) throws java.io.IOException {
        throw new java.io.IOException("Сервер лицензий отклонил запрос");
    }
}
