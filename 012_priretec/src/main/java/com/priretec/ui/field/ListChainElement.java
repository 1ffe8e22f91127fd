/*
 * Lets the user pick one entry from a fixed list by typing characters, matched case-insensitively
 * against each entry's toString text. index is the chosen entry (-1 for none) and len is how many
 * of its characters are shown. offset gives a prefix length per entry, which decides whether the
 * entry is shown partly or in full and how far remove cuts back. Optional per-entry terminate
 * strings hold characters that complete an entry when typed. insert delegates to selectNext, which
 * searches forward from the current entry and then backward, and reports through move how many
 * positions the input covered.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ListChainElement extends ChainElement
{

    public ListChainElement(Document doc, Object list[], int offs[])
    {
        super(doc);
        terminate = null;
        name = "ListElement";
        data = list;
        offset = offs;
        index = -1;
        len = 0;
    }

    public void printList()
    {
        System.out.print("\n[");
        for(int i = 0; i < data.length; i++)
            System.out.print((new StringBuilder()).append(data[i]).append(" ").toString());

        System.out.println("]");
    }

    public void setTerminate(String t[])
    {
        // A null array clears the terminators; a non-null array must hold at least one string per
        // list entry.
        if(t != null && t.length < data.length)
        {
            throw new IllegalArgumentException("Termination arra must be as data length");
        } else
        {
            terminate = t;
            return;
        }
    }

    public void setName(String nm)
    {
        name = nm;
    }

    public String getName()
    {
        return name;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int i)
    {
        index = i;
        // len is only ever shortened here, so it does not exceed the newly chosen entry's text
        // length.
        if(index != -1 && data[index].toString().length() < len)
            len = data[index].toString().length();
    }

    public int getLenght()
    {
        if(index >= 0 && index < data.length)
            return len;
        else
            return 0;
    }

    public int insert(int where, char c)
    {
        move = 1;
        boolean b = false;
        // At a positive offset the search stays within the current entry's prefix; at offset 0,
        // select restarts from the first entry. A positive offset with no selection fails with -1.
        if(where > 0 && index >= 0 && index < data.length)
        {
            b = selectNext(where, c);
            if(!b && where == 0)
                b = select(c);
        } else
        if(where == 0)
            b = select(c);
        if(b)
            return move;
        else
            return -1;
    }

    public int mayBePass(int where, char c)
    {
        if(index >= 0 && index < data.length)
        {
            // Returns how many characters of the chosen entry lie past where; for "March" and
            // where 2 that is 3.
            int r = data[index].toString().length() - where;
            if(r > 0)
                return r;
        }
        return 0;
    }

    public int remove(ElementPosition pos)
        throws BadLocationException
    {
        // Writes the adjusted start and the removed length back into the position, so callers see
        // the range that was actually removed.
        int l = remove(pos.getLocalOffset(), pos.getLen());
        pos.setLocalOffset(realFrom);
        pos.setLen(realLen);
        return l;
    }

    public int remove(int from, int ln)
    {
        realFrom = from;
        realLen = 0;
        if(index >= 0 && index < data.length)
        {
            // Cuts the selection back to offset[index]+1 characters when from lies past that
            // prefix, and otherwise clears it. With entry "March", offset 2 and from 4: realFrom
            // is 3, realLen 2 and len 3. With from 1 the selection is cleared and realLen is 5.
            if(realFrom > offset[index])
                realFrom = offset[index] + 1;
            else
                realFrom = 0;
            realLen = data[index].toString().length() - realFrom;
            if(realFrom == 0)
                index = -1;
            len = realFrom;
        }
        return realLen;
    }

    public void append(StringBuffer sb)
    {
        if(index >= 0 && index < data.length)
            sb.append(data[index].toString().substring(0, len));
    }

    protected boolean select(char c)
    {
        index = -1;
        return selectNext(0, c);
    }

    protected boolean selectNext(int where, char c)
    {
        int l = where;
        // The typed character is lowercased once, so terminator strings are compared against its
        // lowercase form.
        c = Character.toLowerCase(c);
        boolean have = true;
        int old = index;
        String start = null;
        if(index != -1)
            start = data[index].toString();
        // start is the current entry's first where characters, and candidates must begin with it.
        // With no prior selection, start stays null and every entry qualifies.
        if(where > 0 && where < start.length())
            start = start.substring(0, where);
        if(index < 0)
            index = 0;
        // search forward from the current entry
        while(have)
        {
            have = false;
            // Each pass compares c with the character at position l of every entry longer than l.
            // When none matches, l grows and the next pass tries one position further, ending once
            // no entry is long enough. For entries apple and banana with no selection, 'n' fails
            // at positions 0 and 1 and matches banana at 2, giving move 3 when offset[1] is below
            // 6.
            for(int i = index; i < data.length; i++)
            {
                String s = data[i].toString();
                if(s.length() > l)
                {
                    have = true;
                    if(start == null || s.startsWith(start))
                    {
                        // A terminator character for this entry completes it at once: len and l
                        // both become the entry's full length.
                        if(where > 0 && terminateWith(i, c))
                        {
                            len = s.length();
                            l = len;
                        } else
                        {
                            if(Character.toLowerCase(s.charAt(l)) != c)
                                continue;
                            // When the already chosen entry matches again while shown no further
                            // than its offset prefix, len is kept and only move is set. Any other
                            // match shows the whole entry.
                            if(old == i && where != 0 && len <= offset[i])
                            {
                                if(old == i && where > 0)
                                    move = l - where + 1;
                                else
                                    len = l + 1;
                            } else
                            {
                                len = s.length();
                            }
                        }
                        index = i;
                        // move is recomputed whenever the shown length exceeds the entry's offset
                        // prefix.
                        if(len > offset[i])
                            move = l - where + 1;
                        return true;
                    }
                }
            }
            l++;
        }
        // then search backward from the entry before it
        l = where;
        have = true;
        while(have)
        {
            have = false;
            // Backward pass with the same rules over the entries before the current one. It finds
            // nothing when the search began without a selection, because index was set to 0.
            for(int i = index - 1; i >= 0; i--)
            {
                String s = data[i].toString();
                if(s.length() > l)
                {
                    have = true;
                    if(start == null || s.startsWith(start))
                    {
                        if(where > 0 && terminateWith(i, c))
                        {
                            len = s.length();
                            l = len;
                        } else
                        {
                            if(Character.toLowerCase(s.charAt(l)) != c)
                                continue;
                            if(old == i && where != 0 && len <= offset[i])
                            {
                                if(old == i && where > 0)
                                    move = l - where + 1;
                                else
                                    len = l + 1;
                            } else
                            {
                                len = s.length();
                            }
                        }
                        index = i;
                        if(len > offset[i])
                            move = l - where + 1;
                        return true;
                    }
                }
            }
            l++;
        }
        // No match anywhere, so the previous selection is restored.
        index = old;
        return false;
    }

    private boolean terminateWith(int i, char c)
    {
        if(terminate != null && i < terminate.length && terminate[i] != null && terminate[i].indexOf(c) != -1)
            return true;
        else
            return false;
    }

    private static final String DEFNAME = "ListElement";
    private String name;
    private Object data[];
    private int offset[];
    private String terminate[] = null;
    private int index;
    private int len;
    /**
     * move holds the result of the last successful insert; realFrom and realLen hold the range the
     * last remove actually used.
     */
    private int move;
    private int realFrom;
    private int realLen;
}
