/*
 * Extends the dictionary check with a list of conditions read from its configuration element. init
 * lets the parent parse its own settings, then builds a Condition for each "or" element and then
 * each "and" element below the node. performCheck evaluates every condition against the document
 * and the row map, reporting the field name of any condition that fails.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.conditions.Condition;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckDictExtended extends CheckDict
{

    public CheckDictExtended()
    {
        // Starting with an empty list makes performCheck report missing conditions, rather than
        // fail on null, when init never ran.
        conditions = new ArrayList();
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        // getElementsByTagName searches all descendants, so nested elements are included too; all
        // "or" conditions come before all "and" conditions in the list.
        fillConditionsList(xnode.getElementsByTagName("or"));
        fillConditionsList(xnode.getElementsByTagName("and"));
    }

    private void fillConditionsList(NodeList list)
    {
        for(int i = 0; i < list.getLength(); i++)
            try
            {
                // A condition that cannot be built is logged and skipped, and the remaining
                // elements are still loaded.
                Condition cond = Condition.getInstance((Element)list.item(i));
                conditions.add(cond);
            }
            catch(Exception ex)
            {
                Msg.message(Msg.ALERT, "CheckDictExtended: Не найден класс проверок");
                Msg.logStackTrace(ex);
            }

    }

    protected boolean performCheck(DocContent doc, Map rsmap)
        throws ECheckFailed
    {
        // An empty list means nothing can be checked, so the check fails outright.
        if(conditions.size() == 0)
            throw new ECheckFailed("Не определены условия проверки");
        Iterator iter = conditions.iterator();
        while(iter.hasNext())
        {
            Condition cond = (Condition)iter.next();
            if(!cond.check(doc, rsmap))
                fail(doc, cond.getFieldName());
        }
        // The false result is returned after every condition has been evaluated.
        return false;
    }

    public List getConditions()
    {
        return conditions;
    }

    /**
     * Stores the caller's list object itself, so the caller's later changes to it affect the
     * check.
     */
    public void setConditions(List conditions)
    {
        this.conditions = conditions;
    }

    private List conditions;
}
