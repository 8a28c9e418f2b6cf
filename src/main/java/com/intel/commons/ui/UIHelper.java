package com.intel.commons.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides the display and a parent shell for user interface elements.
 */
public class UIHelper {

  /**
   * @return The workbench display when the workbench runs, otherwise the default display.
   */
  public static Display getDisplay() {
    if (PlatformUI.isWorkbenchRunning()) {
      return PlatformUI.getWorkbench().getDisplay();
    }
    return Display.getDefault();
  }// public static Display getDisplay() { ...

  /**
   * This must be called by the UI thread.
   *
   * @return The shell of the active workbench window when the workbench runs, otherwise an open
   *         shell of the display, or null if there is none.
   */
  public static Shell getShell() {
    if (PlatformUI.isWorkbenchRunning()) {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (window != null && !window.getShell().isDisposed()) {
        return window.getShell();
      }
    }
    Display display = getDisplay();
    if (display.getActiveShell() != null) {
      return display.getActiveShell();
    }
    for (Shell shell : display.getShells()) {
      if (!shell.isDisposed()) {
        return shell;
      }
    }
    return null;
  }// public static Shell getShell() { ...
}// public class UIHelper { ...
