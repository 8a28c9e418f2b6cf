package com.intel.commons;

/**
 * This class represent a buffer for lines.
 * When the buffer content exceeds the allowed maximum lines size, the first lines will
 * be deleted automatically to keep the buffer within the maximum lines size.
 *
 */
public class LineBuffer {
  private StringBuffer buffer   = new StringBuffer();
  /**
   * Counts the newline-terminated lines held in the buffer. A maxLines of zero or less means
   * unlimited.
   */
  private int          lines    = 0;
  private int          maxLines = 0;

  /**
   * Creates a line buffer with the specified maximum number of lines.
   *
   * @param maxLines The maximum number of lines of this buffer.
   */
  public LineBuffer(int maxLines) {
    this.maxLines = maxLines;
  }// public LineBuffer(int maxLines) { ...

  /**
   * Creates a line buffer with a maximum of unlimited lines.
   */
  public LineBuffer() {
    this(0);
  }// public LineBuffer() { ...

  /**
   * Defines the maximum number of lines of this buffer.
   * If the content of this buffer exceeds the maximum number of lines the first
   * lines will be removed from the buffer automatically for the exceeded lines size.
   *
   * @param maxLines The maximum number of lines for this buffer.
   */
  public void setMaxLines(int maxLines) {
    // Lowering the limit does not trim the buffer now; trimming happens on the next append.
    this.maxLines = maxLines;
  }// public void setMaxLines(int maxLines) { ...

  /**
   * Returns the maximum lines which can be hold by this line buffer.
   *
   * @return Returns the number of lines.
   */
  public int getMaxLines() {
    return this.maxLines;
  }// public int getMaxLines() { ...

  /**
   * Returns the lines hold by this line buffer.
   *
   * @return Returns the number of lines.
   */
  public int getLines() {
    return lines;
  }// public int getLines() { ...

 /**
  * Clears the buffer content and lines.
  */
  public void clear() {
    buffer.setLength(0);
    this.lines = 0;
  }// public void clear() { ...

  /**
   * Append text to this buffer.
   * A new line '\n' will be added at the end of the text automatically.
   * More lines will be counted based on the number of new lines described in the text.
   * If the new text exceeds the maximum lines, the first lines will be deleted
   * from the buffer to keep the buffer within the limits.
   *
   * @param text It will be appended.
   */
  public void append(String text) {
    // Null or empty text is ignored, so no blank line is added for it.
    if(text == null || text.isEmpty()) {
      return;
    }
    // The count starts at 1 for the newline appended after the text. Example: "a\nb" adds 2 lines.
    int newLines 	  = 1;
    for(int i=0;i<text.length();i++) {
      if(text.charAt(i) == '\n') {
        newLines++;
      }
    }
    this.buffer.append(text + "\n");
    lines = lines + newLines;

    // Delete first line if more lines as defined. A maximum of 0 keeps all lines.
    int difference = maxLines > 0 ? lines - maxLines : 0;
    int toDelete   = 0;
    // Skips past one '\n' per surplus line. Example: maxLines 3 with 5 lines gives a difference of
    // 2, and toDelete ends just after the second newline.
    for(int i = 0;i < difference; i++) {
      toDelete = buffer.indexOf("\n",toDelete) + 1;
    }
    if( toDelete > 0) {
      buffer.delete(0, toDelete);
      // Every stored line ends with '\n', so after the delete exactly maxLines lines remain.
      lines = maxLines;
     }
  }// public void append(String text) { ...

  /**
   * Returns the buffer content.
   */
  public String getBuffer() {
    return buffer.toString();
  }// public String getBuffer() { ...
}// public class LineBuffer { ...
