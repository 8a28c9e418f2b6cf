package com.intel.commons.ui;

import org.eclipse.jface.action.MenuManager;

/**
 * A tab item that implements this interface adds its own entries to the context menu of its tab.
 */
public interface IContextMenuContribution {
  /**
   * Adds the entries each time the context menu is built.
   *
   * @param manager The manager of the context menu.
   */
  public void contributeContextMenu(MenuManager manager);
}// public interface IContextMenuContribution { ...
