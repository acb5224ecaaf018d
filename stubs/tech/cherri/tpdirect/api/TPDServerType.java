// Stand-in for tech.cherri.tpdirect.api.TPDServerType of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.api;

/** Which TapPay environment the SDK talks to. */
public enum TPDServerType {
    Sandbox,
    Production
}
