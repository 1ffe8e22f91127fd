/*
 * Edit hook that runs the check-package CheckRelDict over the whole document content, configured
 * from the same XML node. It turns a failed check into a warning message box.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.check.ICheckProc;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Привязка к редактируемым объектам документа: проверка наличия выбранных значений в соответствующем справочнике
 *
 */
public class CheckRelDict extends AbstractEditProc {

    /**
     * The field is typed as ICheckProc, and the constructor fills it with the check-package
     * CheckRelDict of the same simple name.
     */
    ICheckProc checker;

    public CheckRelDict() {
        super("Проверка наличия данных в связанном справочнике");
        checker = new com.priretec.courier.ext.check.CheckRelDict();
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);
    }

    public void invoke(IEditActionAccess acc,DocContent dc,String idComponent) {
        try {
            checker.checkDoc(dc);
        } catch(ECheckFailed eCheckFailed) {
            // Даже если записи нет - ничего не блокируется
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                eCheckFailed.getMessage(),
                "Предупреждение",JOptionPane.WARNING_MESSAGE);
        }
    }
}
