package checkout;

/**
 * The card form's input handed to OrderChangeFragment.onTapPayPrime; nothing reads its members.
 */
public class CardInput {
}
