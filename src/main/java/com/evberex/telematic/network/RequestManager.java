/*
 * Sends every TSP call through one shared instance: each public request method names a service and
 * its extra fields and hands them to send, which builds the JSON map, takes the next id and queues
 * the POST on a thread pool. The worker's post returns the reply body or null, and a main-looper
 * Handler then delivers the outcome to the callback. The server address, session id, version name
 * and timeout are shared settings read once per send, so changing them affects only requests made
 * afterwards.
 */
package com.evberex.telematic.network;

import android.os.Handler;
import android.os.Looper;

import com.evberex.telematic.bean.BasicInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TSP 服务请求管理
 *
 * Every request is a JSON object POSTed to the server address plus the service name. It carries
 * the protocol version, the request's business id, the session id from setGlobalId and the app's
 * version name. A request runs on a worker thread and returns at once with a new non-zero id. The
 * callback then gets that id, the HTTP status and the reply body (an empty body and -1 when it
 * failed, which parses to null like an empty reply) on the main thread, so never before the caller
 * has stored the id.
 */
public class RequestManager {
    /**
     * Created lazily under the class lock in getInstance; every caller shares this one instance
     * and its settings.
     */
    private static RequestManager instance;

    /**
     * Source of request ids; incrementAndGet makes the first id 1 and keeps ids distinct across
     * threads.
     */
    private final AtomicInteger lastId = new AtomicInteger();
    /**
     * A cached pool gives each queued request an idle or new thread, so one slow reply does not
     * hold up later requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Volatile so a value set on any thread is seen by the next send; serverUrl stays null until
     * setServerUrl runs and then always ends with a slash.
     */
    private volatile String serverUrl;
    private volatile String globalId = "";
    /**
     * Used for both the connect and the read timeout of each POST.
     */
    private volatile int timeout = 30 * 1000;
    private volatile String versionName;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /** 超时，毫秒 */
    public void setTimeout(int timeout) {
        // Affects only requests sent after this call, since send copies the value before queueing.
        this.timeout = timeout;
    }

    public int login(ResponseCallback callback, String uuid, String username, String password, String type) {
        return send(callback, "login", uuid, "username", username, "password", password, "type", type);
    }

    public int checkAppVersion(ResponseCallback callback, String uuid, String type) {
        return send(callback, "checkAppVersion", uuid, "type", type);
    }

    /** 查询最近一次远程诊断结果 */
    public int requestDiagnosis(ResponseCallback callback) {
        // This overload sends an empty businessId and names queryDiagnosis, as batteryStatus and
        // controlPoll also send an empty one; the overload below names runDiagnosis and passes the
        // caller's uuid.
        return send(callback, "queryDiagnosis", "");
    }

    /** 执行远程诊断 */
    public int requestDiagnosis(ResponseCallback callback, String uuid) {
        return send(callback, "runDiagnosis", uuid);
    }

    public int requestCarStatus(ResponseCallback callback, String uuid) {
        return send(callback, "carStatus", uuid);
    }

    public int requestBatteryStatus(ResponseCallback callback) {
        return send(callback, "batteryStatus", "");
    }

    public int requestOrderElectricize(ResponseCallback callback, String uuid) {
        return send(callback, "orderElectricize", uuid);
    }

    /** op: "040" 开启充电, "041" 关闭充电 */
    public int sendChargeCommand(ResponseCallback callback, String uuid, String op) {
        return send(callback, "chargeCommand", uuid, "op", op);
    }

    /** time: yyyyMMddHHmm */
    public int sendChargeAppointment(ResponseCallback callback, String uuid, String time) {
        return send(callback, "chargeAppointment", uuid, "apptTime", time);
    }

    public int controlAirConditioner(ResponseCallback callback, String uuid, String op, String arg, String controlPassword) {
        return send(callback, "airConditioner", uuid, "op", op, "arg", arg, "controlPassword", controlPassword);
    }

    public int controlDoor(ResponseCallback callback, String uuid, String op, String controlPassword) {
        return send(callback, "door", uuid, "op", op, "controlPassword", controlPassword);
    }

    public int openTrunk(ResponseCallback callback, String uuid, String controlPassword) {
        return send(callback, "trunk", uuid, "controlPassword", controlPassword);
    }

    public int searchCar(ResponseCallback callback, String uuid, String controlPassword) {
        return send(callback, "searchCar", uuid, "controlPassword", controlPassword);
    }

    public int controlSunroof(ResponseCallback callback, String uuid, String op, String controlPassword) {
        return send(callback, "sunroof", uuid, "op", op, "controlPassword", controlPassword);
    }

    public int controlWindow(ResponseCallback callback, String uuid, String op, String controlPassword) {
        return send(callback, "window", uuid, "op", op, "controlPassword", controlPassword);
    }

    /** 查询指令执行结果 */
    public int pollVehicleControl(ResponseCallback callback) {
        return send(callback, "controlPoll", "");
    }

    public int requestVehicleStatus(ResponseCallback callback, String uuid) {
        return send(callback, "vehicleStatus", uuid);
    }

    public int requestCarLocation(ResponseCallback callback, String uuid) {
        return send(callback, "carLocation", uuid);
    }

    public int modifyLoginPassword(ResponseCallback callback, String uuid, String oldPassword, String newPassword, String confirmPassword) {
        return send(callback, "modifyLoginPassword", uuid, "oldPassword", oldPassword, "newPassword", newPassword, "confirmPassword", confirmPassword);
    }

    public int modifyControlPassword(ResponseCallback callback, String uuid, String oldPassword, String newPassword, String confirmPassword) {
        return send(callback, "modifyControlPassword", uuid, "oldPassword", oldPassword, "newPassword", newPassword, "confirmPassword", confirmPassword);
    }

    public int updateEmail(ResponseCallback callback, String uuid, String email) {
        return send(callback, "updateEmail", uuid, "email", email);
    }

    private int send(final ResponseCallback callback, final String service, String businessId, String... params) {
        // A LinkedHashMap keeps insertion order, so the JSON lists version, businessId, globalId
        // and appVersion first; a param reusing one of those keys replaces the value in place.
        final Map<String, String> request = new LinkedHashMap<String, String>();
        request.put("version", BasicInfo.mainVersion + BasicInfo.minorVersion);
        request.put("businessId", businessId);
        request.put("globalId", globalId);
        request.put("appVersion", versionName);
        // params must alternate key and value; an odd count throws ArrayIndexOutOfBoundsException
        // here, before anything is queued.
        for (int i = 0; i < params.length; i += 2) {
            request.put(params[i], params[i + 1]);
        }
        // Copied into finals on the calling thread so the worker uses the settings as they were at
        // this call; with serverUrl still null the URL starts with "null", new URL fails with an
        // IOException and the callback gets -1.
        final String url = serverUrl + service;
        final int connectTimeout = timeout;
        // Taken before queueing so the id returned here is the same one the callback receives.
        final int id = lastId.incrementAndGet();
        // Posting through a main-looper Handler makes the callback run on the UI thread, whichever
        // worker thread finished the POST.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Gson turns the map into a JSON object; post blocks this worker for up to the
                // timeout on connect and again on read.
                final byte[] body = post(url, new Gson().toJson(request), connectTimeout);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code passed is only ever 200 or -1, since post returns null for any
                        // other status, and a null body becomes an empty array so callbacks never
                        // get null.
                        callback.onResponse(id, body == null ? -1 : HttpURLConnection.HTTP_OK, body == null ? new byte[0] : body);
                    }
                });
            }
        });
        return id;
    }

    /**
     * Returns the whole body for HTTP 200 and null for any other status or any IOException, such
     * as a malformed URL, a refused connection or a timeout.
     */
    private static byte[] post(String url, String json, int timeout) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            // doOutput must be set before getOutputStream, which otherwise throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the charset named in Content-Type.
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request and reads the status line; a non-200 reply's
            // body is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is appended, so a reply of any length is kept whole.
            while ((len = in.read(buffer)) > 0) {
                reply.write(buffer, 0, len);
            }
            in.close();
            return reply.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
