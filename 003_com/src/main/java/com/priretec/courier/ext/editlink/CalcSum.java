/*
 * Edit hook that runs an Integrator over the document content on each call; the Integrator is
 * configured from the same XML node.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.changer.Integrator;

import org.w3c.dom.Element;

/**
 * Расчет суммы столбцов таблицы
 */
public class CalcSum extends AbstractEditProc {

    Integrator integrator = new Integrator();

    public CalcSum() {
        super("Рассчет суммы столбца");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        integrator.init(xnode);
    }

    /**
     * Any exception is swallowed, so a failed calculation gives the user no message.
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String idComponent) {
        try {
            integrator.execute(dc);
        } catch (Exception exc) {
            // ошибка расчета игнорируется
        }
    }
}
