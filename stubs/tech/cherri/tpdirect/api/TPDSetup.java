// Stand-in for tech.cherri.tpdirect.api.TPDSetup of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.api;

import android.content.Context;

/**
 * Holds the app's TapPay id, key and environment. Until initInstance is called the environment is
 * Sandbox.
 */
public final class TPDSetup {
    private static final TPDSetup INSTANCE = new TPDSetup();
    private static TPDServerType serverType = TPDServerType.Sandbox;

    private int appId;
    private String appKey;

    private TPDSetup() {
    }

    public static TPDSetup initInstance(Context context, int appId, String appKey, TPDServerType type) {
        INSTANCE.appId = appId;
        INSTANCE.appKey = appKey;
        serverType = type;
        return INSTANCE;
    }

    public static TPDSetup getInstance(Context context) {
        return INSTANCE;
    }

    public static TPDServerType getServerType() {
        return serverType;
    }

    /** The key sent with each request: the app key given to initInstance. */
    public String getApiKey() {
        return appKey;
    }
}
