/*
 * Formats a six-digit group as thousands, then units, then the group name. groupAttr is reset
 * first, so it tallies both halves. The inner thousand group gets lastGroup false, so thousand is
 * written only when the first three digits are non-zero.
 */
package com.priretec.util.sum2str;

public class GroupEnGB extends GroupEn
{
    private GroupEn thousandGroup = new GroupEn("thousand");

    public GroupEnGB(String name)
    {
        super(name);
    }
    public GroupEnGB(Cardinal cname)
    {
        super(cname);
    }
    public synchronized void format(CardinalAttr attr, char[] group, int index, boolean lastGroup,
            StringBuffer res) throws EBadGroup
    {
        groupAttr.setZero();
        thousandGroup.format(groupAttr, group, index, false, res);
        attr.update(groupAttr);
        formatTriad(attr, group, index+3, res);
        appendName(attr, lastGroup, res);
    }
}
