/*
 * Holds the user's magazine search terms as a bean edited in a dialog, with the date also
 * available as text in a day.month.four-digit-year format. show restores earlier values from the
 * action's state properties under the "SearchMagazine" prefix, runs the editor and stores the
 * values and dialog state back.
 */
package com.priretec.courier.ext.process.magazine;

import com.priretec.beans.BeanEditDlg;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SearchParameters 
{
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    private String advertising;
    private String year;
    private Date date;

    public String getAdvertising()
    {
        return advertising;
    }

    public void setAdvertising(String advertising)
    {
        this.advertising = advertising;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    SimpleDateFormat getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Returns an empty string when no date is set, which MagazineCondition treats as no date
     * filter.
     */
    public String getDateText()
    {
        if(getDate() == null) return "";
        return getDateFormat().format(getDate());
    }

    public void setDateText(String text) throws ParseException
    {
        Date date = getDateFormat().parse(text);
        setDate(date);
    }

    boolean show(IActionAccess acc, String title) throws Exception
    {
        String part = "SearchMagazine";
        Properties stateHolder = acc.getStateHolder();
        Component parent = acc.getParentComponent();
        Component owner = UITools.getComponentOwner(parent);
        BeanEditDlg dlg;

        restor(stateHolder, part);
        if(owner instanceof Frame)
            dlg = new BeanEditDlg((Frame)owner, this, true);
        // owner instanceof Dialog
        else
            dlg = new BeanEditDlg((Dialog)owner, this, true);

        dlg.setTitle("Поиск документа \"" + title + "\"");
        dlg.restoreState(stateHolder, part);
        dlg.setVisible(true);
        // State is saved whether the user pressed OK or cancelled.
        dlg.saveState(stateHolder, part);
        save(stateHolder, part);
        
        // Only OK counts as acceptance; cancelling or closing returns false.
        return dlg.getReturnStatus() == OKCancelDlg.RET_OK;
    }

    void restor(Properties properties, String part)
    {
        // Missing keys default to empty strings.
        setAdvertising(properties.getProperty(part + ".advertising", ""));
        setYear(properties.getProperty(part + ".year", ""));
        try
        {
            setDateText(properties.getProperty(part + ".date", ""));
        }
        catch(ParseException exc)
        {
            // An empty or malformed stored date, as on first use, falls back to the current date.
            setDate(new Date());
        }
    }

    void save(Properties properties, String part)
    {
        properties.put(part + ".advertising", getAdvertising());
        properties.put(part + ".year", getYear());
        properties.put(part + ".date", getDateText());
    }
}
