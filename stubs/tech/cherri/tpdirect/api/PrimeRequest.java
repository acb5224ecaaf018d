// Stand-in for the TapPay Direct SDK's prime-request listener type, under the name that the SDK
// copy in app/prime uses (tech.cherri.tpdirect.api.PrimeRequest.Listener; no registry serves it).
package tech.cherri.tpdirect.api;

public final class PrimeRequest {
    private PrimeRequest() {
    }

    /** Whoever waits for the prime; app/prime only hands it on. */
    public interface Listener {
    }
}
