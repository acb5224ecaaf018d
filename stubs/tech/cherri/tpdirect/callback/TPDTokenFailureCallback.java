// Stand-in for tech.cherri.tpdirect.callback.TPDTokenFailureCallback of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.callback;

public interface TPDTokenFailureCallback {
    void onFailure(int status, String reportMsg);
}
