/*
 * Guesses the text encoding of a raw byte payload and returns its name as a string. A charset hint
 * in the map wins outright; otherwise a single pass over the bytes runs three independent checks
 * (UTF-8, ISO-8859-1 and Shift_JIS), each of which can rule its encoding out. Counters gathered
 * along the way (multibyte character counts, katakana and double-byte run lengths, Latin-1 symbol
 * bytes) then pick among the encodings still possible. The platform default is returned only when
 * all three are ruled out.
 */
package app.barcode;

import com.google.zxing.DecodeHintType;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 	Attempts an auto-detect charset by analysing the bitstream,
 * 			according to the following criteria :
 * 	UTF8  - checks for multi-byte char sequences which are valid UTF8
 * 	SJIS  - checks for single-byte sequences not in utf8/latin1
 * 			and explicitly for common half-width katakana chars
 * 	else  - falls back to iso-8859-1
 * 	All else failing we fall back to the platform default charset.
 */
public abstract class CharsetDetector {

    /**
     * Read once at class load; it is the last-resort result and also feeds defaultIsJapanese.
     */
    private static  final String defaultCharset  = Charset.defaultCharset().name();

    /**
     * When the platform default is a Japanese encoding, any input that passes the Shift_JIS checks
     * is reported as SJIS even without long katakana or double-byte runs.
     */
    private static final boolean defaultIsJapanese =
            "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);

    /**
     * Returns a charset name such as "UTF8", "SJIS" or "ISO8859_1", not a Charset; bytes must be
     * non-null unless a hint short-circuits.
     */
    public static String guessEncoding(byte[] bytes, Map hints) {
        if (hints != null) {
            if (hints.containsKey(DecodeHintType.CHARACTER_SET)) {
                // The hint value is passed back through toString() without checking that it names
                // a real charset.
                return hints.get(DecodeHintType.CHARACTER_SET).toString();
            }
        }
        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeSJIS = true;
        boolean canBeUTF8 = true;
        // Continuation bytes still owed by the current UTF-8 lead byte; must be zero at the end.
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        // Counts bytes 0xA0–0xBF plus 0xD7 and 0xF7, the Latin-1 symbol positions, for the
        // tie-break below.
        int isoHighOther = 0;

        // UTF 8 BOM?
        boolean hasBOM = bytes.length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;

        // Stops early once all three candidates are ruled out.
        for (int i = 0; i < length && (canBeISO88591 || canBeSJIS || canBeUTF8); i++) {

            // Masks the signed byte to 0..255 so range comparisons work.
            int value = bytes[i] & 0xFF;
            // UTF-8 stuff
            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    // Only the high bit of a continuation byte is checked here.
                    if ((bytes[i] & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((bytes[i] & 0x80) != 0) {
                    // Lead byte class comes from its leading ones: 110 owes 1 byte, 1110 owes 2,
                    // 11110 owes 3, five ones are rejected. Example: 0xE3 has 0x80, 0x40 and 0x20
                    // set but not 0x10, so utf8BytesLeft becomes 2 and utf3BytesChars grows by
                    // one.
                    if ((bytes[i] & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft++;
                        if ((bytes[i] & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((bytes[i] & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((bytes[i] & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }

            // ISO-8859-1 stuff
            if (canBeISO88591) {
                // 0x80–0x9F are the C1 control range, which rules Latin-1 out.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else {
                    if (value > 0x9F && (value < 0xC0 || value == 0xD7 || value == 0xF7)) {
                        isoHighOther++;
                    }
                }
            }

            // Shift JIS stuff
            if (canBeSJIS) {
                if (sjisBytesLeft > 0) {
                    // A Shift_JIS trail byte must lie in 0x40–0xFC and not be 0x7F.
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeSJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    canBeSJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    sjisKatakanaChars++;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                    sjisCurDoubleBytesWordLength = 0;
                } else if (value > 0x7F) {
                    sjisBytesLeft++;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                    sjisCurKatakanaWordLength = 0;
                } else {
                    // An ASCII byte ends both kinds of run.
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength = 0;
                }
            }
        }
        // A multibyte character cut off at the end of the input rules the encoding out.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeSJIS && sjisBytesLeft > 0) {
            canBeSJIS = false;
        }

        // Easy -  if it passes any of the above rules,
        // we opt for it unless we know otherwise
        //
        if (canBeUTF8 && (hasBOM || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }
        // A run of three or more katakana or double-byte characters is taken as clear evidence of
        // Shift_JIS.
        if (canBeSJIS && (defaultIsJapanese || sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3)) {
            return "SJIS";
        }
        if (canBeISO88591 && canBeSJIS) {
            // Tie-break: exactly two katakana forming one run, or symbol bytes making up at least
            // a tenth of the input, selects SJIS. Example: 20 bytes with 2 symbol bytes gives 20
            // >= 20, so SJIS.
            return (sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) || isoHighOther * 10 >= length
                    ? "SJIS" : "ISO8859_1";
        }

        // Otherwise, try in order ISO, SJIS, UTF-8 and fall back to default platform encoding if none of these can possibly be correct
        if (canBeISO88591) {
            // Fallback order when no rule above fired: Latin-1, then Shift_JIS, then UTF-8.
            return "ISO8859_1";
        }
        if (canBeSJIS) {
            return "SJIS";
        }
        if (canBeUTF8) {
            return "UTF8";
        }
        // Otherwise assume default platform encoding
        return defaultCharset;
    }

}
