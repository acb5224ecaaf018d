// Stand-in for tech.cherri.tpdirect.model.TPDCardInfo of the TapPay Direct SDK (no registry serves it).
package tech.cherri.tpdirect.model;

/** Card details handed to the success callback; the app reads none of them. */
public class TPDCardInfo {
}
