package com.intel.commons.ui.splittable.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * A wrapper around a {@link CTabItem} to reflect a {@link TabItem}.
 * <p>
 * If the wrapper is no longer responsible for the {@link TabItem}, disposing the wrapper leaves the {@link TabItem} untouched.
 */
class ContainerTabItem extends CTabItem {

	private final TabItem item;

	/* check whether I am responsible for disposing the tabItem */
	private boolean responsible;

	ContainerTabItem(CTabFolder parent, TabItem item) {
		super(parent, SWT.NONE);

		this.item = item;
		// A new wrapper owns its TabItem until notLongerResponsible is called. Nothing sets the
		// flag back.
		responsible = true;
	}

	TabItem getTabItem() {
		return item;
	}

	void notLongerResponsible() {
		responsible = false;
	}

	@Override
	public void dispose() {
		/* dispose the tab item only if needed. */
		if ((responsible) && (!item.isDisposed()))
			item.dispose();
		super.dispose();
	}
}
