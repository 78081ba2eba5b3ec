package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tree list's Node (working replacement): one entry of a TreeListViewAdapter,
 * with its parent and children.
 */
public class Node {

	private final String id;
	private final String pId;
	private final String name;
	private boolean expand;
	private Node parent;
	private final List<Node> children = new ArrayList<Node>();

	public Node(String id, String pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
		if (!expand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	void addChild(Node child) {
		child.parent = this;
		children.add(child);
	}
}
