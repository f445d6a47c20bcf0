/*
 * Orders strings in descending natural order by comparing the second against the first, so "b"
 * sorts before "a".
 */
package com.quamera.afterfocus;

import java.util.Comparator;

class ReverseStringComparator implements Comparator {

	ReverseStringComparator( ProjectListActivity activity ) {}

	@Override
	public int compare(Object object1, Object object2) {
		String s1 = (String) object1;
		String s2 = (String) object2;
		
		return s2.compareTo( s1 );
	}
}
