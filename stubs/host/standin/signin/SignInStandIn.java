/*
 * Stand-in for the app's sign-in and app server (a sign-in service, which is not rebuilt): a plain
 * stand-in that lets the app's sign-in run. It reads its users from users.txt beside it, answers
 * under /api/ the endpoints UserService and AccountsService declare, checks the password and the
 * tokens it issued, counts failed sign-ins per user for the login state (from 3 on it asks for the
 * image captcha and checks it), serves the captcha image with its Set-Cookie key, and prints the
 * SMS and captcha codes it "sends". TLS on 127.0.0.1:443 with the fixed certificate in server.p12
 * (SAN suite-app.cloud.example, accounts.cloud.example; password "standin"); the file hosts beside
 * it points those names here and truststore.p12 trusts the certificate.
 * Alone (as root, from the checkout): java stubs/host/standin/signin/SignInStandIn.java
 */
package standin.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInStandIn implements Closeable {
    public static final String DIR = "stubs/host/standin/signin";
    private static final String KEY_COOKIE = "authService_img_verifyCode_key";
    /** Seven segments (bit 0 top, then clockwise, bit 6 middle) of each digit in the captcha image. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** name -> name, password ("-" for none), user type, flags */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile String lastCaptcha;
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DIR);
        System.out.println("sign-in stand-in on https://127.0.0.1:443/api/");
    }

    public static SignInStandIn start() throws Exception {
        return start(DIR);
    }

    public static SignInStandIn start(String dir) throws Exception {
        SignInStandIn s = new SignInStandIn();
        for (String line : Files.readAllLines(Paths.get(dir, "users.txt"))) {
            String[] row = line.trim().split("\\s+");
            if (row.length >= 3 && !row[0].startsWith("#")) {
                s.users.put(row[0], row);
            }
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(dir, "server.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own
        // TLS cannot start in the same JVM
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.server.createContext("/api/", s::handle);
        s.server.start();
        return s;
    }

    /** The code the last captcha image shows. */
    public String captchaCode() {
        return lastCaptcha;
    }

    /** The SMS code last sent to this phone and not yet used. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            String json;
            switch (path) {
                case "authservice/login":
                    json = login(body, ex.getRequestHeaders().getFirst(KEY_COOKIE));
                    break;
                case "experience/login":
                    json = signIn(users.values().stream().filter(r -> has(r, "trial")).findFirst().orElse(null));
                    break;
                case "authservice/login-state":
                    json = result(String.valueOf(failures.getOrDefault(query(ex, "userName").get(0), 0)));
                    break;
                case "authservice/sms-verifyCodes":
                    json = sendSms(query(ex, "phone").get(0));
                    break;
                case "authservice/img-verifyCodes":
                    captcha(ex);
                    return;
                default:
                    if (user == null) {
                        send(ex, 401, "text/plain", "token not issued here".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    json = appData(path, users.get(user), query(ex, "roleIds"));
            }
            if (json == null) {
                send(ex, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String login(String body, String captchaKey) {
        String name = field(body, "userName");
        String[] row = users.get(name);
        int failed = failures.getOrDefault(name, 0);
        boolean ok;
        if ("2".equals(field(body, "loginType"))) {
            String code = smsCodes.remove(name);
            ok = code != null && code.equals(field(body, "verifyCode"));
        } else {
            if (failed >= 3) {
                String code = captchas.remove(captchaKey == null ? "" : captchaKey.split(";")[0].trim());
                if (code == null || !code.equals(field(body, "verifyCode"))) {
                    return error(401, "验证码错误");
                }
            }
            ok = row != null && !"-".equals(row[1]) && row[1].equals(field(body, "password"));
        }
        if (!ok) {
            failures.put(name, failed + 1);
            return error(401, "用户名或密码错误");
        }
        failures.remove(name);
        return signIn(row);
    }

    private String signIn(String[] row) {
        if (row == null) {
            return error(404, "没有这个账号");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, row[0]);
        return result("{\"jwtToken\":\"" + token + "\",\"userName\":\"" + row[0] + "\",\"userType\":" + row[2]
                + ",\"isPassPortAccount\":" + has(row, "passport") + ",\"hasMoreAccount\":" + has(row, "more")
                + ",\"orderService\":" + has(row, "order") + "}");
    }

    private String appData(String path, String[] row, List<String> roleIds) {
        switch (path) {
            case "organization/employees/overview":
                return result("{\"roleIds\":[" + row[2] + "]}");
            case "organization/admin-info":
                return "19".equals(row[2]) ? result("{\"userName\":\"" + row[0] + "\",\"admin\":true}")
                        : error(403, "不是管理员账号");
            case "settings":
                return has(row, "nosettings") ? error(404, "没有设置") : result("{\"userName\":\"" + row[0] + "\",\"orderService\":" + has(row, "order") + "}");
            case "permissions":
                List<String> permissions = new ArrayList<>();
                for (String roleId : roleIds) {
                    permissions.add(roleId + "01");
                }
                return result(permissions.toString().replace(" ", ""));
            default:
                return null;
        }
    }

    private String sendSms(String phone) {
        if (!users.containsKey(phone)) {
            return error(404, "该手机号未注册");
        }
        String code = digits(6);
        smsCodes.put(phone, code);
        System.out.println("sign-in stand-in: SMS code for " + phone + ": " + code);
        return result("null");
    }

    private void captcha(HttpExchange ex) throws IOException {
        String key = UUID.randomUUID().toString();
        String code = digits(4);
        captchas.put(key, code);
        lastCaptcha = code;
        System.out.println("sign-in stand-in: captcha " + code);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 100, 40, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            int x = 10 + i * 22;
            int[][] segments = {{x, 5, 14, 3}, {x + 11, 5, 3, 15}, {x + 11, 20, 3, 15}, {x, 32, 14, 3},
                    {x, 20, 3, 15}, {x, 5, 3, 15}, {x, 19, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    fill(image, segments[s][0], segments[s][1], segments[s][2], segments[s][3], 0x202080);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().add("Set-Cookie", KEY_COOKIE + "=" + key + "; Path=/");
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                image.setRGB(i, j, rgb);
            }
        }
    }

    private String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static boolean has(String[] row, String flag) {
        return Arrays.asList(row).subList(3, row.length).contains(flag);
    }

    private static String result(String data) {
        return "{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":null}";
    }

    /** A top-level value of the request's flat JSON object, as text. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static List<String> query(HttpExchange ex, String name) {
        List<String> values = new ArrayList<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                values.add(URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
