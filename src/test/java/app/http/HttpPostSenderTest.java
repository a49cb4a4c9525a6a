package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPostSenderTest {

    private HttpServer server;
    private String reply;
    private String received;

    @Before
    public void startServer() throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smart/CheckIDPass2.aspx", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            received = body.toString("UTF-8");
            // The server URL-encodes its whole reply; the client decodes it.
            byte[] out = URLEncoder.encode(reply, "UTF-8").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpPostSender sender() {
        return new HttpPostSender(true, "http://127.0.0.1:" + server.getAddress().getPort() + "/smart/CheckIDPass2.aspx");
    }

    @Test
    public void sendPostsTheFormAndReadsTheServerAnswer() {
        reply = "$$OK';'1";
        HttpPostSender ok = sender();
        ok.addParam("USER_ID", "user 1");
        ok.addParam("USER_PW", "p&w");
        assertTrue(ok.send());
        assertEquals(1, ok.getResultCode());
        assertEquals("USER_ID=user+1&USER_PW=p%26w", received);

        // Any answer that is not OK fails the send and is kept as the error text.
        reply = "$$NG';'ID or password is wrong (21)";
        HttpPostSender ng = sender();
        ng.addParam("USER_ID", "user 1");
        assertFalse(ng.send());
        assertEquals("$$NG';'ID or password is wrong (21)", ng.getErrorMessage());
    }
}
