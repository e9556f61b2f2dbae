package com.sylara.efficientadapter.lib.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A view holder that binds one item to its row and looks each child view up only once.
 */
public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<>();

	public AbsViewHolder(View itemView) {
		super(itemView);
	}

	protected abstract void updateView(Context context, T object);

	/**
	 * Called by the adapter for each item it shows in this row.
	 */
	public void bindView(T object) {
		updateView(getContext(), object);
	}

	public View findViewByIdEfficient(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

	public Context getContext() {
		return itemView.getContext();
	}
}
