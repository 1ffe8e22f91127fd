/*
 * Fill procedure that copies the value of the field named by source into the target field, with
 * source read from the XML element in init or set as a bean property.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

import org.w3c.dom.Element;

public class CopyField extends AbstractFillProc
{
    public CopyField()
    {
        super("Копирование поля");
    }
    
    private String source = "";
    public void init(Element xnode)
    {
        super.init(xnode);
        source = xnode.getAttribute("source");
    }
    
    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        dc.getField(fieldName).setValue(dc.getField(source).getValue());
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }
}
