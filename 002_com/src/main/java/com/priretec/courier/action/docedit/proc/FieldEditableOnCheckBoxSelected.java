/*
 * Enables or disables one target field according to whether the check box of the changed field is
 * selected. init reads the target name and an inversion flag. invoke sets the enabled state, which
 * is also always false while the document is read-only, and writes debug log lines.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class FieldEditableOnCheckBoxSelected extends AbstractEditProc
{

    public FieldEditableOnCheckBoxSelected()
    {
        super("Запрещение/разрешение доступа к компонентам формы редактирования");
    }

    @Override
    public void init(Element element)
    {
        docField = element.getAttribute("docField");
        String inversionText = element.getAttribute("inversion").trim();
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing attribute
        // gives false.
        inversion = Boolean.valueOf(inversionText);
        Log.debug("Инициализация класса FieldEditableOnCheckBoxSelected");
        Log.debug("\ndocField=\"" + docField + "\"\n");


    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        // This is captured before setEnabled and is used only in the log messages.
        boolean fieldEnabled = acc.getFieldView(docField).getComponent().isEnabled();
        // The component behind fieldName is cast to JCheckBox, and any other component type throws
        // ClassCastException.
        if (((JCheckBox) acc.getFieldView(fieldName).getComponent()).isSelected())
        {
            // When selected and inversion is false, the target is enabled unless the document is
            // read-only. When selected and inversion is true, it is always disabled.
            acc.setEnabled(

                    docField,
                    (!inversion && !acc.isDocReadOnly())

                          );
                                  Log.debug("Field's " + docField + " enable state was " + fieldEnabled + " and become true");
                                  Log.debug("Field's " + fieldName + " has value " + acc.getDocContent().getField(fieldName).getValue());
                                  Log.debug("CheckBox \"" + fieldName + "\n has setted into " + Boolean.toString(((JCheckBox) acc.getFieldView(fieldName).getComponent()).isSelected()));
                                  Log.debug("\n");
        }
        else
        {
            // When unselected, the target is enabled only if inversion is true and the document is
            // not read-only. This mirrors the selected branch.
            acc.setEnabled(docField, (inversion && !acc.isDocReadOnly()));
                                  Log.debug("Field's " + docField + " enable state was " + fieldEnabled + " and become false");
                                  Log.debug("Field's " + fieldName + " has value " + acc.getDocContent().getField(fieldName).getValue());
                                  Log.debug("CheckBox \"" + fieldName + "\n has setted into " + Boolean.toString(((JCheckBox) acc.getFieldView(fieldName).getComponent()).isSelected()));
                                  Log.debug("\n");
        }
    }
    private String docField;
    /**
     * This is boxed but always set by init through Boolean.valueOf, so the unboxing in invoke
     * assumes init ran first.
     */
    private Boolean inversion;
}
