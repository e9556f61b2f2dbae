package com.sylara.efficientadapter.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylara.efficientadapter.lib.viewholder.AbsViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter whose rows are made from a layout and a view holder class per position,
 * and that reports a tap on a row to its click listener.
 */
public abstract class AbsViewHolderAdapter<T, VH extends AbsViewHolder<T>> extends RecyclerView.Adapter<VH> {

	private final List<T> objects;

	private final SparseArray<Class> holderClasses = new SparseArray<>();

	private OnItemClickListener<T> onItemClickListener;

	public AbsViewHolderAdapter(List<T> objects) {
		this.objects = objects;
	}

	/**
	 * The view holder class for the given position.
	 */
	protected abstract Class getViewHolderClass(int position);

	/**
	 * The layout resource id for the given position.
	 */
	protected abstract int getLayoutResId(int position);

	/**
	 * Sets the listener told of a tap on a row.
	 */
	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		int layoutId = getLayoutResId(position);
		holderClasses.put(layoutId, getViewHolderClass(position));
		return layoutId;
	}

	@Override
	@SuppressWarnings("unchecked")
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		try {
			return (VH) holderClasses.get(viewType).getConstructor(View.class).newInstance(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create the view holder", e);
		}
	}

	@Override
	public void onBindViewHolder(final VH holder, int position) {
		final T object = objects.get(position);
		holder.bindView(object);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(AbsViewHolderAdapter.this, view, object, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return objects.size();
	}

	public interface OnItemClickListener<T> {
		void onItemClick(AbsViewHolderAdapter<T, ?> adapter, View view, T object, int position);
	}
}
