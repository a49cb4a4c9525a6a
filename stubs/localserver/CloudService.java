/*
 * Stand-in for the cloud account and sync service (/smart/*.aspx): sign-up and login reminder by
 * e-mail, the login check, the recipe check (open to a valid login), device ids, the rows each
 * device sends (by kind), the rows that the account's other devices ask for, comments, the
 * activity-meter setting and the video-call status.
 * Replies are URL-encoded as the app's HttpPostSender decodes them.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CloudService {

    /** One row as a device sent it: its kind, the device, when the cloud took it, the fields after the record id. */
    public static class Row {
        public final int kind;
        public final int device;
        public final String received;
        public final List<String> fields;

        Row(int kind, int device, String received, List<String> fields) {
            this.kind = kind;
            this.device = device;
            this.received = received;
            this.fields = fields;
        }
    }

    public static class Account {
        public final String id;
        public final String password;
        public final String mail;
        public boolean consented;
        public int devices;
        public int activityType;
        public int videoCallStatus = -1;
        public final List<Row> rows = new ArrayList<>();
        public final List<String> comments = new ArrayList<>();

        Account(String id, String password, String mail) {
            this.id = id;
            this.password = password;
            this.mail = mail;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private String lastTime = "";

    public void register(HttpServer server) {
        server.createContext("/smart/CreateUser.aspx", exchange -> createUser(exchange, LocalServer.params(exchange)));
        server.createContext("/smart/Reminder.aspx", exchange -> remind(exchange, LocalServer.params(exchange)));
        server.createContext("/smart/CheckIDPass2.aspx", exchange -> checkLogin(exchange, LocalServer.params(exchange)));
        server.createContext("/smart/CheckOishiKenko.aspx", exchange -> withAccount(exchange, (account, params) -> reply(exchange, "$$OK';'")));
        server.createContext("/smart/CreateDeviceID.aspx", exchange -> withAccount(exchange, (account, params) -> reply(exchange, "$$OK';'" + (++account.devices))));
        server.createContext("/smart/SMT_DataSend3.aspx", exchange -> withAccount(exchange, (account, params) -> store(exchange, account, params)));
        server.createContext("/smart/GetDataURL.aspx", exchange -> withAccount(exchange, (account, params) -> offer(exchange, account, params)));
        server.createContext("/smart/SMT_DataReceive2.aspx", exchange -> withAccount(exchange, (account, params) -> hand(exchange, account, params)));
        server.createContext("/smart/EndGetData.aspx", exchange -> withAccount(exchange, (account, params) -> reply(exchange, "$$OK';'")));
        server.createContext("/smart/GetActivitySetting.aspx", exchange -> withAccount(exchange, (account, params) -> reply(exchange, "$$OK';'" + account.activityType)));
        server.createContext("/smart/SetActivitySetting.aspx", exchange -> withAccount(exchange, (account, params) -> {
            account.activityType = Integer.parseInt(params.get("USE_KBN"));
            reply(exchange, "$$OK';'");
        }));
        server.createContext("/smart/VideoCallStatus.aspx", exchange -> withAccount(exchange, (account, params) -> {
            account.videoCallStatus = Integer.parseInt(params.get("STATUS"));
            reply(exchange, "$$OK';'");
        }));
    }

    /** An account as sign-up would make it, already past the member terms. */
    public synchronized Account addAccount(String id, String password) {
        Account account = new Account(id, password, id + "@mail.example");
        account.consented = true;
        accounts.put(id, account);
        return account;
    }

    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    /** A row that another device of the account sent, as "field,,field,,…" after the record id. */
    public synchronized void addRow(String id, int kind, String fields) {
        Account account = accounts.get(id);
        account.rows.add(new Row(kind, ++account.devices, now(), List.of(fields.split(",,", -1))));
    }

    public synchronized List<Row> rows(String id, int kind) {
        List<Row> found = new ArrayList<>();
        for (Row row : accounts.get(id).rows) {
            if (row.kind == kind) {
                found.add(row);
            }
        }
        return found;
    }

    private interface Handler {
        void handle(Account account, Map<String, String> params) throws IOException;
    }

    private synchronized void withAccount(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> params = LocalServer.params(exchange);
        Account account = accounts.get(params.get("USER_ID"));
        if (account == null || !account.password.equals(params.get("USER_PW"))) {
            reply(exchange, "$$NG';'ID or password is wrong (21)");
        } else {
            handler.handle(account, params);
        }
    }

    private synchronized void createUser(HttpExchange exchange, Map<String, String> params) throws IOException {
        String mail = params.getOrDefault("MAIL", "");
        if (!mail.contains("@") || findByMail(mail) != null) {
            reply(exchange, "This e-mail address cannot be used (30)");
            return;
        }
        Account account = new Account("user" + (accounts.size() + 1), "pw" + Integer.toHexString(mail.hashCode()), mail);
        accounts.put(account.id, account);
        reply(exchange, "$$OK';'" + account.id + ",," + account.password);
    }

    private synchronized void remind(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = findByMail(params.getOrDefault("MAIL", ""));
        reply(exchange, account == null ? "No account has this e-mail address (31)" : "$$OK';'" + account.id + ",," + account.password);
    }

    /** 1 = authenticated, 0 = member terms not accepted yet, 2 = wrong ID or password. */
    private synchronized void checkLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = accounts.get(params.get("USER_ID"));
        int result;
        if (account == null || !account.password.equals(params.get("USER_PW"))) {
            result = 2;
        } else if (account.consented || "1".equals(params.get("USER_CONSENT"))) {
            account.consented = true;
            result = 1;
        } else {
            result = 0;
        }
        reply(exchange, "$$OK';'" + result);
    }

    /** Keeps a comment, or the rows of one kind; a row without a numeric record id is refused. */
    private void store(HttpExchange exchange, Account account, Map<String, String> params) throws IOException {
        if (params.containsKey("COMMENT")) {
            account.comments.add(params.get("COMMENT"));
            reply(exchange, "$$OK';'");
            return;
        }
        int kind = Integer.parseInt(params.get("DATA_KBN"));
        int device = Integer.parseInt(params.get("DEVICE_ID"));
        int stored = 0;
        StringBuilder refused = new StringBuilder();
        String time = now();
        for (String row : params.getOrDefault("DATA", "").split(";;")) {
            if (row.isEmpty()) {
                continue;
            }
            List<String> fields = new ArrayList<>();
            for (String field : row.split(",,", -1)) {
                fields.add(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            String recordId = fields.remove(0);
            if (!recordId.matches("\\d+")) {
                refused.append(recordId).append("::");
                continue;
            }
            account.rows.add(new Row(kind, device, time, fields));
            stored++;
        }
        int errors = refused.length() == 0 ? 0 : refused.toString().split("::").length;
        reply(exchange, errors == 0 ? "$$OK';'" + kind + ",," + stored : "$$NG';'" + kind + ",," + stored + ",," + errors + ",," + refused);
    }

    /** The ticket names the device and the span of rows the other devices sent since its last sync. */
    private void offer(HttpExchange exchange, Account account, Map<String, String> params) throws IOException {
        String since = params.getOrDefault("SYNC_TIME", "");
        String until = now();
        int device = Integer.parseInt(params.get("DEVICE_ID"));
        reply(exchange, "$$OK';'" + device + "_" + since + "_" + until + ",," + until + ",," + pending(account, device, since, until).size());
    }

    private void hand(HttpExchange exchange, Account account, Map<String, String> params) throws IOException {
        String[] ticket = params.get("TICKET").split("_", -1);
        List<String> rows = new ArrayList<>();
        for (Row row : pending(account, Integer.parseInt(ticket[0]), ticket[1], ticket[2])) {
            rows.add(row.kind + ",," + String.join(",,", row.fields));
        }
        reply(exchange, "$$OK';'" + String.join(";;", rows));
    }

    private static List<Row> pending(Account account, int device, String since, String until) {
        List<Row> rows = new ArrayList<>();
        for (Row row : account.rows) {
            if (row.device != device && row.received.compareTo(since) > 0 && row.received.compareTo(until) <= 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Account findByMail(String mail) {
        for (Account account : accounts.values()) {
            if (account.mail.equals(mail)) {
                return account;
            }
        }
        return null;
    }

    /** The cloud's clock (GMT, yyyyMMddHHmmssSSS), never the same twice. */
    private synchronized String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = format.format(new Date());
        if (time.compareTo(lastTime) <= 0) {
            time = String.valueOf(Long.parseLong(lastTime) + 1);
        }
        lastTime = time;
        return time;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        LocalServer.answer(exchange, URLEncoder.encode(text, StandardCharsets.UTF_8));
    }
}
