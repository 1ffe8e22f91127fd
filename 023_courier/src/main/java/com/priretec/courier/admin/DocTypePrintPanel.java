/*
 * Tabbed pane with one property-editing tab per named print form. A form whose panel cannot be
 * built is reported as a warning and gets no tab, so save never touches it. Each form is kept with
 * its panel so that save can write the edits back.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.util.Msg;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

class DocTypePrintPanel extends JTabbedPane {
    /**
     * Pairs each form with the panel that edits it, so save can copy the changes back.
     */
    private Map<DocPrintForm, BeanPropertyPanel> printPanels =
        new HashMap<DocPrintForm, BeanPropertyPanel>(1);
    
    DocTypePrintPanel(Map<String, DocPrintForm> printForms) {
        for (Map.Entry<String, DocPrintForm> entry : printForms.entrySet()) {
            String printFormName = entry.getKey();
            DocPrintForm printForm = entry.getValue();
            try {
                BeanPropertyPanel printPanel =
                    new BeanPropertyPanel(printForm);
                addTab(printFormName, printPanel);
                printPanels.put(printForm, printPanel);
            }
            catch(Exception ex) {
                Msg.message(Msg.WARNING,
                    "Ошибка при создании панели редактирования: " + ex);
                Msg.logStackTrace(ex);
            }
        }
    }

    /**
     * For each form, the panel's edits are applied to it before its page format is saved. The
     * first exception stops the loop and propagates, leaving the remaining forms unsaved.
     */
    void save() throws Exception {
        for (Map.Entry<DocPrintForm, BeanPropertyPanel> entry : printPanels.entrySet()) {
            DocPrintForm printForm = entry.getKey();
            BeanPropertyPanel propertyPanel = entry.getValue();
            propertyPanel.applyChanges(printForm);
            printForm.savePageFormat();
        }
    }
}
