/*
 * Reads the server address from a JVM system property on every call and hands it to the shared
 * RequestManager, so changing the property and calling init again redirects later requests.
 */
package com.evberex.telematic.net;

import com.evberex.telematic.network.RequestManager;

/**
 * 网络初始化
 */
public class AppInitializer {
    /**
     * The setting that holds the TSP server address. Unset, it is this machine's port 8090.
     */
    public static final String SERVER_SETTING = "tsp.server";

    /**
     * Points the request manager at the TSP server. Safe to call again, as every login does.
     */
    public static void init() {
        RequestManager.getInstance().setServerUrl(System.getProperty(SERVER_SETTING, "http://localhost:8090/"));
    }
}
