/*
 * Renders tree cells and tooltips by handing each element to the label provider of the contributor
 * that produced it. That contributor is found through the viewer's content provider, which records
 * parents only as children are fetched. So the viewer must already have a
 * ContributionTreeContentProvider set before this is constructed. Providers are cached per parent
 * once a non-null one is returned. Elements without a recorded parent, or whose parent gives no
 * provider, fall back to a provider that shows toString().
 */
package com.intel.commons.ui.tree;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ContributionLabelProvider extends CellLabelProvider {
    private final TreeViewer viewer;
    private final ContributionTreeContentProvider contentProvider;
    private final Map<Object,CellLabelProvider> providers;
    /**
     * The fallback sets the text only for a non-null element, so a null element's cell keeps
     * whatever text it had.
     */
    private final CellLabelProvider nullLabelProvider = new CellLabelProvider() {
        @Override
        public void update(ViewerCell cell) {
            if(cell.getElement()!=null)
                cell.setText(cell.getElement().toString());
        }
    };

    public ContributionLabelProvider(TreeViewer viewer) {
        if(viewer == null)
            throw new NullPointerException("Could not initialize contribution label provider. Passed viewer is not valid.");

        // The parent lookup in getProvider depends on that content provider's record of which
        // contributor returned each child; any other content provider would leave every element
        // without a parent.
        if(!(viewer.getContentProvider() instanceof ContributionTreeContentProvider))
            throw new IllegalArgumentException("Could not initialize contribution label provider. Viewer content provider is not instance of contribution tree content provider.");

        this.providers = new HashMap<Object, CellLabelProvider>();
        this.viewer = viewer;
        this.contentProvider = (ContributionTreeContentProvider)viewer.getContentProvider();
    }

    private CellLabelProvider getProvider(Object element) {
        Object parent = this.contentProvider.getParent(element);
        if(parent == null) {
            return nullLabelProvider;
        } else {
            // Label providers are obtained once per contributing parent and cached
            if(!this.providers.containsKey(parent) && parent instanceof ITreeContentContributor) {
                ITreeContentContributor contributor = (ITreeContentContributor)parent;
                CellLabelProvider provider = contributor.getTreeLabelProvider(this.viewer);
                if (provider != null)
                    providers.put(parent, provider);
            }
            // For example, if contributor A returned provider P for child c, every call for c
            // yields P; if A returned null, c is labeled by the fallback.
            return providers.containsKey(parent) ? providers.get(parent) : nullLabelProvider;
        }

    }

    private CellLabelProvider getProvider(ViewerCell cell) {
        return this.getProvider(cell.getElement());
    }

    public void update(ViewerCell cell) {
        this.getProvider(cell).update(cell);
    }

    public String getToolTipText(Object element) {
        return this.getProvider(element).getToolTipText(element);
    }

    public int getToolTipDisplayDelayTime(Object object) {
        return this.getProvider(object).getToolTipDisplayDelayTime(object);
    }

    public Color getToolTipForegroundColor(Object object) {
        return this.getProvider(object).getToolTipForegroundColor(object);
    }

    public Font getToolTipFont(Object object) {
        return this.getProvider(object).getToolTipFont(object);
    }

    public Color getToolTipBackgroundColor(Object object) {
        return this.getProvider(object).getToolTipBackgroundColor(object);
    }

    public Image getToolTipImage(Object object) {
        return this.getProvider(object).getToolTipImage(object);
    }

    public int getToolTipStyle(Object object) {
        return this.getProvider(object).getToolTipStyle(object);
    }

    public int getToolTipTimeDisplayed(Object object) {
        return this.getProvider(object).getToolTipTimeDisplayed(object);
    }

    public Point getToolTipShift(Object object) {
        return this.getProvider(object).getToolTipShift(object);
    }

    /**
     * Disposes every cached contributor provider as well as the fallback, so no provider should be
     * used after this.
     */
    public void dispose() {
        for (CellLabelProvider provider: this.providers.values())
            provider.dispose();
        this.nullLabelProvider.dispose();
        super.dispose();
    }
}
