// Stand-in for tech.cherri.tpdirect.callback.TPDTokenSuccessCallback of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.callback;

import tech.cherri.tpdirect.model.TPDCardInfo;
import tech.cherri.tpdirect.model.TPDMerchantReferenceInfo;

public interface TPDTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfo cardInfo, String cardIdentifier,
                   TPDMerchantReferenceInfo merchantReferenceInfo);
}
