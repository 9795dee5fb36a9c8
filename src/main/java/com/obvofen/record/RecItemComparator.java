/*
 * Orders RecordItem objects by ascending start time, as returned by Util.getRecItemStartTime,
 * through one shared comparator that getInstance creates on first use. RecUtil.addRecItem sorts
 * recItemList with it.
 */
package com.obvofen.record;

import com.obvofen.phware.Util;

import java.util.Comparator;

public class RecItemComparator implements Comparator<RecordItem>{
	private static RecItemComparator instance;

	private RecItemComparator() {
		super();
	}
	
	public static RecItemComparator getInstance(){
		if (null == instance) {
            instance = new RecItemComparator();
        }
		return instance;
	}

	@Override
	public int compare(RecordItem lhs, RecordItem rhs) {
		return Long.compare(Util.getInstance().getRecItemStartTime(lhs), Util.getInstance().getRecItemStartTime(rhs));
	}

}
