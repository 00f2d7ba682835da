/*
 * Keeps one lazily created instance, made under the class lock, that stores the last value given
 * to setForceUpgradePwd.
 */
package com.evberex.telematic.session;

/**
 * Process-wide holder of the login reply's forced-upgrade flag for the password.
 */
public class UpgradeManager {
    private static UpgradeManager instance;
    /**
     * Null until the setter first runs.
     */
    private String forceUpgradePwd;

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    public void setForceUpgradePwd(String forceUpgradePwd) {
        this.forceUpgradePwd = forceUpgradePwd;
    }
}
