/*
 * Edit hook for the registry number of a contract card. CheckConditions, GeneratorContractNumber
 * and the save flag are all configured from one XML node. Each call binds the document content to
 * the generator and the checker. When the conditions hold, it either saves the current value (save
 * set) or computes a new value and writes it into the document.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.EditPosition;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.IExtEditLink;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.contract.GeneratorContractNumber;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;


import org.w3c.dom.Element;

public class ChangeNumbRK extends AbstractEditProc implements IExtEditLink {

    private static String ATTR_SAVE = "save";

    private CheckConditions checker = new CheckConditions();
    private GeneratorContractNumber generator = new GeneratorContractNumber();
    private boolean save;

    public ChangeNumbRK() {
        super("Изменение реестрового номера регистрационной карты контракта");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);
        generator.init(xnode);
        // Boolean.valueOf gives true only for "true" in any case; a missing attribute gives false.
        save = Boolean.valueOf(xnode.getAttribute(ATTR_SAVE));
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String idComponent) {
        try {
            // If the generator cannot take the content, the error is logged and the checker is
            // never run.
            generator.setContent(dc);
        } catch (Exception e) {
            generator.logMessage(e);
            return;
        }
        checker.setDocContent(dc);
        try {
            if (checker.isGood()) {
                if (save) {
                    // сохранить текущее значение в имеющемся справочнике
                    generator.saveCurrentValue();
                } else {
                    try {
                        String oldValue = generator.getTargetValue();
                        // A non-empty existing target value is reported to getValue as true.
                        boolean currentValue = oldValue.length() != 0;
                        // вычисление нового значения
                        String value = generator.getValue(currentValue);
                        // запись нового значения в документ
                        generator.setTargetValue(dc, value);
                    } catch (Exception e) {
                        generator.logMessage(e);
                    }
                }
            }
        } catch (ECheckFailed exc) {
            // A failed condition check is shown as an error dialog, while errors during value
            // generation are only logged.
            MsgBox.showErrorMessage(acc.getParentComponent(), exc.getMessage(), (Throwable) exc);
        }
    }

    public void invoke(IEditActionAccess acc, DocContent dc, EditPosition pos) {
        // The row index stays set on the generator for later calls, because the other invoke does
        // not reset it.
        generator.setCurrentRow(pos.getIndex());
        invoke(acc, dc, pos.getComponentName());
    }
}
