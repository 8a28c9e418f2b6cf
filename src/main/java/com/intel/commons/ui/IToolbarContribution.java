package com.intel.commons.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A tab item that implements this interface shows its own toolbar at the top right of its folder
 * while it is selected.
 */
public interface IToolbarContribution {
  /**
   * Creates the toolbar once.
   *
   * @param parent The parent of the toolbar.
   *
   * @return The toolbar control.
   */
  public Control contributeToolbar(Composite parent);
}// public interface IToolbarContribution { ...
