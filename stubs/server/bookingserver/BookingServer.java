// Stand-in for the clinic's booking server, which can't be had here. It answers every call the app
// makes (token and api/shop/...) on 127.0.0.1, keeping users, codes and bookings in memory, with the
// provinces, services and slot times of seed.json. The SMS gateway is not rebuilt: a verify code is
// printed as "SMS to <mobile>: <code>" instead of being sent.
// Run from the project's root: java -cp <gson jar> stubs/server/bookingserver/BookingServer.java <port>
package bookingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BookingServer {
    // the key the app's RijndaelCrypt encrypts verify codes with
    static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    final Gson gson = new Gson();
    final JsonObject seed;
    final Map<String, JsonObject> users = new HashMap<>();   // by mobile
    final Map<String, String> tokens = new HashMap<>();      // token -> mobile
    final Map<String, String> codes = new HashMap<>();       // mobile -> last verify code sent
    final List<JsonObject> bookings = new ArrayList<>();
    final HttpServer http;

    public static void main(String[] args) throws IOException {
        BookingServer server = new BookingServer(Integer.parseInt(args[0]));
        System.out.println("Booking server on http://127.0.0.1:" + server.port() + "/");
    }

    public BookingServer(int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/(api/shop/)?", "");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : users.get(tokens.get(auth.replaceFirst("^Bearer ", "")));
        Object answer;
        try {
            answer = answer(name, query, body, user);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = 400;
        }
        int status = answer instanceof Integer ? (Integer) answer : 200;
        byte[] out = answer instanceof Integer ? new byte[0]
                : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // a status code, a String sent as it is, or an object sent as JSON
    Object answer(String name, Map<String, String> q, String body, JsonObject user) {
        JsonObject in = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (name) {
            case "token": {
                Map<String, String> f = form(body);
                JsonObject u = users.get(f.get("username"));
                if (!"password".equals(f.get("grant_type")) || u == null || !str(u, "password").equals(f.get("password")))
                    return 400;
                String token = UUID.randomUUID().toString();
                tokens.put(token, str(u, "mobile"));
                JsonObject t = new JsonObject();
                t.addProperty("access_token", token);
                return t;
            }
            case "GetMozooKhadamatList":
                return seed.get("services");
            case "IsDateOk":
                return map("IsOk", q.get("Date").compareTo(persianToday()) >= 0);
            case "GetNobatList":
                return freeSlots(q.get("tar"));
            case "GetOstanList": {
                JsonArray list = new JsonArray();
                for (JsonElement p : seed.getAsJsonArray("provinces")) {
                    JsonObject o = p.getAsJsonObject().deepCopy();
                    o.remove("cities");
                    list.add(o);
                }
                return list;
            }
            case "GetShahrestanList":
                for (JsonElement p : seed.getAsJsonArray("provinces"))
                    if (str(p.getAsJsonObject(), "code_ostan").equals(q.get("codeostan")))
                        return p.getAsJsonObject().get("cities");
                return new JsonArray();
            case "IsUserNameExist":
                return map("exist", users.containsKey(q.get("username")) && users.get(q.get("username")) != user);
            case "RegisterUser":
                if (users.containsKey(str(in, "mobile")))
                    return 400;
                users.put(str(in, "mobile"), in);
                return "";
            case "SendVerifyCode":
            case "SendVerifyCodeForPassword": {
                String mobile = str(in, "mobile");
                if (name.equals("SendVerifyCode") && users.containsKey(mobile))
                    return "این شماره همراه قبلا ثبت نام شده است";
                if (name.equals("SendVerifyCodeForPassword") && !users.containsKey(mobile))
                    return "کاربری با این شماره همراه وجود ندارد";
                String code = decrypt(str(in, "verify_code"));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return "";
            }
            case "ChangeForgetPassword": {
                String mobile = str(in, "mobile");
                String code = codes.get(mobile);
                if (code == null || !users.containsKey(mobile) || !code.equals(decrypt(str(in, "verify_code"))))
                    return 400;
                users.get(mobile).addProperty("password", str(in, "password"));
                codes.remove(mobile);
                return "";
            }
        }
        if (user == null)
            return 401;
        switch (name) {
            case "GetUserFullName":
                return gson.toJson(str(user, "fname") + " " + str(user, "lname"));
            case "ChangePassword":
                user.addProperty("password", str(in, "password"));
                return "";
            case "GetUserProfile": {
                JsonObject p = new JsonObject();
                for (String key : new String[]{"fname", "lname", "codeposti", "tel"})
                    p.addProperty(key, str(user, key));
                p.addProperty("Address", str(user, "address"));
                p.addProperty("code_ostan", Integer.parseInt(str(user, "code_ostan")));
                p.addProperty("code_shahr", Integer.parseInt(str(user, "code_shahr")));
                return p;
            }
            case "EditUser":
                for (String key : new String[]{"tel", "address", "codeposti", "code_ostan", "code_shahr"})
                    user.addProperty(key, str(in, key));
                return "";
            case "SabtNobat": {
                String date = str(in, "tarikh");
                JsonObject slot = null, service = null;
                for (JsonElement s : freeSlots(date))
                    if (str(s.getAsJsonObject(), "Code").equals(str(in, "codenobat")))
                        slot = s.getAsJsonObject();
                if (slot == null)
                    return map("MyError", "این نوبت قبلا گرفته شده است");
                for (JsonElement s : seed.getAsJsonArray("services"))
                    if (str(s.getAsJsonObject(), "codemozookhadamat").equals(str(in, "codemozookhadamat")))
                        service = s.getAsJsonObject();
                JsonObject b = new JsonObject();
                b.addProperty("sho_nobat", bookings.size() + 1);
                b.addProperty("tarikh", date);
                b.addProperty("saat", str(slot, "Name"));
                b.addProperty("codenobat", str(slot, "Code"));
                b.addProperty("pardakhtshodeh", false);
                b.addProperty("namemozookhadamat", service == null ? "" : str(service, "namemozookhadamat"));
                b.addProperty("tozih", str(in, "tozih"));
                b.addProperty("mobile", str(user, "mobile"));
                bookings.add(b);
                return map("sho_nobat", b.get("sho_nobat").getAsLong());
            }
            case "GetUserNobatDehiList": {
                JsonArray list = new JsonArray();
                for (JsonObject b : bookings)
                    if (str(b, "mobile").equals(str(user, "mobile")))
                        list.add(b);
                return list;
            }
        }
        return 404;
    }

    JsonArray freeSlots(String date) {
        JsonArray free = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("slots")) {
            boolean taken = false;
            for (JsonObject b : bookings)
                taken |= str(b, "tarikh").equals(date) && str(b, "codenobat").equals(str(s.getAsJsonObject(), "Code"));
            if (!taken)
                free.add(s);
        }
        return free;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        return m;
    }

    // the inverse of the app's RijndaelCrypt.encrypt: Base64 of IV + AES/CBC/PKCS5, key SHA-256(KEY)
    static String decrypt(String text) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad verify_code", e);
        }
    }

    // today's date in the Persian (Solar Hijri) calendar, yyyy/mm/dd, counted from 1 Farvardin 1403
    // (2024-03-20) with the 33-year leap rule
    public static String persianToday() {
        long days = LocalDate.now().toEpochDay() - LocalDate.of(2024, 3, 20).toEpochDay();
        int year = 1403;
        while (days >= (leap(year) ? 366 : 365))
            days -= leap(year++) ? 366 : 365;
        int month = days < 186 ? (int) days / 31 + 1 : (int) (days - 186) / 30 + 7;
        int day = days < 186 ? (int) days % 31 + 1 : (int) (days - 186) % 30 + 1;
        return String.format("%04d/%02d/%02d", year, month, day);
    }

    static boolean leap(int year) {
        return Math.floorMod(25 * year + 11, 33) < 8;
    }
}
