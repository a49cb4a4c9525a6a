/*
 * The food-list sharing service of the app server (CRB_*.aspx, the CarboListDL screens): each
 * cloud user's uploaded food list under a data ID, which others download with that ID and the
 * download password its owner sets. Answers are URL-encoded "$$OK';'..." or "$$NG';'..." replies.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CarboListService {
    private static class Account {
        String password, dataId = "", dataPassword = "", data = "";
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();

    public void register(HttpServer server) {
        server.createContext("/smart/CRB_CheckID.aspx", e -> handle(e, "check"));
        server.createContext("/smart/CRB_UpdatePass.aspx", e -> handle(e, "password"));
        server.createContext("/smart/CRB_Upload.aspx", e -> handle(e, "upload"));
        server.createContext("/smart/CRB_Download.aspx", e -> handle(e, "download"));
    }

    private synchronized void handle(HttpExchange exchange, String call) throws IOException {
        Map<String, String> p = LocalServer.params(exchange);
        String reply;
        if (call.equals("download")) {
            reply = "$$NG';'No food list for this data ID and password";
            for (Account a : accounts.values()) {
                if (a.dataId.equals(p.get("DATA_ID")) && !a.dataPassword.isEmpty() && a.dataPassword.equals(p.get("DATA_PW"))) {
                    reply = "$$OK';'" + a.data;
                }
            }
        } else {
            Account a = signIn(p.getOrDefault("USER_ID", ""), p.getOrDefault("USER_PW", ""));
            if (a == null) {
                reply = "$$NG';'ID or password is wrong";
            } else if (call.equals("check")) {
                reply = "$$OK';'" + a.dataId + ",," + p.get("USER_ID");
            } else if (call.equals("upload")) {
                if (a.dataId.isEmpty()) a.dataId = String.valueOf(1000 + accounts.size());
                a.data = p.getOrDefault("DATA", "");
                reply = "$$OK';'";
            } else if (!a.dataId.isEmpty() && a.dataId.equals(p.get("DATA_ID"))) {
                a.dataPassword = p.getOrDefault("DATA_PW", "");
                reply = "$$OK';'0";
            } else {
                reply = "$$NG';'Not your data ID";
            }
        }
        LocalServer.answer(exchange, URLEncoder.encode(reply, "UTF-8"));
    }

    /** A user is known by the password of their first call; null when it does not match. */
    private Account signIn(String user, String password) {
        if (user.isEmpty()) return null;
        Account a = accounts.computeIfAbsent(user, u -> new Account());
        if (a.password == null) a.password = password;
        return a.password.equals(password) ? a : null;
    }
}
