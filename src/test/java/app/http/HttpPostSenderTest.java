/*
 * Starts a local server on a free port with one account, then posts forms to two of its pages
 * through HttpPostSender. It checks the success flag, the result code and the error text.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import localserver.CloudService;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPostSenderTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        AppState.appContext = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base() supplies the host and port used in the
        // URL.
        server = new LocalServer(0);
        // The id holds a space and the password an ampersand, and both must be form-encoded to
        // reach the server unchanged.
        server.service(CloudService.class).addAccount("user 1", "p&w");
    }

    @After
    public void stopServer() {
        // Stopped after every test so that each test starts with its own server.
        server.stop();
    }

    private HttpPostSender sender(String page) {
        return new HttpPostSender(true, "http://" + server.base() + page);
    }

    @Test
    public void sendPostsTheFormAndReadsTheServerAnswer() {
        // the login check only matches when the form's names and values arrive intact
        HttpPostSender ok = sender("CheckIDPass2.aspx");
        ok.addParam("USER_ID", "user 1");
        ok.addParam("USER_PW", "p&w");
        assertTrue(ok.send());
        assertEquals(1, ok.getResultCode());

        // Any answer that is not OK fails the send and is kept as the error text.
        HttpPostSender ng = sender("CreateDeviceID.aspx");
        ng.addParam("USER_ID", "user 1");
        assertFalse(ng.send());
        assertEquals("$$NG';'ID or password is wrong (21)", ng.getErrorMessage());
    }
}
