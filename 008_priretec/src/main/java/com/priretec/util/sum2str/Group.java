/*
 * Writes the words for the digit group at index into res and updates the running count attr;
 * lastGroup marks the lowest group.
 */
package com.priretec.util.sum2str;

public interface Group
{
	public void format(CardinalAttr attrGroup, char[] group, int index, boolean lastGroup,
			StringBuffer res) throws EBadGroup;
}
