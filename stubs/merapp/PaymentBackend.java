/*
 * Stand-in for the merchant's payment backend (the "merapp" HTTP API behind Settings), which
 * cannot be had here: a small HTTP server on 127.0.0.1 that answers the SDK's requests from an
 * in-memory table of merchants and orders that its caller fills. Run it by itself with
 * `mvn -B -q compile exec:java -Dexec.mainClass=merapp.PaymentBackend -Dexec.classpathScope=test -Dexec.args=8080`.
 */
package merapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentBackend {

    /** Response header that carries the merchant's session token. */
    public static final String TOKEN_HEADER = "jwtToken";

    public static class Merchant {
        public final String mid, appId, userId;
        public final JSONArray paymentOptions = new JSONArray();
        public final JSONArray banks = new JSONArray();
        public String aadhaarCertificateID = "";
        public String token;

        Merchant(String mid, String appId, String userId) {
            this.mid = mid;
            this.appId = appId;
            this.userId = userId;
        }
    }

    public static class Order {
        public final String awbNumber, mobileNo;
        public final double amount;
        public double charges;
        /** "Pending", "Paid" or "Rejected". */
        public volatile String status = "Pending";
        public volatile String paymentID = "";
        public final String transactionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Order(String awbNumber, double amount, String mobileNo) {
            this.awbNumber = awbNumber;
            this.amount = amount;
            this.mobileNo = mobileNo;
        }

        String total() {
            return String.format(Locale.ROOT, "%.2f", amount + charges);
        }
    }

    /** Minutes a QR code and a Google Pay collect request stay payable. */
    public volatile String qrExpiryMinutes = "3", googlePayExpiryMinutes = "5";
    public final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The last payload received on each path, e.g. "/merapp/secure/aadhaarPayment". */
    public final Map<String, JSONObject> lastPayloads = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private HttpServer server;

    public Merchant addMerchant(String mid, String appId, String userId) {
        Merchant merchant = new Merchant(mid, appId, userId);
        merchants.put(mid, merchant);
        return merchant;
    }

    public Order addOrder(String awbNumber, double amount, String mobileNo) {
        Order order = new Order(awbNumber, amount, mobileNo);
        orders.put(awbNumber, order);
        return order;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public PaymentBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** The base address to hand to Settings.setBaseAddress. */
    public String baseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Merchant[] merchant = new Merchant[1];
        String answer;
        try {
            answer = respond(path, read(exchange.getRequestBody()), merchant);
        } catch (Exception e) {
            answer = "{\"respHeader\":{\"responseCode\":400},\"respBody\":{}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        if (merchant[0] != null && merchant[0].token != null) {
            exchange.getResponseHeaders().add(TOKEN_HEADER, merchant[0].token);
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Signs in, or checks the session token and answers a secure request. */
    private String respond(String path, String text, Merchant[] merchant) throws Exception {
        JSONObject request = new JSONObject(text).getJSONObject("requestData");
        JSONObject auth = request.getJSONObject("authHeader");
        JSONObject payload = request.getJSONObject("payload");
        lastPayloads.put(path, payload);
        JSONObject body = new JSONObject();
        int code;
        if (path.equals("/merapp/login")) {
            code = login(payload, body);
            merchant[0] = merchants.get(payload.optString("mid"));
        } else {
            merchant[0] = merchants.get(auth.optString("parentMID"));
            boolean session = merchant[0] != null && merchant[0].token != null && merchant[0].token.equals(auth.optString("jwtToken"));
            code = session ? answer(path, merchant[0], payload, body) : 201;
        }
        return new JSONObject().put("respHeader", new JSONObject().put("responseCode", code)).put("respBody", body).toString();
    }

    private int login(JSONObject payload, JSONObject body) throws Exception {
        Merchant merchant = merchants.get(payload.optString("mid"));
        if (merchant == null || !merchant.appId.equals(payload.optString("appId"))) {
            return 205;
        }
        merchant.token = UUID.randomUUID().toString();
        body.put("jwtToken", merchant.token).put("userID", merchant.userId).put("paymentOptions", merchant.paymentOptions)
                .put("banks", merchant.banks).put("aadhaarCertificateID", merchant.aadhaarCertificateID);
        return 200;
    }

    private int answer(String path, Merchant merchant, JSONObject payload, JSONObject body) throws Exception {
        Order order = orders.get(payload.optString("awbNumber"));
        if (order == null) {
            body.put("message", "Order not found");
            return 101;
        }
        switch (path) {
            case "/merapp/secure/getOrder":
                body.put("OrderID", order.awbNumber).put("TotalAmount", String.format(Locale.ROOT, "%.2f", order.amount))
                        .put("TransactionDate", order.transactionDate).put("Status", order.status)
                        .put("MobileNo", order.mobileNo).put("MarketPlaceName", merchant.mid).put("paymentID", order.paymentID);
                return 200;
            case "/merapp/secure/generateQR":
                String amount = String.format(Locale.ROOT, "%.2f", order.amount);
                body.put("qrString", "U".equals(payload.optString("qrType"))
                        ? "upi://pay?pa=" + merchant.mid.toLowerCase() + "@upi&pn=" + merchant.mid + "&am=" + amount + "&tr=" + order.awbNumber + "&cu=INR"
                        : "BHARATQR|" + merchant.mid + "|" + order.awbNumber + "|" + amount).put("expiry", qrExpiryMinutes);
                return 200;
            case "/api/merapp/secure/getSerCharges":
                body.put("serviceCharge", String.format(Locale.ROOT, "%.2f", order.charges));
                return 200;
            case "/api/merapp/secure/googlepayment":
                if (!"Pending".equals(order.status)) {
                    body.put("responseCode", "R1001").put("message", "Order already " + order.status.toLowerCase());
                    return 200;
                }
                body.put("responseCode", "R1000").put("expiry", googlePayExpiryMinutes).put("googlepayMbNo", payload.optString("googlepayMbNo"));
                return 200;
            case "/api/merapp/secure/statuscheck":
                body.put("OrderID", order.awbNumber).put("paymentID", order.paymentID).put("amountPaid", order.total());
                return "Paid".equals(order.status) ? 0 : "Rejected".equals(order.status) ? 1 : 2;
            case "/merapp/secure/cardPresentTxn":
                body.put("merchantTxnNo", "MT" + sequence.incrementAndGet()).put("userName", merchant.userId)
                        .put("userPassword", merchant.token.substring(0, 8)).put("txnCharges", order.charges == 0 ? "0" : String.format(Locale.ROOT, "%.2f", order.charges))
                        .put("totalAmount", order.total()).put("requestID", "RQ" + sequence.incrementAndGet())
                        .put("clientID", merchant.mid).put("clientSecretKey", merchant.appId).put("serverUrl", "https:\\/\\/accept.example\\/");
                return 200;
            case "/merapp/secure/cardPresentTxnResp":
                if ("Paid".equals(order.status)) {
                    body.put("message", "Order already paid");
                    return 102;
                }
                if ("0000".equals(payload.optString("responseCode"))) {
                    pay(order);
                    body.put("returnCode", "0").put("paymentID", order.paymentID).put("description", "Transaction Successful");
                } else {
                    body.put("returnCode", payload.optString("responseCode")).put("description", payload.optString("responseDescription"));
                }
                body.put("merchantTxnNo", payload.optString("merchantTxnNo")).put("amountPaid", order.total());
                return 200;
            case "/merapp/secure/aadhaarPayment":
                for (String field : new String[]{"uID", "bankiin", "pidData", "sessionKey", "hmac"}) {
                    if (payload.optString(field).isEmpty()) {
                        body.put("message", field + " missing");
                        return 400;
                    }
                }
                pay(order);
                body.put("returnCode", "0").put("description", "Transaction Successful").put("paymentID", order.paymentID)
                        .put("OrderID", order.awbNumber).put("amountPaid", order.total()).put("bankiin", payload.optString("bankiin"));
                return 200;
            default:
                return 404;
        }
    }

    private void pay(Order order) {
        order.paymentID = "PAY" + sequence.incrementAndGet();
        order.status = "Paid";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        PaymentBackend backend = new PaymentBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Merchant merchant = backend.addMerchant("M100", "APP1", "U100");
        merchant.paymentOptions.put("UPI").put("BharatQR").put("GooglePay").put("Card").put("Aadhaar");
        merchant.banks.put(new JSONObject().put("bankName", "State Bank").put("bankIIN", "607094"));
        backend.addOrder("AWB1001", 150.5, "9876543210");
        System.out.println("Payment backend stand-in on " + backend.baseAddress() + " (merchant M100/APP1, order AWB1001)");
    }
}
