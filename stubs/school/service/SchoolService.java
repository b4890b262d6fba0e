// Stand-in for the school's web service, which can't be had here: sid=1 answers a login's students from
// stubs/students.csv, sid=16 records a known login's token and IMEI.
package school.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolService {
    private final List<String> students = Files.readAllLines(Paths.get("stubs/students.csv"));
    public final Map<String, String> registrations = new ConcurrentHashMap<>();
    public final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public SchoolService() throws IOException {
        server.createContext("/MobileApp/User/Service", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        String[] keys = students.get(0).split(",");
        StringBuilder reply = new StringBuilder();
        for (String line : students.subList(1, students.size())) {
            String[] student = line.split(",");
            if ("1".equals(query.get("sid")) && student[0].equals(query.get("loginid")) && student[1].equals(query.get("loginpwd"))) {
                reply.append(reply.length() == 0 ? "[" : ",").append("{\"ServiceStatus\":\"100\"");
                for (int i = 0; i < keys.length; i++) {
                    reply.append(i == 1 ? "" : ",\"" + keys[i] + "\":\"" + student[i] + "\"");
                }
                reply.append("}");
            } else if ("16".equals(query.get("sid")) && student[0].equals(query.get("loginid")) && reply.length() == 0) {
                registrations.put(student[0], query.get("deviceid") + "," + query.get("imeino"));
                reply.append("[{\"ServiceStatus\":\"100\"}");
            }
        }
        byte[] body = (reply.length() == 0 ? "[{\"ServiceStatus\":\"0\"}]" : reply + "]").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
