/*
 * Checks that a document field parses as an int and lies within optional inclusive bounds. Each
 * bound comes from the "from" or "to" attribute or from its setter, and a flag records whether it
 * was set, so an absent bound is not checked.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

public class CheckIntegerRange extends AbstractCheckProc
{

    public CheckIntegerRange()
    {
        super("Проверка числа на диапазон");
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        String s = xnode.getAttribute("from");
        // An empty attribute leaves the bound unset; a non-numeric one makes init throw
        // NumberFormatException.
        if(s.length() != 0)
        {
            fromSet = true;
            from = Integer.parseInt(s);
        }
        s = xnode.getAttribute("to");
        if(s.length() != 0)
        {
            toSet = true;
            to = Integer.parseInt(s);
        }
    }

    public void checkDoc(DocContent doc)
        throws ECheckFailed
    {
        int val = 0;
        try
        {
            // A missing field or text that is not an int counts as a failure against the same
            // field.
            val = Integer.parseInt(doc.getField(fieldName).getValue());
        }
        catch(Exception ex)
        {
            fail(doc, fieldName);
        }
        // Both bounds are inclusive: with from=1 and to=10, 1 and 10 pass, 0 fails the lower test
        // and 11 fails the upper one.
        if(fromSet && val < from)
            fail(doc, fieldName);
        if(toSet && val > to)
            fail(doc, fieldName);
    }

    public int getFrom()
    {
        return from;
    }

    public void setFrom(int from)
    {
        this.from = from;
        // Setting a bound always activates it; nothing here clears the flag again.
        fromSet = true;
    }

    public int getTo()
    {
        return to;
    }

    public void setTo(int to)
    {
        this.to = to;
        toSet = true;
    }

    private int from;
    private boolean fromSet;
    private int to;
    private boolean toSet;
}
