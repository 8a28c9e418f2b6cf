/*
 * Tests FileHelper's copy methods on a small tree that is written into a JUnit temporary folder
 * before each test: lib holding a.txt, b.txt and sub/c.txt, each file containing its own letter.
 * The tests separate copy, which writes to the exact target path, from copyToDestination, which
 * puts the source under its own name inside the target folder. They also separate the throwing
 * variants from the Silent ones, which report failure as false. Finally they show that an existing
 * target is kept unless REPLACE_EXISTING is passed.
 */
package com.intel.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File source;

  @Before
  public void createTree() throws IOException {
    // TemporaryFolder deletes its root after each test, so the tree is written again before every
    // test.
    source = temp.newFolder("lib");
    write(new File(source, "a.txt"), "a");
    write(new File(source, "b.txt"), "b");
    write(new File(source, "sub/c.txt"), "c");
  }

  private static void write(File file, String text) throws IOException {
    // Creates sub before sub/c.txt is written; for a.txt and b.txt the folder already exists and
    // nothing changes.
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
  }

  private static String read(File file) throws IOException {
    return Files.readString(file.toPath());
  }

  @Test
  public void copiesAFolderTreeUnderANewNameAndIntoAFolder() throws IOException {
    File renamed = new File(temp.getRoot(), "copy");
    // With copy the folder's contents land directly in renamed, so a.txt is expected at copy/a.txt
    // with no lib level.
    FileHelper.copy(source, renamed);
    assertEquals("a", read(new File(renamed, "a.txt")));
    assertEquals("b", read(new File(renamed, "b.txt")));
    assertEquals("c", read(new File(renamed, "sub/c.txt")));

    File folder = temp.newFolder("folder");
    // copyToDestination keeps the source name, so the tree appears as folder/lib.
    FileHelper.copyToDestination(source, folder);
    assertEquals("c", read(new File(folder, "lib/sub/c.txt")));
    assertEquals("a", read(new File(folder, "lib/a.txt")));
  }

  @Test
  public void copiesASingleFile() throws IOException {
    File target = new File(temp.getRoot(), "a-copy.txt");
    FileHelper.copy(new File(source, "a.txt"), target);
    assertEquals("a", read(target));
    // The Silent variant returns true on success and places b.txt under its own name in the root.
    assertTrue(FileHelper.copyToDestinationSilent(new File(source, "b.txt"), temp.getRoot()));
    assertEquals("b", read(new File(temp.getRoot(), "b.txt")));
  }

  @Test
  public void silentCopiesGiveFalseForAMissingSource() {
    File missing = new File(temp.getRoot(), "missing");
    assertFalse(FileHelper.copySilent(missing, new File(temp.getRoot(), "x")));
    assertFalse(FileHelper.copyToDestinationSilent(missing, temp.getRoot()));
    // A regular file given as the destination folder is also expected to give false rather than an
    // exception.
    assertFalse(FileHelper.copyToDestinationSilent(source, new File(source, "a.txt")));
  }

  @Test(expected = IllegalArgumentException.class)
  public void copyThrowsForAMissingSource() throws IOException {
    // The throwing copy reports a missing source as IllegalArgumentException, where copySilent
    // returns false.
    FileHelper.copy(new File(temp.getRoot(), "missing"), temp.getRoot());
  }

  @Test
  public void anExistingTargetIsReplacedOnlyWhenAsked() throws IOException {
    File target = new File(temp.getRoot(), "copy");
    write(new File(target, "a.txt"), "old");
    try {
      // a.txt already exists under target, so the tree copy must throw FileAlreadyExistsException
      // and leave "old" in place; the next line only runs if it did not throw.
      FileHelper.copy(source, target);
      throw new AssertionError("copied over an existing file");
    } catch (FileAlreadyExistsException expected) {
      assertEquals("old", read(new File(target, "a.txt")));
    }
    assertFalse(FileHelper.copySilent(source, target));
    // The copy option is passed through, so the same copy that failed now replaces a.txt with "a".
    assertTrue(FileHelper.copySilent(source, target, StandardCopyOption.REPLACE_EXISTING));
    assertEquals("a", read(new File(target, "a.txt")));
  }
}
