/*
 * Declares what a tree node supplies to contribute its children and a label provider for them.
 */
package com.intel.commons.ui.tree;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;

public interface ITreeContentContributor {
    boolean hasTreeChildren();

    Object[] getTreeChildren();

    CellLabelProvider getTreeLabelProvider(TreeViewer viewer);
}
