package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tree list's TreeListViewAdapter (working replacement): builds a Node for each
 * bean from its "id", "pId" and "name" fields, links children to parents, shows the expanded
 * part of the tree (indented by level) and, on a click, expands or collapses the node and tells
 * the OnTreeNodeClickListener. Subclasses build the row in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<Node> mAllNodes = new ArrayList<Node>();
	protected List<Node> mNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		for (T bean : datas) {
			mAllNodes.add(new Node(field(bean, "id"), field(bean, "pId"), field(bean, "name")));
		}
		for (Node child : mAllNodes) {
			for (Node node : mAllNodes) {
				if (child.getpId() != null && child.getpId().equals(node.getId()) && child != node) {
					node.addChild(child);
					break;
				}
			}
		}
		for (Node node : mAllNodes) {
			node.setExpand(node.getLevel() < defaultExpandLevel);
		}
		refresh();
		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mNodes.get(position);
				if (!node.isLeaf()) {
					node.setExpand(!node.isExpand());
					refresh();
					notifyDataSetChanged();
				}
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	private static String field(Object bean, String name) throws IllegalAccessException {
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(bean);
				return value == null ? null : value.toString();
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** The visible nodes: the roots, and the children of expanded nodes, in tree order. */
	private void refresh() {
		mNodes.clear();
		for (Node node : mAllNodes) {
			if (node.isRoot()) {
				addVisible(node);
			}
		}
	}

	private void addVisible(Node node) {
		mNodes.add(node);
		if (node.isExpand()) {
			for (Node child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		onTreeNodeClickListener = listener;
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		View view = getConvertView(node, position, convertView, parent);
		view.setPadding(node.getLevel() * 30, 3, 3, 3);
		return view;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}
}
