/*
 * Tests LineBuffer's line limit: with a limit only the newest lines are kept, each ending in a
 * newline; without a limit every appended line is kept; and null or empty text adds nothing.
 */
package com.intel.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineBufferTest {

  @Test
  public void keepsTheLastLinesWhenTheLimitIsCrossed() {
    LineBuffer buffer = new LineBuffer(3);
    buffer.append("1");
    buffer.append("2\n3");
    buffer.append("4\n5");
    assertEquals("3\n4\n5\n", buffer.getBuffer());
    assertEquals(3, buffer.getLines());
  }

  @Test
  public void keepsEverythingWithoutALimit() {
    LineBuffer buffer = new LineBuffer();
    for (int i = 0; i < 100; i++) {
      buffer.append("line");
    }
    assertEquals(100, buffer.getLines());
  }

  @Test
  public void ignoresNullAndEmptyText() {
    LineBuffer buffer = new LineBuffer(2);
    buffer.append(null);
    buffer.append("");
    assertEquals("", buffer.getBuffer());
    assertEquals(0, buffer.getLines());
  }
}
