/*
 * Pins HTTPS connections to public keys supplied by CertificateFetcher. verifyPin loads pins
 * cached in SharedPreferences or fetches and caches them, connects, asks the platform's default
 * trust manager for the validated server chain, hashes each certificate's public key and succeeds
 * when any hash matches a pin. A failed fetch comes back as a failed PinResult, while trust
 * failures and pin mismatches throw SSLException. buildDeviceInfo separately supplies the device
 * fields that start the prime request body.
 */
package app.prime;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import result.PinResult;
import app.certificate.CertificateResult;

abstract class CertificatePinning {
    /**
     * Returns true at the first pin found among the chain hashes; an empty pin set returns false.
     */
    private static Boolean containsAny(Set certificates, List fetchedCertificates) {
        Iterator iterator = certificates.iterator();
        String certificatePin;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            certificatePin = (String)iterator.next();
        } while (!fetchedCertificates.contains(certificatePin));

        return true;
    }

    private static List getTrustedCertificates(HttpsURLConnection urlConnection) throws KeyStoreException, NoSuchAlgorithmException, SSLException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        X509TrustManager trustManager = null;
        // A null KeyStore initialises the factory with the platform's default trusted CAs, and the
        // first X509TrustManager found is used.
        trustManagerFactory.init((KeyStore)null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        int count = trustManagers.length;
        for (int index = 0; index < count; ++index) {
            TrustManager t = trustManagers[index];
            if (t instanceof X509TrustManager) {
                trustManager = (X509TrustManager)t;
                break;
            }
        }

        X509TrustManagerExtensions trustManagerExt = new X509TrustManagerExtensions(trustManager);
        Certificate[] serverCertificates = urlConnection.getServerCertificates();
        X509Certificate[] x509Certificates = Arrays.copyOf(serverCertificates, serverCertificates.length, X509Certificate[].class);
        String domain = (urlConnection.getURL()).getHost();

        try {
            // Validates the presented certificates for this host with auth type "RSA" and returns
            // the chain as the platform builds it, which can include the trusted root; a
            // CertificateException is rethrown as SSLException.
            return trustManagerExt.checkServerTrusted(x509Certificates, "RSA", domain);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }
    }

    /**
     * devicetype 2 and sdkversion 26 are fixed values; GetPrimeTask adds the app and card fields
     * on top of this object.
     */
    protected static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("devicetype", 2);
        deviceInfo.put("sdkversion", 26);
        deviceInfo.put("osversion", "Android " + Build.VERSION.RELEASE);
        deviceInfo.put("devicemodel", Build.MODEL);
        deviceInfo.put("geoloc", "UNKNOWN");
        return deviceInfo;
    }

    protected static void configureConnection(Context context, HttpsURLConnection urlConnection) {
    }

    // Pins are SHA-256 hashes of the trusted chain's public keys; cached pins are refreshed once on a mismatch.
    protected static PinResult verifyPin(Context context, HttpsURLConnection urlConnection) throws SSLException {
        SharedPreferences prefs = context.getSharedPreferences("tech.cherri.tpdirect", 0);
        // A null set means no pins are stored yet, so they are fetched and saved, and fromCache
        // becomes false because refetching on a mismatch would return the same fresh pins.
        Set certificates = prefs.getStringSet("TPD_TAPPAY_CERTIFICATES", (Set)null);
        Boolean fromCache = true;
        if (certificates == null) {
            CertificateFetcher.CertificateResult result = CertificateFetcher.fetchCertificates(context);
            if (!result.isSuccess()) {
                return new PinResult(result.getCode(), result.getMessage());
            }

            certificates = result.getCertificates();
            fromCache = false;
            prefs.edit().putStringSet("TPD_TAPPAY_CERTIFICATES", certificates).apply();
        }

        String chain = "";
        try {
            // The handshake must finish before the server certificates can be read.
            urlConnection.connect();
            String sha = "";

            List fetchedCertificates = new ArrayList();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] publicKey;

            // The update clause adds each hash after the body computes it; digest() resets the
            // MessageDigest, so each certificate's hash is independent, and chain keeps them as
            // "sha256/" lines for the failure message.
            for (Iterator iterator = getTrustedCertificates(urlConnection).iterator(); iterator.hasNext(); fetchedCertificates.add(sha)) {
                Certificate cert = (Certificate)iterator.next();
                publicKey = cert.getPublicKey().getEncoded();
                digest.update(publicKey, 0, publicKey.length);
                sha = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                chain = chain + "    sha256/" + sha + "\n";
            }

            if (containsAny(certificates, fetchedCertificates)) {
                return PinResult.success(CertificateResult.SUCCESS);
            }

            // Only cached pins are refreshed: one refetch replaces the cache, then matching is
            // retried once.
            if (fromCache) {
                CertificateFetcher.CertificateResult result = CertificateFetcher.fetchCertificates(context);
                if (!result.isSuccess()) {
                    return new PinResult(result.getCode(), result.getMessage());
                }

                certificates = result.getCertificates();
                prefs.edit().putStringSet("TPD_TAPPAY_CERTIFICATES", certificates).apply();
            }

            if (containsAny(certificates, fetchedCertificates)) {
                return PinResult.success(CertificateResult.SUCCESS);
            }
        } catch (Exception e) {
            // Any failure here, including the SSLException from the trust check, is wrapped in a
            // new SSLException.
            throw new SSLException(e);
        }

        // Reached only when no pin matches even after any refresh; the message lists every chain
        // hash.
        throw new SSLPeerUnverifiedException("Certificate pinning failure\n  Peer certificate chain:\n" + chain);
    }
}
