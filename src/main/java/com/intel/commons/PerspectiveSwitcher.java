package com.intel.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides methods to switch the current perspective to a defined perspective.
 *
 */
public class PerspectiveSwitcher {

  public final static String PERSPECTIVE_ID_CDT     = "org.eclipse.cdt.ui.CPerspective";
  public final static String PERSPECTIVE_ID_JAVA    = "org.eclipse.jdt.ui.JavaPerspective";

  private final static Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

  /**
   * Switches to the C/C++ perspective.
   */
  public static void switchToCPerspective() {
    switchToPerspective(PERSPECTIVE_ID_CDT);
  }// public static void switchToCPerspective() { ...

  /**
   * Checks if the CPerspective is the current open perspective.
   *
   * @return true if CPerspective is the active perspective
   */
  public static boolean isCPerspectiveShown() {
    return PERSPECTIVE_ID_CDT.equals(getCurrentPerspectiveId());
  }// public static boolean isCPerspectiveShown() { ...

  /**
   * Switches to the Java perspective.
   */
  public static void switchToJavaPerspective() {
    switchToPerspective(PERSPECTIVE_ID_JAVA);
  }// public static void switchToJavaPerspective() { ...

  /**
   * Checks if the JavaPerspective is the current open perspective.
   *
   * @return true if JavaPerspective is the active perspective
   */
  public static boolean isJavaPerspectiveShown() {
    return PERSPECTIVE_ID_JAVA.equals(getCurrentPerspectiveId());
  }// public static boolean isJavaPerspectiveShown() { ...

  /**
   * A null or empty id is logged here and reported as not existing.
   */
  private static boolean isPerspectiveExisting(String perspectiveId) {
    IPerspectiveDescriptor perspectiveDescriptor = null;
    if (perspectiveId != null && !perspectiveId.isEmpty()) {
      perspectiveDescriptor = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
    } else {
      logger.error("Could not switch perspective, the perspective id is null or empty");
    }
    if (perspectiveDescriptor != null) {
      return true;
    } else {
      return false;
    }
  }// private static boolean isPerspectiveExisting(String perspectiveId) { ...

  /**
   * This will switch to the perspective specified in the perspective id.
   *
   * @param perspectiveId The selected perspective id.
   */
  public static void switchToPerspective(String perspectiveId) {
    // The window is fetched before the checks, so a failed lookup is reported only after the id
    // has been validated.
    IWorkbenchWindow window = getWorkbenchWindow();

    if (!isPerspectiveExisting(perspectiveId)) {
      logger.error("Perspective with id {} does not exist. Failed to switch perspective.",perspectiveId);
      return;
    }

    // This returns without action if the perspective is already active. perspectiveId cannot be
    // null here, because isPerspectiveExisting returned false for null.
    if(perspectiveId.equals(getCurrentPerspectiveId())) {
      return;
    }

    if(window == null) {
      logger.error("Could not switch to perspective with id {}: Failed to get the workbench window.",perspectiveId);
      return;
    }

    try {
      // A failure to switch is logged and not passed on to the caller.
      PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
    } catch (Exception e) {
      logger.error("Could not switch to perspective {}:\n{}",perspectiveId,e.getMessage());
    }
  }// public static void switchToPerspective(String perspectiveId) { ...

  /**
   * Checks if the DebugPerspective is the current open perspective.
   *
   * @return true if DebugPerspective is the active perspective
   */
  public static boolean isDebugPerspectiveShown() {
    return "org.eclipse.debug.ui.DebugPerspective".equals(getCurrentPerspectiveId());
  }// public static boolean isDebugPerspectiveShown() { ...


  private static IWorkbenchWindow getWorkbenchWindow () {
    final IWorkbenchWindow[] workbenchWindow = new IWorkbenchWindow[1];
    // getCurrent is non-null only on the UI thread. From any other thread the active window is
    // read through syncExec on the default display, because getActiveWorkbenchWindow returns null
    // outside the UI thread.
    Display display = Display.getCurrent();
    if(display == null) {
      display = Display.getDefault();
      if (display != null && !display.isDisposed()) {
        display.syncExec(new Runnable() {
          public void run() {
            workbenchWindow[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          }
        });
      }
    } else {
      workbenchWindow[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    // no window is active currently, return the first one as active window
    if ((workbenchWindow[0] == null || workbenchWindow[0].getShell().isDisposed())
        && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
      // Falls back to the first window when none is active or the active one is disposed. It
      // returns null if that window's shell is disposed as well.
      workbenchWindow[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
      if (workbenchWindow[0].getShell().isDisposed()) {
        // no active workbench window exists
        return null;
      }
    }
    return workbenchWindow[0];
  }// private static IWorkbenchWindow getWorkbenchWindow () { ...

  /**
   * A missing window, page or perspective gives null, so every is...Shown method then returns
   * false.
   */
  private static String getCurrentPerspectiveId() {
    final IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
    if (workbenchWindow == null) {
      return null;
    }
    IWorkbenchPage page = workbenchWindow.getActivePage();
    if (page == null) {
      return null;
    }
    IPerspectiveDescriptor perspective = page.getPerspective();
    if(perspective == null) {
      return null;
    }
    return perspective.getId();
  }// private static String getCurrentPerspectiveId() { ...
}// public class PerspectiveSwitcher { ...
