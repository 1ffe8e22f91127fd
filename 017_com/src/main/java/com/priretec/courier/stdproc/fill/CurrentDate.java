/*
 * Fill procedure that writes the current system date into the target field as text, formatted by a
 * SimpleDateFormat whose pattern comes from the optional format attribute or from the setter.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class CurrentDate extends AbstractFillProc
{
    private static final String ATTR_FORMAT = "format";
    /**
     * Default pattern: two-digit day and month with a four-digit year, separated by dots.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    
    public CurrentDate()
    {
        this("Текущая системная дата");
    }
    
    public CurrentDate(String name)
    {
        super(name);
    }
    
    public void init(Element xnode)
    {
        super.init(xnode);
        String pattern = xnode.getAttribute(ATTR_FORMAT);
        // A missing or empty attribute keeps the current pattern rather than replacing it.
        if(pattern != null && pattern.length() > 0)
        {
            setDateFormat(pattern);
        }
    }
    
    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        dc.getField(fieldName).setValue(dateFormat.format(new Date()));        
    }

    public String getDateFormat()
    {
        return dateFormat.toPattern();
    }

    public void setDateFormat(String pattern)
    {
        this.dateFormat = new SimpleDateFormat(pattern);
    }
}
