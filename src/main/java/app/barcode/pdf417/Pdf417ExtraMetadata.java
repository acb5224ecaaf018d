/*
 * Holds the metadata decoded from one segment of a barcode, filled in field by field through
 * setters; only the last-segment flag can be read back. The numeric fields that start at -1 keep
 * that value until their setter runs, so -1 marks a field that was never set.
 */
package app.barcode.pdf417;

/**
 * A class which wraps decoded metadata.  There are several
 *  - segmentCount
 *  - segmentIndex
 *  - checksums
 *    - fileName
 *    - sender
 *    - addressee
 *  - fileSize
 *  - timestamp
 *  - lastSegment
 *
 */
public final class Pdf417ExtraMetadata {
  private String fileId;
  private String fileName;
  private long fileSize = -1;
  private int segmentCount = -1;
  private int segmentIndex;
  /**
   * setChecksums stores the caller's array reference, so later changes to that array show up here.
   */
  private int[] checksums;
  /**
   * Defaults to false until setLastSegment(true) is called.
   */
  private boolean lastSegment;
  private String sender;
  private String addressee;
  private long timestamp = -1;
  private int optionFlag = -1;

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setOptionFlag(int optionFlag) {
    this.optionFlag = optionFlag;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public void setChecksums(int[] checksums) {
    this.checksums = checksums;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

}
