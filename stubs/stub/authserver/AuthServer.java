/*
 * Stand-in for the auth server, on the JDK's HTTP server. It registers users from a name and an
 * 18-character ID number, answers a user's info, and gives a minor's remaining seconds: Fridays,
 * Saturdays and Sundays from 20:00 to 21:00 only, by its clock, which a test can set.
 */
package stub.authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class AuthServer implements HttpHandler {

    public Clock clock = Clock.system(ZoneId.of("Asia/Shanghai"));

    // user id -> ID number
    private final Map<String, String> mUsers = new HashMap<>();

    private final HttpServer mServer;

    public AuthServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static LocalDate birthday(String idCard) {
        return LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
    }

    /**
     * Gives the user id of a valid name and ID number, the same each time for one ID number.
     */
    public synchronized String register(String name, String idCard) {
        if(name == null || name.isEmpty() || idCard == null || idCard.isEmpty()) throw new IllegalArgumentException("姓名和身份证号不能为空");
        try {
            int sum = 0;
            for(int i = 0; i < 17; i++) sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            birthday(idCard);
            // 17 digits, the check digit, a real birth date
            if(!idCard.matches("\\d{17}[\\dX]") || "10X98765432".charAt(sum % 11) != idCard.charAt(17)) throw new IllegalArgumentException();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("身份证号不正确");
        }

        String id = UUID.nameUUIDFromBytes(idCard.getBytes()).toString();
        mUsers.put(id, idCard);
        return id;
    }

    private synchronized String answer(String path, Map<String, String> params) {
        String id = path.equals("/auth") ? register(params.get("name"), params.get("id_card")) : params.get("uid");
        String idCard = mUsers.get(id);
        if(idCard == null && path.equals("/info")) return "{\"code\":0}";
        if(idCard == null) throw new IllegalArgumentException("用户不存在");

        boolean adult = !birthday(idCard).plusYears(18).isAfter(LocalDate.now(clock));
        LocalDateTime now = LocalDateTime.now(clock);
        boolean open = now.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0 && now.getHour() == 20;
        if(path.equals("/time")) return "{\"code\":0,\"data\":{\"remain\":" + (adult ? 86400 : open ? 3600 - now.getMinute() * 60 - now.getSecond() : 0) + "}}";

        return "{\"code\":0,\"data\":{\"id\":\"" + id + "\",\"verified\":true,\"adult\":" + adult + "}}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for(String pair : (body.hasNext() ? body.next() : "").split("&")) {
            String[] kv = pair.split("=", 2);
            if(kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }

        String res;
        try {
            res = answer(exchange.getRequestURI().getPath(), params);
        } catch (IllegalArgumentException e) {
            res = "{\"code\":1,\"msg\":\"" + e.getMessage() + "\"}";
        }

        byte[] bytes = res.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
