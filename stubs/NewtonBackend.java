/*
 * Stand-in for the Newton backend, which can't be had here: a small HTTP server for trying the app
 * and the SDK by hand. It answers every path that NewtonBEConnector posts to, from the request,
 * and prints each request (path, Authorization, body).
 *
 * Run: java stubs/NewtonBackend.java [port]   (port 8089 by default, the SDK's base address)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewtonBackend {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", NewtonBackend::handle);
        server.start();
        System.out.println("Newton backend stand-in on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + path + "\n  Authorization: " + auth + "\n  " + body);
        try {
            if (auth == null || auth.isEmpty())
                reply(exchange, 401, "text/plain", "missing signature");
            else
                answer(exchange, path.replaceFirst("^/sandbox", ""), body);
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void answer(HttpExchange exchange, String path, String body) throws IOException {
        switch (path) {
            case "/client/track/bulk":
                json(exchange, "{\"accepted\":" + countObjects(body) + "}");
                break;
            case "/auth/login/msisdn":
                if (field(body, "msisdn") == null || field(body, "pin") == null)
                    reply(exchange, 400, "text/plain", "msisdn and pin are required");
                else
                    json(exchange, "{\"user_token\":\"" + userToken(field(body, "msisdn") + ":" + field(body, "pin")) + "\"}");
                break;
            case "/auth/forgot/msisdn":
                required(exchange, body, "msisdn", "{\"pin_sent_to\":\"%s\"}");
                break;
            case "/auth/identify/facebook":
                required(exchange, body, "access_token", null);
                break;
            case "/auth/token/refresh":
                required(exchange, body, "refresh_token", null);
                break;
            case "/auth/user/metainfo":
                required(exchange, body, "user_token", "{\"meta_info\":{\"user_token\":\"%s\"}}");
                break;
            case "/auth/user/delete":
                required(exchange, body, "user_token", "{\"deleted\":\"%s\"}");
                break;
            case "/client/push/register":
                required(exchange, body, "token", "{\"registered\":\"%s\"}");
                break;
            case "/auth/msisdn/url": {
                Matcher imsi = Pattern.compile("\"imsi\"\\s*:\\s*\"?([^\",}]+)").matcher(body);
                if (imsi.find())
                    reply(exchange, 200, "text/html; charset=UTF-8",
                            "<html><body><p>Operator page</p><p id=\"imsi\">" + imsi.group(1).trim() + "</p></body></html>");
                else
                    json(exchange, "{\"recognized\":false}");
                break;
            }
            case "/auth/msisdn/body": {
                String page = new String(Base64.getUrlDecoder().decode(field(body, "mno_response")), StandardCharsets.UTF_8);
                Matcher imsi = Pattern.compile("id=\"imsi\">([^<]*)<").matcher(page);
                json(exchange, imsi.find() ? "{\"recognized\":true,\"imsi\":\"" + escape(imsi.group(1)) + "\"}" : "{\"recognized\":false}");
                break;
            }
            default:
                json(exchange, body);
        }
    }

    /** Answers the format filled with the field's value, or a user token made from it; 400 without it. */
    private static void required(HttpExchange exchange, String body, String name, String format) throws IOException {
        String value = field(body, name);
        if (value == null)
            reply(exchange, 400, "text/plain", name + " is required");
        else if (format == null)
            json(exchange, "{\"user_token\":\"" + userToken(value) + "\"}");
        else
            json(exchange, String.format(format, escape(value)));
    }

    private static String userToken(String input) {
        return "U_" + Integer.toHexString(input.hashCode());
    }

    /** The string value of a top-level field, or null. */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /** The objects directly inside a JSON array. */
    private static int countObjects(String array) {
        int depth = 0, count = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                if (c == '{' && depth == 1) count++;
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
            }
        }
        return count;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void json(HttpExchange exchange, String text) throws IOException {
        reply(exchange, 200, "application/json; charset=UTF-8", text);
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println("  -> " + status + " " + text);
    }
}
