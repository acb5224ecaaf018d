/*
 * Stores one user name and password pair as a single AES-GCM ciphertext in private shared
 * preferences, and reads it back. encrypt turns the pair into a two-item JSON array, encrypts it
 * with the key from secretKey, and saves the Base64 IV and the ciphertext under separate entries;
 * getSavedData undoes those steps using the saved IV. hasData only looks for the ciphertext entry.
 * Both directions need secretKey to return the same key: the key store alias gives that across
 * runs, while the in-memory fallback gives it only within one process.
 */
package fingerprint

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import androidx.fragment.app.FragmentActivity
import org.json.JSONArray
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONException

/**
 * Keeps the user name and password of the last manual login, AES-GCM encrypted in the app's
 * private preferences, for the fingerprint login.
 */
class DataCipher {

    /**
     * Checks only the ciphertext entry, so this can be true while getSavedData still returns null
     * because the IV is missing or decryption or parsing fails.
     */
    fun hasData(activity: FragmentActivity): Boolean =
        prefs(activity).contains(KEY_DATA)

    fun encrypt(activity: FragmentActivity, username: String, password: String): Boolean {
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // No IV is passed, so in encrypt mode the cipher creates a fresh random one; it is
            // read back from cipher.iv below, and each save gets its own IV.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey())
            // A JSON array keeps the two strings apart whatever characters they contain; for
            // example, user a,b with password c becomes ["a,b","c"].
            val plain = JSONArray().put(username).put(password).toString()
            val data = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            // Both entries go through one editor, so they change together; apply writes to disk
            // later, but the in-memory preferences update at once.
            prefs(activity).edit()
                .putString(KEY_IV, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                .putString(KEY_DATA, Base64.encodeToString(data, Base64.NO_WRAP))
                .apply()
            true
        } catch (e: GeneralSecurityException) {
            Log.e(TAG, "encrypt", e)
            false
        }
    }

    /**
     * [0] the user name, [1] the password; null when nothing is stored or it can't be read back.
     */
    fun getSavedData(activity: FragmentActivity): Array<String>? {
        val prefs = prefs(activity)
        // If either entry is missing, null is returned before any key or cipher is touched.
        val iv = prefs.getString(KEY_IV, null) ?: return null
        val data = prefs.getString(KEY_DATA, null) ?: return null
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // On doFinal, GCM checks the 128-bit tag, so changed data, a different key or a wrong
            // IV throw a GeneralSecurityException, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(),
                GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)))
            val plain = String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
            val values = JSONArray(plain)
            // getString throws JSONException when the array has fewer than two items, which also
            // ends in null.
            arrayOf(values.getString(0), values.getString(1))
        } catch (e: GeneralSecurityException) {
            Log.e(TAG, "getSavedData", e)
            null
        } catch (e: JSONException) {
            Log.e(TAG, "getSavedData", e)
            null
        }
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The key lives in the Android key store. Where the platform has none (the JVM test host),
     * a key held in memory only is used instead: what it encrypts can't be read after the process ends.
     */
    private fun secretKey(): SecretKey {
        // Loads the key store on each call. An existing alias is reused so that data saved in
        // earlier runs stays readable; otherwise a new AES key limited to GCM without padding is
        // generated under the alias.
        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE)
            keyStore.load(null)
            (keyStore.getKey(KEY_ALIAS, null) as SecretKey?)?.let { return it }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
            generator.init(KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build())
            return generator.generateKey()
        } catch (e: Exception) {
            // Any failure in the block, such as an unknown key store type, falls through to the
            // key held in memory.
            Log.w(TAG, "no Android key store: $e")
        }
        // The fallback key is made once and kept in the companion object, so encrypt and
        // getSavedData in the same process agree on it.
        localKey?.let { return it }
        val key = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES).apply { init(256) }.generateKey()
        localKey = key
        return key
    }

    companion object {
        private val TAG = DataCipher::class.java.name
        private const val PREFS_NAME = "fingerprint"
        private const val KEY_IV = "iv"
        private const val KEY_DATA = "data"
        /**
         * Shared by every instance through the companion object; it stays null until the first
         * fallback.
         */
        private var localKey: SecretKey? = null
        private const val KEY_ALIAS = "fingerprint_login"
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
