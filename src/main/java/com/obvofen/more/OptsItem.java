/*
 * Immutable pair of resource ids read by MoreListAdapter; nothing here checks that either id
 * exists.
 */
package com.obvofen.more;

/**
 * One row of the More list: a string id and an icon id (-1 for none).
 */
public class OptsItem {
	private int textId;
	private int iconId;

	public OptsItem(int textId, int iconId) {
		this.textId = textId;
		this.iconId = iconId;
	}

	public int getTextId() {
		return textId;
	}

	public int getIconId() {
		return iconId;
	}
}
