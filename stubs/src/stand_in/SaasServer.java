// Stand-in for the SaaS subscription server, which cannot be had here: it refuses every device,
// so the app falls back to its demo licence.
package stand_in;

public class SaasServer {
    public static class Answer {
        public final boolean accepted;
        public final String message;

        Answer(boolean accepted, String message) {
            this.accepted = accepted;
            this.message = message;
        }
    }

    public static Answer checkGuid(String merchantId, String deviceId, String terminalName) {
        return new Answer(false, "устройство " + deviceId + " не зарегистрировано у продавца " + merchantId);
    }
}
