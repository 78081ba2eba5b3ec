/*
 * TreeListViewAdapter supplies each visible Node and the shared mInflater; this subclass only
 * draws the row and reuses the recycled view when one is given.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetra.view.R;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * Tree rows: an open or closed arrow before a node that has children, then its name.
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row's layout params from
			// the XML.
			convertView = mInflater.inflate(R.layout.classification_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.image_icon);
		if (node.isLeaf()) {
			// INVISIBLE keeps the arrow's space, unlike GONE, so leaf names line up with their
			// siblings.
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			// The arrow follows the node's current expand state each time the row is bound.
			icon.setImageResource(node.isExpand() ? R.drawable.arrows_open_gray : R.drawable.arrows_close_gray);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(node.getName());
		return convertView;
	}
}
