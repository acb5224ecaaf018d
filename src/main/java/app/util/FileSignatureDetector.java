/*
 * Classifies a text buffer by matching its start against the signature lists in FileSignatures.
 * The lists are tried in a fixed order and the first group with a matching prefix wins.
 */
package app.util;

import app.certificate.FileSignatures;

import java.util.Arrays;

public abstract class FileSignatureDetector {
    /**
     * Returns 1 for RAR, 2 for ZIP, 3 for GZIP, 4 for ZLIB, 5 for XML, and 0 for no match or a
     * null buffer.
     */
    public static int detectSignature(StringBuffer buffer) {
        int result = 0;

        if (startsWithAny(buffer, FileSignatures.RAR_SIGNATURES)) {
            result = 1;
        } else if (startsWithAny(buffer, FileSignatures.ZIP_SIGNATURES)) {
            result = 2;
        } else if (startsWithAny(buffer, FileSignatures.GZIP_SIGNATURES)) {
            result = 3;
        } else if (startsWithAny(buffer, FileSignatures.ZLIB_SIGNATURES)) {
            result = 4;
        } else if (startsWithAny(buffer, FileSignatures.XML_SIGNATURES)) {
            result = 5;
        }

        return result;
    }

    private static boolean startsWith(StringBuffer buffer, String signature) {
        char[] bufferChar;
        char[] sigChar;
        int bufferLen = buffer.length();
        int sigLen = signature.length();
        boolean isStart = true;

        // A signature longer than the buffer cannot match; this check also keeps the loop within
        // bufferChar.
        if ((bufferLen - sigLen) < 0) {
            return false;
        }

        bufferChar = new char[bufferLen];
        buffer.getChars(0, buffer.length(), bufferChar, 0);
        sigChar = signature.toCharArray();

        int bufferIndex = 0;
        int sigIndex = 0;
        // Compares the first sigLen characters one by one. For signature "ab" and buffer "abc"
        // this takes two comparisons and gives true; an empty signature skips the loop and matches
        // any buffer.
        while (--sigLen >= 0) {
            char cb = (char) bufferChar[bufferIndex++];
            char cs = (char) sigChar[sigIndex++];

            if (cb != cs) {
                isStart = false;
                break;
            }
        }

        // wipe the copied buffer contents
        Arrays.fill(bufferChar, '0');

        return isStart;
    }

    private static boolean startsWithAny(StringBuffer buffer, String... signatures) {
        // A null buffer or a null signature array counts as no match.
        if ((buffer == null) || (signatures == null))
            return false;

        for (String signature : signatures) {
            if(startsWith(buffer, signature))
                return true;
        }

        return false;
    }
}
