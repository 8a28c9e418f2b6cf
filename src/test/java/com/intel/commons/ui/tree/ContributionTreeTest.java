/*
 * Tests that the content and label providers pass tree structure and labels on to
 * ITreeContentContributor elements. Each Node contributes its children and, when labels is true, a
 * label provider that labels those children as "name: child". The test builds a tree, expands it,
 * flattens the item texts depth-first and compares them, then checks that the Nodes' label
 * providers are disposed with the shell.
 */
package com.intel.commons.ui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ContributionTreeTest {
  /**
   * Names of Nodes whose label providers were disposed; Node is an inner class so it can record
   * here.
   */
  private final List<String> disposed = new ArrayList<>();

  private class Node implements ITreeContentContributor {
    private final String name;
    private final boolean labels;
    private final Object[] children;

    Node(String name, boolean labels, Object... children) {
      this.name = name;
      this.labels = labels;
      this.children = children;
    }

    public boolean hasTreeChildren() {
      return children.length > 0;
    }

    public Object[] getTreeChildren() {
      return children;
    }

    public CellLabelProvider getTreeLabelProvider(TreeViewer viewer) {
      // A null provider makes this Node's children fall back to their toString().
      return !labels ? null : new ColumnLabelProvider() {
        @Override
        public String getText(Object element) {
          // Labels a child from its parent's side; for example board labels "chip" as "board:
          // chip", and a child Node shows its name through toString().
          return name + ": " + element;
        }

        @Override
        public void dispose() {
          disposed.add(name);
        }
      };
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Collects texts in pre-order: each item, then its subtree.
   */
  private static List<String> labels(TreeItem[] items) {
    List<String> labels = new ArrayList<>();
    for (TreeItem item : items) {
      labels.add(item.getText());
      labels.addAll(labels(item.getItems()));
    }
    return labels;
  }

  @Test
  public void eachContributorGivesItsChildrenAndTheirLabels() {
    Shell shell = new Shell(Display.getDefault());
    TreeViewer viewer = new TreeViewer(shell);
    viewer.setContentProvider(new ContributionTreeContentProvider());
    viewer.setLabelProvider(new ContributionLabelProvider(viewer));
    viewer.setInput(new Node("root", true, new Node("board", true, "chip", "pin"), new Node("plain", false, "leaf"), "note"));
    viewer.expandAll();

    // children of a contributor without a label provider get their toString()
    assertEquals(Arrays.asList("root: board", "board: chip", "board: pin", "root: plain", "leaf", "root: note"),
        labels(viewer.getTree().getItems()));
    shell.dispose();
    // containsAll is used because plain never returned a label provider, so it cannot show up in
    // the list.
    assertTrue(disposed.containsAll(Arrays.asList("root", "board")));
  }
}
