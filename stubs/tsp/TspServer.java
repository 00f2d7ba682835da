/*
 * Each request body is read as a JSON object of strings, and the path after the first slash names
 * the service. Paths under /download/ go to updateFile, which returns 64 KiB filled with the
 * repeated text "update" plus the version, but only for the current version's file name; any other
 * name gets a 404. Every other request is handled inside answer under the server's lock, which the
 * setters also take. login creates a session under a random globalId, and every other service
 * first needs a known globalId or it gets code 0406. A known session that asks for an unknown
 * service gets a 404. A command that fills a result replaces the session's lastResult, which
 * controlPoll later returns, and moves forward the car's reportTime that the status replies carry.
 */
package tsp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the telematics (TSP) server, the car maker's backend: sign-in, and the server that
 * commands the cars. It is not that service. It is a small server on the JDK's own HTTP server
 * that answers the app's requests (a JSON object POSTed to /service) from what was sent and a
 * small state: one account with a login and a control password and one car of each vehicle type
 * (S15, M16, M1AEV, J60, S61, R01), the sessions that login hands out, and each session's last
 * command, whose outcome the control poll reports. The cars carry out every accepted command at
 * once. It also serves the app update that checkAppVersion offers, under /download/.
 *
 * Alone: java -cp target/classes:gson.jar tsp.TspServer [port], by default port 8090.
 */
public class TspServer implements HttpHandler {
    /** The accounts' login password and control password, and the app version on offer. */
    public static final String PASSWORD = "abc123";
    public static final String CONTROL_PASSWORD = "123456";
    private static final String[] TYPES = {"S15", "M16", "M1AEV", "J60", "S61", "R01"};
    private static final String UPDATE_FILE = "telematic-%s.apk";

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final HttpServer server;
    private String newestVersion = "1.0";
    private int pollInterval = 600;
    private int controlPollInterval = 20;
    private int timeout = 120;

    static class Car {
        String vin, licenseNum, iccid, vehicleType, vehicleStyle = "2", tconfigure = "2";
        int battery = 80;
        int mileage = 250;
        int oil = 60;
        boolean plugged = true, charging, locked = true, trunkOpen, windowsOpen, sunroofOpen, acOn;
        String apptTime;
        double lat = 31.2304, lon = 121.4737;
        long fixTime = System.currentTimeMillis();
        // When the car last reported its status: at start, and after each command it carried out.
        long reportTime = System.currentTimeMillis();
        Map<String, Object> diagnosis;

        /** A new report; its time, in whole seconds, always differs from the last one's. */
        void reported() {
            reportTime = Math.max(System.currentTimeMillis(), reportTime + 1000);
        }
    }

    static class Account {
        String username, password = PASSWORD, controlPassword = CONTROL_PASSWORD, email;
        Car car = new Car();
    }

    static class Session {
        Account account;
        Map<String, Object> lastResult = new HashMap<String, Object>();
    }

    public TspServer(int port) throws IOException {
        for (int i = 0; i < TYPES.length; i++) {
            Account account = new Account();
            account.username = TYPES[i].toLowerCase() + "user";
            account.email = account.username + "@example.com";
            account.car.vehicleType = TYPES[i];
            account.car.vin = String.format("LVVDB11B%09d", i + 1);
            account.car.licenseNum = "沪A1000" + (i + 1);
            account.car.iccid = String.format("898600%014d", i + 1);
            accounts.put(account.username, account);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        TspServer tsp = new TspServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        tsp.start();
        System.out.println("TSP stand-in at " + tsp.getUrl() + ", accounts " + tsp.accounts.keySet() + ", password " + PASSWORD);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The app version that checkAppVersion and login offer to older apps. */
    public synchronized void setNewestVersion(String version) {
        newestVersion = version;
    }

    /** The intervals, in seconds, that the login reply hands the app. */
    public synchronized void setIntervals(int poll, int controlPoll, int timeoutSeconds) {
        pollInterval = poll;
        controlPollInterval = controlPoll;
        timeout = timeoutSeconds;
    }

    /** Moves an account's car, as its last position report would. */
    public synchronized void setPosition(String username, double lat, double lon, long fixTime) {
        Car car = accounts.get(username).car;
        car.lat = lat;
        car.lon = lon;
        car.fixTime = fixTime;
    }

    /** Unbinds an account's car, as for an account that has none: its login carries no vehicleInfo. */
    public synchronized void unbindCar(String username) {
        accounts.get(username).car = null;
    }

    /** Sets what an account's car reports of its battery. */
    public synchronized void setBattery(String username, int percent, boolean plugged) {
        Car car = accounts.get(username).car;
        car.battery = percent;
        car.plugged = plugged;
        car.reported();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        if (path.startsWith("/download/")) {
            reply = updateFile(path.substring("/download/".length()));
        } else {
            Map<String, String> request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"),
                    new TypeToken<Map<String, String>>() {}.getType());
            Map<String, Object> answer = answer(path.substring(1), request == null ? new HashMap<String, String>() : request);
            reply = answer == null ? null : gson.toJson(answer).getBytes("UTF-8");
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        }
        exchange.close();
    }

    private synchronized byte[] updateFile(String name) {
        if (!name.equals(String.format(UPDATE_FILE, newestVersion))) {
            return null;
        }
        byte[] apk = new byte[64 * 1024];
        byte[] mark = ("update " + newestVersion).getBytes();
        for (int i = 0; i < apk.length; i++) {
            apk[i] = mark[i % mark.length];
        }
        return apk;
    }

    private synchronized Map<String, Object> answer(String service, Map<String, String> request) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (service.equals("login")) {
            return login(request, reply);
        }
        Session session = sessions.get(request.get("globalId"));
        if (session == null) {
            return code(reply, "0406");
        }
        Account account = session.account;
        Car car = account.car;
        String op = request.get("op");
        Map<String, Object> result = new HashMap<String, Object>();
        if (service.equals("checkAppVersion")) {
            reply.putAll(versionInfo(request.get("appVersion")));
        } else if (service.equals("queryDiagnosis")) {
            reply.put("serviceType", "801");
            reply.put("diagnosisObj", car.diagnosis != null ? car.diagnosis : map("score", 0));
        } else if (service.equals("runDiagnosis")) {
            car.diagnosis = diagnose(car);
            reply.put("serviceType", "801");
            reply.put("diagnosisObj", car.diagnosis);
        } else if (service.equals("carStatus")) {
            reply.put("vehicleInfo", map("vehicleId", car.vin, "speed", "0", "oilSurplus", String.valueOf(car.oil),
                    "electricitySurplus", String.valueOf(car.battery), "mileageSurplus", String.valueOf(car.mileage),
                    "chargingFlag", car.charging ? "1" : "0", "alarmingFlag", "0",
                    "chargingPilePlugState", car.plugged ? "1" : "0", "collecttime", time(car.reportTime)));
        } else if (service.equals("batteryStatus")) {
            reply.putAll(map("alarmingFlag", "0", "chargingFlag", car.charging ? "1" : "0",
                    "electricitySurplus", String.valueOf(car.battery), "enduranceMileage", String.valueOf(car.mileage),
                    "chargePileStatus", car.charging ? "2" : car.plugged ? "1" : "0", "oil", String.valueOf(car.oil),
                    "collectTime", time(car.reportTime)));
        } else if (service.equals("orderElectricize")) {
            reply.put("apptTime", car.apptTime);
        } else if (service.equals("chargeCommand")) {
            if ("040".equals(op) && !car.plugged) {
                return code(reply, "0705");
            }
            car.charging = "040".equals(op);
            result.put("chargeOpenFlag", car.charging ? "00" : "01");
        } else if (service.equals("chargeAppointment")) {
            car.apptTime = request.get("apptTime");
            result.put("apptTimeFlag", "00");
        } else if (service.equals("vehicleStatus")) {
            result.putAll(map("carTrunkResult", car.trunkOpen ? "00" : "01",
                    "carDoorLFResult", "0", "carDoorRFResult", "0", "carDoorLBResult", "0", "carDoorRBResult", "0",
                    "carDoorLFLockResult", car.locked ? "0" : "1",
                    "carWindowLFResult", open(car.windowsOpen), "carWindowRFResult", open(car.windowsOpen),
                    "carWindowLBResult", open(car.windowsOpen), "carWindowRBResult", open(car.windowsOpen),
                    "carWindowLFLockResult", open(car.windowsOpen), "carSunroofResult", open(car.sunroofOpen)));
        } else if (service.equals("controlPoll")) {
            Map<String, Object> insResult = new HashMap<String, Object>(session.lastResult);
            insResult.put("malFunctionCount", 0);
            reply.put("insResult", insResult);
        } else if (service.equals("carLocation")) {
            reply.put("locationInfo", map("positionStatus", 0, "collecttime", time(car.fixTime),
                    "lat", String.valueOf(car.lat), "lon", String.valueOf(car.lon)));
        } else if (service.equals("updateEmail")) {
            account.email = request.get("email");
        } else if (service.equals("modifyLoginPassword") || service.equals("modifyControlPassword")) {
            boolean login = service.equals("modifyLoginPassword");
            String code = newPassword(login ? account.password : account.controlPassword, request);
            if (code.equals("0200") && login) {
                account.password = request.get("newPassword");
            } else if (code.equals("0200")) {
                account.controlPassword = request.get("newPassword");
            }
            return code(reply, code);
        } else if (service.matches("airConditioner|door|trunk|searchCar|sunroof|window")) {
            if (!account.controlPassword.equals(request.get("controlPassword"))) {
                return code(reply, "0204");
            }
            if (service.equals("airConditioner") && "011".equals(op) && !car.acOn) {
                return code(reply, "0705");
            }
            control(service, op, car, result);
        } else {
            return null;
        }
        if (!result.isEmpty()) {
            session.lastResult = result;
            car.reported();
        }
        return code(reply, "0200");
    }

    /** The car carries out a remote control at once; result gets the flags the poll reports. */
    private static void control(String service, String op, Car car, Map<String, Object> result) {
        if (service.equals("airConditioner")) {
            result.put("airOpenFlag", "011".equals(op) ? "01" : car.acOn ? "04" : "00");
            car.acOn = !"011".equals(op);
        } else if (service.equals("door")) {
            car.locked = "010".equals(op);
            result.put("lockDoorFlag", car.locked ? "00" : "01");
        } else if (service.equals("trunk")) {
            car.trunkOpen = true;
            result.put("openTrunkFlag", "00");
        } else if (service.equals("searchCar")) {
            result.put("carSearchFlag", "00");
        } else if (service.equals("sunroof")) {
            car.sunroofOpen = "010".equals(op);
            result.put("lockSunroofFlag", car.sunroofOpen ? "00" : "01");
        } else {
            car.windowsOpen = "010".equals(op);
            result.put("lockWindowFlag", car.windowsOpen ? "01" : "00");
        }
    }

    private Map<String, Object> login(Map<String, String> request, Map<String, Object> reply) {
        String username = request.get("username");
        String password = request.get("password");
        if (username == null || !username.matches("\\w{3,20}")) {
            return code(reply, "0801");
        }
        if (password == null || password.length() < 6 || password.length() > 16) {
            return code(reply, "0804");
        }
        Account account = accounts.get(username);
        if (account == null || !account.password.equals(password)) {
            return code(reply, "0204");
        }
        Session session = new Session();
        session.account = account;
        String globalId = UUID.randomUUID().toString();
        sessions.put(globalId, session);
        Car car = account.car;
        code(reply, "0200");
        reply.put("globalId", globalId);
        reply.put("userInfo", map("username", account.username, "email", account.email, "forceUpgradePwd", "0"));
        if (car != null) {
            reply.put("vehicleInfo", map("vin", car.vin, "licenseNum", car.licenseNum, "vehicleType", car.vehicleType,
                    "iccid", car.iccid, "vehicleStyle", car.vehicleStyle, "tconfigure", car.tconfigure));
        }
        reply.put("configInfo", map("pollInterval", pollInterval, "controlPollInterval", controlPollInterval, "timeout", timeout));
        reply.put("versionInfo", versionInfo(request.get("appVersion")));
        return reply;
    }

    private Map<String, Object> versionInfo(String appVersion) {
        if (newestVersion.equals(appVersion)) {
            return map("versionFlag", "0");
        }
        return map("versionFlag", "1", "newVersion", newestVersion, "versionRemark", "新版本 " + newestVersion,
                "versionUrl", getUrl() + "download/" + String.format(UPDATE_FILE, newestVersion));
    }

    /** Checks a password change the way the app's own rules do; the reply's result code. */
    private static String newPassword(String current, Map<String, String> request) {
        String newPassword = request.get("newPassword");
        if (!current.equals(request.get("oldPassword"))) {
            return "0402";
        }
        if (newPassword == null || !newPassword.equals(request.get("confirmPassword"))) {
            return "0805";
        }
        if (!newPassword.matches("(?=.*\\d)(?=.*[A-Za-z])\\w{6,16}") || newPassword.endsWith("_")) {
            return "0804";
        }
        return "0200";
    }

    /** A low battery is the one fault these cars report; each fault costs 40 points. */
    private static Map<String, Object> diagnose(Car car) {
        Map<String, Object> diagnosis = new HashMap<String, Object>();
        int score = 100;
        if (car.battery < 20) {
            diagnosis.putAll(map("BMS", "0", "BMSM16", "0", "BMSDetail", "动力电池电量过低", "BMSDetailM16", "动力电池电量过低"));
            score -= 40;
        }
        diagnosis.put("score", score);
        diagnosis.put("ct", time(System.currentTimeMillis()));
        return diagnosis;
    }

    private static String open(boolean open) {
        return open ? "1" : "0";
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Map<String, Object> code(Map<String, Object> reply, String code) {
        reply.put("resultCode", code);
        return reply;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
