package com.sylara.efficientadapter.lib.adapter;

import java.util.List;

/**
 * Every position uses the same view holder class and layout, so all rows share one look.
 */
public class SimpleAdapter extends AbsViewHolderAdapter {

	private Class a;

	private int b;

	public SimpleAdapter(int layoutId, Class viewHolderClass,
			List arrayList) {
		super(arrayList);
		this.a = viewHolderClass;
		this.b = layoutId;
	}

	@Override
	protected Class a(int position) {
		return a;
	}

	@Override
	protected int b(int position) {
		return b;
	}
}
