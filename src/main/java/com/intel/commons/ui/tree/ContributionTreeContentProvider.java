/*
 * Builds tree levels from ITreeContentContributor nodes, for the root input and for expanded nodes
 * alike, and records which contributor returned each child. getParent can therefore answer only
 * for elements already fetched and returns null for all others. Any element that is not a
 * contributor has no children.
 */
package com.intel.commons.ui.tree;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContributionTreeContentProvider implements ITreeContentProvider {
    private Map<Object,ITreeContentContributor> parentsMap;

    public ContributionTreeContentProvider() {
        this.parentsMap = new HashMap<Object,ITreeContentContributor>();
    }

    public Object getParent(Object element) {
        return this.parentsMap.get(element);
    }

    public boolean hasChildren(Object element) {
        return element instanceof ITreeContentContributor
                ? ((ITreeContentContributor)element).hasTreeChildren()
                : false;
    }

    public Object[] getElements(Object element) {
        if(element instanceof ITreeContentContributor) {
            ITreeContentContributor contributor = (ITreeContentContributor)element;
            Object[] children = contributor.getTreeChildren();
            if(children != null) {
                // Remember each child's contributor so getParent can resolve it
                for(Object child : children) {
                    // If two contributors return the same child, the one fetched last wins.
                    // Entries are never removed, so stale children stay mapped.
                    this.parentsMap.put(child, contributor);
                }
            }
            return children;
        } else {
            // Only non-contributors get an empty array; a contributor whose children are null
            // passes that null through.
            return new Object[0];
        }
    }

    public Object[] getChildren(Object parentElement) {
        return this.getElements(parentElement);
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public void dispose() {
    }
}
