/*
 * A base adapter that keeps the caller's LinkedList by reference, so changes to that list appear
 * after notifyDataSetChanged; item ids are the positions.
 */
package com.calterio.voiceguide.ui.official;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * Adapter over a LinkedList; subclasses supply getView and may widen getCount.
 */
public abstract class NewAbstractListAdapter<E> extends BaseAdapter {

	protected LinkedList<E> list;
	protected LayoutInflater inflater;

	public NewAbstractListAdapter(Context context, LinkedList<E> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
