/*
 * Supplies the same view-holder class and the same layout resource for every list position, so the
 * base adapter builds all rows alike.
 */
package com.sylara.efficientadapter.lib.adapter;

import java.util.List;

public class SimpleAdapter extends AbsViewHolderAdapter {

	private Class viewHolderClass;

	private int layoutResId;

	public SimpleAdapter(int layoutId, Class viewHolderClass,
			List objects) {
		super(objects);
		this.viewHolderClass = viewHolderClass;
		this.layoutResId = layoutId;
	}

	@Override
	protected Class getViewHolderClass(int position) {
		return viewHolderClass;
	}

	@Override
	protected int getLayoutResId(int position) {
		return layoutResId;
	}
}
