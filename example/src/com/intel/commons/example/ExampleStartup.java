/*
 * Opens a separate window holding a splittable tab folder with two text tabs, Output and Problems.
 * The Output tab also implements IToolbarContribution and supplies a flat toolbar with one Refresh
 * push item. earlyStartup only queues the window building on the workbench display through
 * asyncExec, so the widgets are created on the display's thread. Each tab keeps its text until
 * createControl, which makes a wrapping label and registers it with setControl.
 */
package com.intel.commons.example;

import com.intel.commons.ui.IToolbarContribution;
import com.intel.commons.ui.splittable.tab.TabFolderComposite;
import com.intel.commons.ui.splittable.tab.TabItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * The library's example: a contribution to com.intel.commons.startup that opens a window with a
 * splittable tab folder of two tabs. Right-click a tab to move it to a folder of its own.
 */
public class ExampleStartup implements IStartup {

  /**
   * Stores the content string until createControl needs it; the tab title is set at construction
   * through setText.
   */
  private static class TextTab extends TabItem {
    private final String content;

    TextTab(String text, String content) {
      this.content = content;
      setText(text);
    }

    @Override
    protected void createControl(Composite parent) {
      Label label = new Label(parent, SWT.WRAP);
      label.setText(content);
      setControl(label);
    }
  }

  /**
   * Reuses TextTab's label content and adds the toolbar, which the folder shows while this tab is
   * selected.
   */
  private static class ToolbarTab extends TextTab implements IToolbarContribution {
    ToolbarTab(String text, String content) {
      super(text, content);
    }

    @Override
    public Control contributeToolbar(Composite parent) {
      ToolBar toolbar = new ToolBar(parent, SWT.FLAT);
      new ToolItem(toolbar, SWT.PUSH).setText("Refresh");
      return toolbar;
    }
  }

  @Override
  public void earlyStartup() {
    // SWT widgets may only be created on the display's thread, so the whole window is built inside
    // asyncExec rather than in earlyStartup itself.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
      Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
      shell.setText("com.intel.commons example");
      shell.setLayout(new FillLayout());
      TabFolderComposite folders = new TabFolderComposite(shell);
      TabItem output = new ToolbarTab("Output", "Build output would show here.");
      folders.addTabItem(output);
      folders.addTabItem(new TextTab("Problems", "Right-click a tab to move it to another folder."));
      // Runs after both adds, so the Output tab and its toolbar are what the window shows when it
      // opens.
      folders.selectTabItem(output);
      shell.setSize(600, 300);
      shell.open();
    });
  }
}
