package com.gv.djc.sortlist;

import java.util.Comparator;

/**
 * Orders items by their letter A to Z with "#" last, then by name within a letter.
 */
public class SortItemComparator implements Comparator<SortItem> {

	@Override
	public int compare(SortItem lhs, SortItem rhs) {
		String l1 = lhs.getLetters() != null ? lhs.getLetters() : "#";
		String l2 = rhs.getLetters() != null ? rhs.getLetters() : "#";
		if (!l1.equals(l2)) {
			if (l1.equals("#"))
				return 1;
			if (l2.equals("#"))
				return -1;
			return l1.compareTo(l2);
		}
		String n1 = lhs.getName() != null ? lhs.getName() : "";
		String n2 = rhs.getName() != null ? rhs.getName() : "";
		return n1.compareTo(n2);
	}
}
