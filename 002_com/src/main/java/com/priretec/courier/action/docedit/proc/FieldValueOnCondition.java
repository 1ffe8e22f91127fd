/*
 * Fills fields and sets their enabled state when a watched field takes a configured value. init
 * stores the trigger value and one ParamHolder per component element. invoke compares the changed
 * field with the trigger and, on a match, applies each holder in order.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FieldValueOnCondition extends AbstractEditProc
{

    public FieldValueOnCondition(String name)
    {
        super(name);
    }

    /**
     * Holds one component element's target field, the value to write into it and its editable
     * flag.
     */
    class ParamHolder {

        /**
     * @return the editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @param editable the editable to set
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @return the field
     */
    public String getField() {
        return field;
    }

    /**
     * @param field the field to set
     */
    public void setField(String field) {
        this.field = field;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * This stays false unless init sets it from the editable attribute.
     */
    private boolean editable = false;
    private String field;
    private String value;
    }

    public FieldValueOnCondition()
        {
            super("Установка значений полей и флага их редактируемости в зависиомти от згначения поля");
        }
    
    @Override
    public void init(Element element) {
        super.init(element);
        value = element.getAttribute("value");
        NodeList xlist = element.getElementsByTagName("component");
        for (int i = 0; i < xlist.getLength(); i++)
        {
            Element comp = (Element) xlist.item(i);
            ParamHolder param = new ParamHolder();
            // parseBoolean gives true only for "true" in any letter case, and a missing attribute
            // gives false.
            param.setEditable(Boolean.parseBoolean(comp.getAttribute("editable")));
            param.setField(comp.getAttribute("field"));
            param.setValue(comp.getAttribute("value"));
            // Entries are appended to the list, so a second init call adds a duplicate set of
            // holders.
            params.add(param);
        }

    }


    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        // The comparison ignores letter case. With no else branch, fields keep the written values
        // and enabled state once the value changes away.
        if (dc.getField(fieldName).getValue().equalsIgnoreCase(value)) {
            for (ParamHolder param : params) {
                // The value is written before the enabled state is set. A field is enabled only
                // when its holder is editable and the document is not read-only.
                dc.getField(param.getField()).setValue(param.getValue());
                acc.setEnabled(param.getField(), (param.isEditable() && !acc.isDocReadOnly()));
            }
        }
    }


    public List<ParamHolder> params = new ArrayList<ParamHolder>(1);
    public String value;
}
