/*
 * Models the integer part of a numeric field as a chain of GroupChainElement children that all
 * read and write one shared CharArray, with one group per NumericProperty group and a new group
 * starting every getGroupLen characters. Lengths, lookups, inserts and removals walk the groups in
 * order and sum their lengths. When every group is empty and show() is true, or when there are no
 * groups, the element displays a single '0' and reports length 1. Insert and remove turn an offset
 * in this element into a group index and a local offset before delegating to that group.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.UndoableEdit;

public class IntPartChainElement extends ChainElement
{

    public IntPartChainElement(Document doc, CharArray data, NumericProperty np)
    {
        super(doc);
        setName("IntPartChainElement");
        this.data = data;
        numericProperty = np;
        createMap();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void append(StringBuffer sb)
    {
        if(length() == 0 && (numericProperty.show() || map.length == 0)) {
            sb.append('0');
            return;
        }
        if(getStartOffset() == getEndOffset())
            return;
        for(int i = 0; i < map.length; i++) {
            map[i].append(sb);
        }

    }

    public int getStartOffset()
    {
        return data.getStartOffset();
    }

    public int getEndOffset()
    {
        return numericProperty.getIntLen();
    }

    public int getElementIndex(int offset)
    {
        // Subtracts each group's length until the offset falls inside one. With group lengths 3
        // and 3, offset 4 leaves 1 after the first group and -2 after the second, giving index 1.
        // Offsets past the end map to the last group.
        for(int i = 0; i < map.length; i++)
        {
            int l = map[i].getLenght();
            offset -= l;
            if(offset < 0)
                return i;
        }

        return map.length - 1;
    }

    public int getElementCount()
    {
        return map.length;
    }

    public Element getElement(int index)
    {
        return map[index];
    }

    public boolean isLeaf()
    {
        return false;
    }

    public int getLenght()
    {
        int l = length();
        if(l == 0 && (numericProperty.show() || map.length == 0))
            l = 1;
        return l;
    }

    public int insert(int where, char c)
        throws BadLocationException
    {
        if(map.length == 0)
            return -1;
        // When only the placeholder '0' is shown, a position after it (offset 1) is treated as
        // offset 0, so the digit goes into the first group.
        if(length() == 0 && getLenght() == 1 && where == 1 && numericProperty.show())
            where--;
        int n = getElementIndex(where);
        int l = 0;
        int len = length();
        for(int i = 0; i < n; i++)
            l += map[i].getLenght();

        // The local offset also subtracts the length of previous, when previous is set and the
        // offset is positive.
        l += previous == null || where <= 0 ? 0 : previous.getLenght();
        where -= l;
        int result = map[n].insert(where, c);
        // After the group insert, data is cleared with '0' from the start offset up to
        // getEndOffset()-1. A non-negative result is then replaced by how many characters this
        // element grew.
        data.clear(getStartOffset(), getEndOffset() - 1, '0');
        if(result >= 0)
            result = length() - len;
        return result;
    }

    public int mayBePass(int where, char c)
    {
        // With no groups the result is 0. A numeric point gives 1 only while the integer part is
        // empty, otherwise 0. Any other character gives 0 at or past the end and -1 inside.
        if(map.length == 0)
            return 0;
        if(numericProperty.isNumPoint(c))
        {
            if(length() == 0)
                return 1;
            else
                return 0;
        }
        if(where >= getLenght())
            return 0;
        else
            return -1;
    }

    public int remove(int from, int len)
        throws BadLocationException
    {
        // Without groups, 1 is returned. An offset outside 0..getLenght() removes nothing and
        // returns 0. Otherwise the result is the length that the position-based remove writes into
        // endPos.
        if(map.length == 0)
            return 1;
        int oldLen = getLenght();
        if(from >= 0 && from <= oldLen)
        {
            int start = getElementIndex(from);
            ElementPosition startPos = new ElementPosition(start, map[start], from, numericProperty);
            int end = getElementIndex(from + len);
            ElementPosition endPos = new ElementPosition(end, map[end], from + len, numericProperty);
            remove(startPos, endPos);
            len = endPos.getLen();
        } else
        {
            len = 0;
        }
        return len;
    }

    public UndoableEdit remove(ElementPosition start, ElementPosition end)
        throws BadLocationException
    {
        int len = 0;
        int add = 0;
        for(int i = 0; i < map.length; i++)
            if(map[i].getLenght() != 0)
                add++;

        // add counts the non-empty groups before removal. When both ends lie in one group, the
        // start position's length becomes the distance between the two local offsets.
        if(start.getIndex() == end.getIndex())
            start.setLen(end.getLocalOffset() - start.getLocalOffset());
        len += start.remove();
        for(int i = start.getIndex() + 1; i < end.getIndex(); i++)
            len += map[i].remove();

        // The end group is trimmed only when the range reaches into it, and reverse is called on
        // the end position before its removal.
        if(start.getIndex() != end.getIndex() && end.getLocalOffset() > 0)
        {
            end.reverse();
            len += end.remove();
            if(end.elementLen() == 0)
                add++;
        }
        int r = 0;
        for(int i = 0; i < map.length; i++)
            if(map[i].getLenght() != 0)
                r++;

        // The count of groups that became empty is added to the removed length, with the end group
        // counted twice when it was emptied. For example, 3 non-empty groups before, 1 after and
        // an emptied end group give add 4, so len grows by 3. The total is handed back through
        // end.setLen.
        len += add - r;
        end.setLen(len);
        return null;
    }

    private void createMap()
    {
        int n = numericProperty.groupCount();
        map = new ChainElement[n];
        int start = 0;
        for(int i = 0; i < map.length; i++)
        {
            // Group i starts at i times getGroupLen in the shared data and is linked to its left
            // neighbour.
            map[i] = new GroupChainElement(getDocument(), data, start, numericProperty);
            map[i].setParentElement(this);
            if(i > 0)
                map[i].setLeftElement(map[i - 1]);
            start += numericProperty.getGroupLen();
        }

    }

    /**
     * Sum of the group lengths, without the placeholder adjustment that getLenght applies.
     */
    private int length()
    {
        int l = 0;
        for(int i = 0; i < map.length; i++)
            l += map[i].getLenght();

        return l;
    }

    private static final String DEF_NAME = "IntPartChainElement";
    private String name;
    private CharArray data;
    private NumericProperty numericProperty;
    private int len;
    private ChainElement map[];
}
