/*
 * Stand-in for the clinic terminal (SVT) on the clinic's Wi-Fi: it takes the uploads of
 * SMT_DataSend.aspx (the records of one kind as base64 text, or a start/end status) and answers
 * with the number of records it took; its top page (/svt) answers while it runs, as the Wi-Fi
 * check expects.
 */
package localserver;

import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class SvtService {

    /** One upload: the patient, its MODE (the kind of records) and STATUS, and the records as sent. */
    public static class Upload {
        public final String patientId;
        public final int mode;
        public final int status;
        public final String data;

        Upload(String patientId, int mode, int status, String data) {
            this.patientId = patientId;
            this.mode = mode;
            this.status = status;
            this.data = data;
        }
    }

    private final List<Upload> uploads = new ArrayList<>();

    public void register(HttpServer server) {
        server.createContext("/SMT_DataSend.aspx", exchange -> {
            Map<String, String> params = LocalServer.params(exchange);
            String data = new String(Base64.getMimeDecoder().decode(params.getOrDefault("DATA", "")), StandardCharsets.UTF_8);
            int records = data.isEmpty() ? 0 : data.split(";;").length;
            synchronized (this) {
                uploads.add(new Upload(params.get("PATIENT_ID"), Integer.parseInt(params.get("MODE")), Integer.parseInt(params.get("STATUS")), data));
            }
            LocalServer.answer(exchange, URLEncoder.encode("$$OK';'" + records, StandardCharsets.UTF_8));
        });
        server.createContext("/svt", exchange -> LocalServer.answer(exchange, "uploads: " + uploads().size()));
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }
}
