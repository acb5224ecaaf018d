// Stand-in for tech.cherri.tpdirect.model.TPDMerchantReferenceInfo of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.model;

/** Merchant reference handed to the success callback; the app reads none of it. */
public class TPDMerchantReferenceInfo {
}
