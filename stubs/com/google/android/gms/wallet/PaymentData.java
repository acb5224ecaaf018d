// Stand-in for com.google.android.gms.wallet.PaymentData, the Google Pay result that TapPay's Google
// Pay flow turns into a prime (play-services-wallet is not served by any registry here).
package com.google.android.gms.wallet;

import android.content.Intent;

/** Google Pay is not available here, so no activity result carries payment data. */
public final class PaymentData {
    private final PaymentMethodToken paymentMethodToken;

    private PaymentData(PaymentMethodToken paymentMethodToken) {
        this.paymentMethodToken = paymentMethodToken;
    }

    /** Null: nothing here pays with Google Pay. */
    public static PaymentData getFromIntent(Intent data) {
        // Always null; Play Services reads it from the intent.
        return null;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }
}
