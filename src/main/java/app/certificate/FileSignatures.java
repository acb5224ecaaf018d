package app.certificate;

/**
 * Leading bytes of each file format, one char per byte (ISO-8859-1), as FileSignatureDetector
 * compares them.
 */
public abstract class FileSignatures {
    public static final String[] RAR_SIGNATURES = {"Rar!\u001a\u0007\u0000", "Rar!\u001a\u0007\u0001\u0000"};
    public static final String[] ZIP_SIGNATURES = {"PK\u0003\u0004", "PK\u0005\u0006", "PK\u0007\u0008"};
    public static final String[] GZIP_SIGNATURES = {"\u001f\u008b"};
    public static final String[] ZLIB_SIGNATURES = {"x\u0001", "x\u005e", "x\u009c", "x\u00da"};
    public static final String[] XML_SIGNATURES = {"<?xml", "\u00ef\u00bb\u00bf<?xml"};
}
