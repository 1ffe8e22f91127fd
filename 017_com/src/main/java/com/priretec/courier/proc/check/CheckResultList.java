/*
 * Holds check outcomes in two lists: the ArrayList itself stores errors, and a separate list
 * stores warnings. Counts from both drive the summary text and haveErrors. addAll also merges
 * warnings when the source is another CheckResultList.
 */
package com.priretec.courier.proc.check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckResultList extends ArrayList
{
    private ArrayList warningList;

    public CheckResultList()
    {
        warningList = new ArrayList();
    }

    /**
     * Errors take precedence, so 1 error with 3 warnings returns the first message.
     */
    public String getResume()
    {
        if (getErrorCount() > 0)
            return "Документ содержит ошибки и проверку не прошел";
        else if (getWarningCount() > 0)
            return "Документ проверку прошел c ошибками";
        else
            return "Документ проверку прошел";
    }

    public boolean haveErrors()
    {
        return haveErrors(true);
    }

    /**
     * With errorOnly false, warnings count too: 0 errors and 2 warnings gives true.
     */
    public boolean haveErrors(boolean errorOnly)
    {
        int i = getErrorCount();
        if (!errorOnly)
            i += getWarningCount();
        return (i > 0);
    }

    public int getErrorCount()
    {
        return super.size();
    }

    public int getWarningCount()
    {
        return warningList.size();
    }

    public Object getWarning(int i)
    {
        return warningList.get(i);
    }

    public void addWarning(String warning)
    {
        warningList.add(warning);
    }

    public void addWarning(CheckResult warning)
    {
        warningList.add(warning);
    }

    public Object getError(int i)
    {
        return super.get(i);
    }

    public void addError(String warning)
    {
        super.add(warning);
    }

    public void addError(CheckResult warning)
    {
        super.add(warning);
    }

    /**
     * Returns the internal list itself, which CheckResultListModel reads.
     */
    public List getWarnings()
    {
        return warningList;
    }

    /**
     * Plain add and the other inherited list methods touch errors only. Only this override carries
     * warnings across.
     */
    public boolean addAll(Collection c)
    {
        boolean b = super.addAll(c);
        if (c instanceof CheckResultList) {
            warningList.addAll(((CheckResultList) c).getWarnings());
        }
        return b;
    }
}
