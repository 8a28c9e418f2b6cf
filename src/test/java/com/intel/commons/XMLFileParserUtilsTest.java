/*
 * Before each test, writes a folder holding a schema, two board files and a board with a .txt
 * name, then reads the folder through XMLFileParserUtils and collects each root the listener
 * receives. The tests expect only .xml files to be read and schema validation to drop the file
 * whose chip id is not an int. The single-file read is expected to return false when the listener
 * returns false or when the XML does not parse.
 */
package com.intel.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLFileParserUtilsTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private final List<XMLHelperElement> roots = new ArrayList<>();

  private void write(String name, String text) throws IOException {
    Files.writeString(new File(temp.getRoot(), name).toPath(), text);
  }

  /**
   * Builds a board document that names board.xsd through noNamespaceSchemaLocation, with one chip
   * carrying the given id and an empty attribute.
   */
  private static String board(String name, String chip) {
    return "<board xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='board.xsd'"
        + " name='" + name + "'><chip id='" + chip + "' empty=''/></board>";
  }

  @Before
  public void writeFolder() throws IOException {
    write("board.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='board'><xs:complexType>"
        + "<xs:sequence><xs:element name='chip' maxOccurs='unbounded'><xs:complexType>"
        + "<xs:attribute name='id' type='xs:int'/><xs:attribute name='empty'/></xs:complexType></xs:element></xs:sequence>"
        + "<xs:attribute name='name'/></xs:complexType></xs:element></xs:schema>");
    write("a.xml", board("a", "1"));
    // The document is well formed but breaks the xs:int type of id, so only a validating read
    // rejects it.
    write("b.xml", board("b", "not a number"));
    // Well-formed XML, yet the .txt name keeps it out of the expected names.
    write("notes.txt", "<board name='txt'/>");
  }

  private String[] readNames(boolean validate) {
    // The listener's value is whatever List.add returns, which is true for an ArrayList.
    XMLFileParserUtils.read(temp.getRoot(), null, validate, root -> roots.add(new XMLHelperElement(root)));
    // Sorting makes the comparison independent of the order in which files are read.
    return roots.stream().map(root -> root.getAttribute("name")).sorted().toArray(String[]::new);
  }

  @Test
  public void readsEveryXmlFileOfTheFolder() {
    assertArrayEquals(new String[] {"a", "b"}, readNames(false));
    // roots is in reading order, so index 0 may be either board; both have exactly one chip with
    // an empty attribute, so the checks hold either way.
    XMLHelperElement[] chips = roots.get(0).getElementsByTagName("chip");
    assertEquals(1, chips.length);
    assertEquals("", chips[0].getAttribute("empty"));
    // With true, an empty attribute value is expected to come back as null instead of "".
    assertNull(chips[0].getAttribute("empty", true));
    assertNull(chips[0].getAttribute("missing"));
    assertEquals(0, roots.get(0).getElementsByTagName("none").length);
  }

  @Test
  public void validationSkipsTheFileThatBreaksItsSchema() {
    assertArrayEquals(new String[] {"a"}, readNames(true));
  }

  @Test
  public void aFalseFromTheListenerOrABrokenFileGivesFalse() throws IOException {
    write("broken.xml", "<board>");
    // The file parses, but the listener returns false, and that false is expected to become read's
    // result.
    assertEquals(false, XMLFileParserUtils.read(new File(temp.getRoot(), "a.xml"), root -> false));
    assertEquals(false, XMLFileParserUtils.read(new File(temp.getRoot(), "broken.xml"), root -> true));
    assertEquals(true, XMLFileParserUtils.read(new File(temp.getRoot(), "a.xml"), root -> true));
  }
}
