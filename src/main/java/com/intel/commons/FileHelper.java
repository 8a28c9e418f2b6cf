package com.intel.commons;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidParameterException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class encapsulates static methods for file handling.
 *
 */
public class FileHelper {

  /**
   * Mirrors a walked directory tree under destination. The first directory visited becomes the
   * root that every later path is made relative to, so one instance serves a single walk only.
   */
  public static class CopyFileVisitor extends SimpleFileVisitor<Path> {
    private final Path   destination;
    private final CopyOption[] options;
    private Path  sourceRoot = null;

    public CopyFileVisitor(Path destination,CopyOption... options) {
      if(destination == null) {
        throw new NullPointerException("Could not copy direcotry, destination is null.");
      }
      this.destination = destination;
      this.options     = options;
    }// public CopyFileVisitor(Path destination) { ...

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
      // The walk visits its start directory first, so that directory becomes sourceRoot.
      // Relativizing it against itself gives an empty path, which makes the root land on
      // destination itself.
      if (sourceRoot == null) {
        sourceRoot = dir;
      }

      // Example: walking /a/src into /b/dst maps /a/src/x to /b/dst/x. The result of mkdirs is
      // ignored because it is also false when the directory already exists; the check below
      // decides instead.
      File location = destination.resolve(sourceRoot.relativize(dir)).toFile();
      location.mkdirs();

      // The walk aborts with an IOException only when nothing at all exists at the location after
      // mkdirs.
      if(!location.exists() && !location.isDirectory()) {
        throw new IOException("Could not copy directory, target location does not exist.");
      }

      return FileVisitResult.CONTINUE;
    }// public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) { ...

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
      // The parent directory already exists, because preVisitDirectory runs before a directory's
      // entries are visited. The options are passed through, so without REPLACE_EXISTING an
      // existing target file makes Files.copy throw and ends the walk.
      Files.copy(file, destination.resolve(sourceRoot.relativize(file)),options);
      return FileVisitResult.CONTINUE;
    }// public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) { ...
  }// public static class CopyFileVisitor extends SimpleFileVisitor<Path> { ...

  protected static Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

  /**
   * Copies a directory from source directory to destination in the file system.
   * If the source is a file source file will be copied to destination.
   *
   * @param source The source directory, which will be copied to destination.
   * @param destination The destination for source.
   * @param options The copy options.
   *
   * @throws IOException If the source could not be copied to destination.
   * @throws IllegalArgumentException If the arguments for this method are invalid.
   */
  public static void copy (File source, File destination, CopyOption... options) throws IOException, InvalidParameterException {
    // The source must exist; the destination may or may not. A source that exists but is neither a
    // directory nor a regular file matches neither branch below and returns without copying.
    if(source == null || !source.exists() || destination == null ) {
      throw new IllegalArgumentException("Could not copy " + source + " to " + destination + " invalid arguments.");
    }

    if(source.isDirectory()) {
      // The destination itself becomes the copy of source, so the contents of source/x end up in
      // destination/x, not in destination/sourceName/x.
      Files.walkFileTree(source.toPath(), new CopyFileVisitor(destination.toPath(),options));
    } else if(source.isFile()){
      Files.copy(source.toPath(),destination.toPath(),options);
    }
  }// public static void copy (File source, File destination) { ...

  /**
   * This copies a directory from source directory to destination in the file system.
   * If the source is a file, source file will be copied to destination.
   * If an error occurs nothing will be thrown, but the error will be logged and the returned result is false.<br>
   * Otherwise the result will be true.
   *
   * @param source The source directory, which will be copied to destination.
   * @param destination The destination for source.
   * @param options The copy options.
   *
   * @return True if the operation was successful, false otherwise.
   */
  public static boolean copySilent (File source, File destination, CopyOption... options) {
    // This catches every Exception, including the IllegalArgumentException from the argument
    // check, so null or missing arguments give false instead of throwing.
    try{
      copy(source,destination,options);
    } catch (Exception e) {
      logger.error("Could not copy {} to {}, message: {}.",source,destination,e.getMessage());
      return false;
    }
    return true;
  }// public static boolean copySilent (File source, File destination) { ...

  /**
   * Copies a directory from source directory to destination in the file system.
   * If the source is a file source file will be copied to destination.
   * The differences to the copy method are that this method copies source directory to the destination directory.
   * The other one copies source directory to the destination directory and renames it to the destination name.
   *
   * @param source The source directory, which will be copied to destination.
   * @param destinationFolder The destination parent directory for source directory.
   * @param options The copy options.
   *
   * @throws IOException If the source could not be copied to destination.
   * @throws IllegalArgumentException If the arguments for this method are invalid.
   */
  public static void copyToDestination(File source, File destinationFolder, CopyOption... options) throws IOException {
    // Unlike copy, the destination folder must already exist as a directory.
    if(source == null || !source.exists() || (destinationFolder == null || !destinationFolder.isDirectory())) {
      throw new IllegalArgumentException("Could not copy " + source + " to " + destinationFolder + " invalid arguments.");
    }
    // Example: source /a/lib with destinationFolder /b gives the target /b/lib.
    File target = new File(destinationFolder,source.getName());
    copy(source,target,options);
  }// public static void copyToDestination(File source, File destinationFolder) { ...

  /**
   * This copies a directory from source directory to destinationFolder in the file system.
   * If the source is a file source file will be copied to the destinationFolder.
   * The differences to the copySilent method are that this method copies source directory to the destinationFolder directory.
   * The other one copies source directory to the destinationFolder directory and renames it to the destinationFolder name.
   * <br>
   * If an error occurs nothing will be thrown, but the error will be logged and the returned result is false.<br>
   * Otherwise the result will be true.
   *
   * @param source The source directory, which will be copied to the destinationFolder.
   * @param destinationFolder The destination parent directory for source directory.
   * @param options The copy options.
   *
   * @return True if the operation was successful, false otherwise.
   */
  public static boolean copyToDestinationSilent (File source, File destinationFolder, CopyOption... options) {
    // Argument errors are caught here too and reported as false.
    try {
      copyToDestination(source, destinationFolder, options);
    } catch (Exception e) {
      logger.error("Could not copy {} to {}, message: {}.",source,destinationFolder,e.getMessage());
      return false;
    }
    return true;
  }
}// public class FileHelper {
