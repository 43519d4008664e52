package com.dalnovio.lineapp11.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * Shows each drawable in a cell of the given layout, whose root is an ImageView; the item of a
 * position is its drawable id.
 */
public class ImageAdapter extends ArrayAdapter<Integer> {

	private int layoutResourceId;

	public ImageAdapter(Context context, int layoutResourceId, Integer[] drawableIds) {
		super(context, layoutResourceId, drawableIds);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false));
		imageView.setImageResource(getItem(position));
		return imageView;
	}
}
