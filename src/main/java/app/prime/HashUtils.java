/*
 * Hashes strings by a numeric type: 0 returns the input, 1 gives lowercase hex SHA-1, and 2 and 3
 * give Base64 SHA-256 and SHA-384 of the UTF-8 bytes. getDeviceId joins the device serial and
 * Android ID and passes them through type 0, so they come back unhashed.
 */
package app.prime;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import app.util.DeviceIdUtil;

public abstract class HashUtils {
	private static String sha1Hex(String account) {
		String result = "";
		try {
			MessageDigest sha1dig = MessageDigest.getInstance("SHA-1");
			sha1dig.reset();
			sha1dig.update(account.getBytes("UTF-8"));

			result = toHex(sha1dig.digest());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String sha256Base64(String base) {
		String result = "";
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.reset();
			digest.update(base.getBytes("UTF-8"));

			result = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		}catch(NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String toHex(byte[] bytes) {
		Formatter formatter = new Formatter();
		for (byte b : bytes) {
			// Negative bytes format as their unsigned value, so each byte gives two characters:
			// {0x0a, -1} becomes "0aff".
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	private static String sha384Base64(String base) {
		String result = "";
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-384");
			digest.reset();
			digest.update(base.getBytes("UTF-8"));

			result = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
		}catch(NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String hash(String value, int hashType) {
		if (value == null) {
			return null;
		}

		if (hashType == 0) {
			return value;
		} else if (hashType == 1) {
			return sha1Hex(value);
		} else if (hashType == 2) {
			return sha256Base64(value);
		} else if (hashType == 3) {
			return sha384Base64(value);
		} else if (hashType == 100) {
			return "4FA56E5C56805B3D" +
					"4F491536480B832291974C96D9BE169710C10CC52822EF73";
		}
		return null;
	}

	public static String getDeviceId(Context context) {
		if (context == null) {
			return null;
		}


		String deviceId = DeviceIdUtil.getDeviceSerial(context)
				+ DeviceIdUtil.getAndroidId(context);
		if (deviceId == null) {
			return null;
		}

		return hash(deviceId, 0);
	}
}
