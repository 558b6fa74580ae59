/*
 * An HTTP server that answers the app's back-end calls. handle() reads the request body, treats an
 * empty body as an empty JSON object and calls answer() while holding the instance lock, which
 * credit() also takes, so payments and credit reads don't interleave. A JSONException or
 * RuntimeException becomes a 500 reply holding the exception text. answer() first returns any
 * reply a test has put in replies for that exact path. It then sends "/api/" paths to portal(),
 * checks the reseller's id and secret key for the other paths, and dispatches on "service
 * name/method". In each pair, an enquiry and a payment share one case, and only the payment goes
 * through pay(). pay() changes the in-memory JSON and is never written back to the file, so each
 * start() begins again from the seed.
 */
package com.drarevel.smartisp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ISP's back end (isp-portal.example, isp-service.example, service.example and
 * billing.example), which can't be had here: one HTTP server on a loopback port that answers every
 * path the app calls, with the request and reply keys the screens use. Its state lives in memory,
 * seeded from stubs/server/backend.json: resellers and their credit, what each customer owes, the
 * pick lists. Payments charge the reseller's credit, settle what was paid and are kept for the
 * credit report. route() sends the app's https *.example URLs to the port in the system property
 * "smartisp.backend" and refuses cleartext http to them, as Android does from target SDK 28.
 */
public class BackEnd {
    public static final String PORT = "smartisp.backend";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONArray> reports = new HashMap<>();
    public final JSONArray newLines = new JSONArray();
    // a reply that a test sets for a path, given in place of the stand-in's own
    public final Map<String, JSONObject> replies = new ConcurrentHashMap<>();

    private BackEnd(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a fresh back end with the seeded data and points the app at it.
     */
    public static BackEnd start() throws IOException, JSONException {
        BackEnd backEnd = new BackEnd("stubs/server/backend.json");
        System.setProperty(PORT, String.valueOf(backEnd.server.getAddress().getPort()));
        route();
        return backEnd;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String credit(String resellerId) throws JSONException {
        return reseller(resellerId, null).getString("Credit");
    }

    /**
     * Set once a JVM (Robolectric loads this class again in each sandbox); the port is read at
     * each connection, so each new server is used. Other hosts go to the JDK's own handlers.
     */
    public static void route() throws IOException {
        synchronized (System.class) {
            if (System.getProperty("smartisp.routed") != null)
                return;
            final URL http = new URL("http://127.0.0.1/");
            final URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (url.getHost().endsWith(".example") && protocol.equals("http"))
                        throw new IOException("Cleartext HTTP traffic to " + url.getHost() + " not permitted");
                    if (url.getHost().endsWith(".example"))
                        return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
                    return new URL(protocol.equals("http") ? http : https, url.toExternalForm()).openConnection();
                }
            });
            System.setProperty("smartisp.routed", "true");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException {
        if (replies.containsKey(path))
            return replies.get(path);
        String service = path.substring(path.indexOf(".svc/") + 5);
        if (path.startsWith("/api/")) {
            return portal(service, req);
        }
        JSONObject reseller = reseller(req.optString("ResellerId"), req.optString("Secretkey"));
        if (reseller == null) {
            return due(service, "Reseller Not Found");
        }
        String phone = req.optString("CustomerPhone");
        JSONObject customer = data.getJSONObject("customers").optJSONObject(phone);
        switch (path.substring(path.lastIndexOf('/', path.indexOf(".svc")) + 1, path.indexOf(".svc")) + "/" + service) {
            case "LandbillSvc/GetInvoice":
            case "LandbillSvc/pay": {
                JSONObject bill = customer == null ? null : customer.optJSONObject("landline");
                if (bill == null)
                    return due(service, customer == null ? "Customer Not Found" : "No Invoice Due");
                BigDecimal total = new BigDecimal(bill.getString("Amount")).add(new BigDecimal(bill.getString("ServiceCost")));
                if (service.equals("pay"))
                    return pay(reseller, total, "Landline", phone, customer.getString("CustomerName"), customer, "landline");
                return nested("Success").put("CustomerName", customer.getString("CustomerName"))
                        .put("Amount", bill.getString("Amount")).put("ServiceCost", bill.getString("ServiceCost"))
                        .put("Total", total.toPlainString());
            }
            case "DistributorSvc/GetRenewInvoice":
            case "DistributorSvc/PayRenewInvoice": {
                JSONObject bill = customer == null ? null : customer.optJSONObject("renew");
                if (bill == null)
                    return due(service, customer == null ? "Customer Not Found" : "No Invoice Due");
                if (service.startsWith("Pay"))
                    return pay(reseller, new BigDecimal(bill.getString("Amount")), "Renew", phone, customer.getString("CustomerName"), customer, "renew");
                return nested("Success").put("CustomerDisterDetails", new JSONObject().put("CustomerName", customer.getString("CustomerName"))
                        .put("Amount", bill.getString("Amount")).put("StartDate", bill.getString("StartDate")).put("EndDate", bill.getString("EndDate")));
            }
            case "EtisalatSvc/GetInvoice":
            case "EtisalatSvc/Pay": {
                phone = req.optString("Phone");
                JSONObject mobiles = data.getJSONObject("mobiles");
                JSONObject bill = mobiles.optJSONObject(phone);
                if (bill == null)
                    return due(service, mobiles.has(phone) ? "No Invoice Due" : "Mobile Not Found");
                if (service.equals("Pay"))
                    return pay(reseller, new BigDecimal(bill.getString("Amount")), "Etisalat", phone, "", mobiles, phone);
                return nested("Success").put("Amount", bill.getString("Amount"));
            }
            case "PendingDistrbutorInvoicesSvc/GetInvoice":
            case "PendingDistrbutorInvoicesSvc/Pay": {
                JSONArray invoices = customer == null ? null : customer.optJSONArray("proforma");
                if (invoices == null)
                    return due(service, customer == null ? "Customer Not Found" : "No Pending Invoices");
                BigDecimal sum = BigDecimal.ZERO;
                for (int i = 0; i < invoices.length(); i++)
                    sum = sum.add(new BigDecimal(invoices.getJSONObject(i).getString("Amount")));
                if (service.equals("Pay"))
                    return pay(reseller, sum, "Proforma", phone, customer.getString("CustomerName"), customer, "proforma");
                return nested("success").put("InvoiceDetails", invoices).put("Amount", sum.toPlainString());
            }
            case "DistributorSvc/AddGigat": {
                phone = "0" + req.optString("GovValue") + "-" + phone;
                if (!data.getJSONObject("customers").has(phone))
                    return flat("Customer Not Found");
                JSONObject pack = find(data.getJSONArray("gigaPackages"), "Value", req.optString("Amount"));
                if (pack == null)
                    return flat("Package Not Found");
                return pay(reseller, new BigDecimal(pack.getString("Value")), "Gigabytes", phone, pack.getString("Key"), null, null);
            }
            case "UpgradDowngradSvc/GetStep1":
                if (customer == null)
                    return nested("Customer Not Found");
                return nested("Success").put("CustomerName", customer.getString("CustomerName")).put("Promotions", data.getJSONArray("promotions"));
            case "UpgradDowngradSvc/GetStep2":
                if (customer == null || choice("promotions", req.optString("PromotionValue")) == null)
                    return nested(customer == null ? "Customer Not Found" : "Promotion Not Found");
                return nested("Success").put("Adsl_Duration", data.getJSONArray("durations"))
                        .put("Adsl_Limitation", data.getJSONArray("limitations")).put("Adsl_Speed", data.getJSONArray("speeds"));
            case "UpgradDowngradSvc/GetStep3":
            case "UpgradDowngradSvc/Pay": {
                JSONObject promotion = choice("promotions", req.optString("PromotionValue"));
                JSONObject duration = choice("durations", req.optString("Adsl_Duration"));
                JSONObject limitation = choice("limitations", req.optString("Adsl_Limitation"));
                JSONObject speed = choice("speeds", req.optString("Adsl_Speed"));
                if (customer == null || promotion == null || duration == null || limitation == null || speed == null)
                    return due(service, customer == null ? "Customer Not Found" : "Invalid Choice");
                // the price rule: months x (the speed's and the limit's monthly prices)
                int months = duration.getInt("Value");
                JSONObject prices = data.getJSONObject("monthlyPrices");
                BigDecimal amount = new BigDecimal(prices.getString(speed.getString("Value")))
                        .add(new BigDecimal(prices.getString(limitation.getString("Value")))).multiply(BigDecimal.valueOf(months));
                if (service.equals("Pay"))
                    return pay(reseller, amount, "Upgrade", phone, promotion.getString("Key") + ", " + speed.getString("Key") + ", "
                            + limitation.getString("Key") + ", " + duration.getString("Key"), null, null);
                LocalDate start = LocalDate.now();
                return nested("Success").put("Amount", amount.toPlainString())
                        .put("StartDate", start.toString()).put("EndDate", start.plusMonths(months).toString());
            }
            case "ResellerReportSvc/GetReport": {
                DateTimeFormatter day = DateTimeFormatter.ofPattern("d-M-yyyy");
                LocalDate from = LocalDate.parse(req.getString("From"), day);
                LocalDate to = LocalDate.parse(req.getString("To"), day);
                JSONArray all = reports.getOrDefault(reseller.getString("ResellerId"), new JSONArray());
                JSONArray found = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    LocalDate date = LocalDate.parse(all.getJSONObject(i).getString("Time"), TIME);
                    if (!date.isBefore(from) && !date.isAfter(to))
                        found.put(all.getJSONObject(i));
                }
                return nested("Success").put("Reports", found).put("NetResellerCredit", reseller.getString("Credit"));
            }
            default:
                throw new JSONException("no such service: " + path);
        }
    }

    /**
     * isp-portal.example/api: sign-in, the new customer's pick lists and the new customer line.
     */
    private JSONObject portal(String service, JSONObject req) throws JSONException {
        if (service.equals("Login")) {
            JSONObject reseller = find(data.getJSONArray("resellers"), "UserName", req.optString("UserName"));
            if (reseller == null || !reseller.getString("Password").equals(req.optString("Password")))
                return new JSONObject().put("State", "500").put("Message", "Wrong user name or password");
            return new JSONObject().put("State", "200").put("Secretkey", reseller.getString("Secretkey")).put("ResellerId", reseller.getString("ResellerId"));
        }
        if (service.startsWith("GetExtaGigaPackages/")) {
            String[] parts = service.split("/");
            if (!data.getJSONObject("customers").has("0" + parts[1] + "-" + parts[2]))
                return new JSONObject().put("State", "404").put("Message", "Customer Not Found");
            return new JSONObject().put("State", "200").put("Packages", data.getJSONArray("gigaPackages"));
        }
        if (reseller(req.optString("ResellerId"), req.optString("Secretkey")) == null)
            return new JSONObject().put("State", "503").put("Message", "Reseller Not Found");
        JSONObject ok = new JSONObject().put("State", "200");
        switch (service) {
            case "Governorates":
                return ok.put("Governorates", data.getJSONArray("governorates"));
            case "Centrals":
                return ok.put("Centrals", data.getJSONObject("centrals").optJSONArray(req.optString("GovernorateId")));
            case "IP_Packages":
                return ok.put("Packages", data.getJSONArray("ipPackages"));
            case "ServiceProviders":
                return ok.put("ServiceProviders", data.getJSONArray("serviceProviders"));
            case "Add": {
                JSONObject line = req.getJSONObject("LineInformation");
                String phone = line.getString("CustomerPhone");
                if (data.getJSONObject("customers").has(phone) || find(newLines, "CustomerPhone", phone) != null)
                    return new JSONObject().put("State", "500").put("Message", "Customer Already Exists");
                newLines.put(line);
                return ok;
            }
            default:
                throw new JSONException("no such service: " + service);
        }
    }

    /**
     * Charges the reseller, settles what was paid (owner's key removed) and records the payment.
     */
    private JSONObject pay(JSONObject reseller, BigDecimal amount, String type, String phone, String notes, JSONObject owner, String settled) throws JSONException {
        BigDecimal credit = new BigDecimal(reseller.getString("Credit"));
        if (credit.compareTo(amount) < 0)
            return flat("Not Enough Credit");
        reseller.put("Credit", credit.subtract(amount).toPlainString());
        if (owner != null)
            owner.put(settled, JSONObject.NULL);
        String id = reseller.getString("ResellerId");
        if (!reports.containsKey(id))
            reports.put(id, new JSONArray());
        reports.get(id).put(new JSONObject().put("Type", type).put("Phone", phone).put("Amount", amount.toPlainString())
                .put("Net", reseller.getString("Credit")).put("Notes", notes).put("Time", LocalDateTime.now().format(TIME)));
        return flat("Success");
    }

    // an enquiry nests its status under "Response", a payment doesn't
    private static JSONObject due(String service, String message) throws JSONException {
        return service.startsWith("Get") ? nested(message) : flat(message);
    }

    private static JSONObject nested(String message) throws JSONException {
        return new JSONObject().put("Response", new JSONObject().put("Message", message));
    }

    private static JSONObject flat(String message) throws JSONException {
        return new JSONObject().put("Message", message);
    }

    private JSONObject reseller(String id, String token) throws JSONException {
        JSONObject reseller = find(data.getJSONArray("resellers"), "ResellerId", id);
        return reseller != null && (token == null || reseller.getString("Secretkey").equals(token)) ? reseller : null;
    }

    // a list entry past the first "choose" one
    private JSONObject choice(String list, String value) throws JSONException {
        JSONObject entry = find(data.getJSONArray(list), "Value", value);
        return entry == data.getJSONArray(list).getJSONObject(0) ? null : entry;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value))
                return list.getJSONObject(i);
        }
        return null;
    }
}
