/*
 * Runs the inherited table check only when a script evaluator, set up from the same XML node, does
 * not ask to skip it for the current document. Evaluator setup failures are only logged. A failure
 * to bind the document shows an error dialog and skips the check without failing it.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.BshEvaluator;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 *  Проверка на не нулевые значения в ячейках таблицы для СОС
 */
public class ChEmptyValInTableForSOS extends ChEmptyValInTable {
    protected BshEvaluator bshEvaluator = new BshEvaluator();
    @Override
    public void init(final Element xnode) {
        super.init(xnode);
        try {
            bshEvaluator.init(xnode);
        } catch(BshEvaluator.InitException e) {
            Msg.logStackTrace(e);
        }

    }

    @Override
    public void checkDoc(final DocContent dc) throws ECheckFailed {
        try {
            // The document must be bound before evaluate reads it; on failure the method returns,
            // so the document passes.
            bshEvaluator.setDocContent(dc);
        } catch(BshEvaluator.InitException e) {
            MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
            Msg.logStackTrace(e);
            return;
        }
        final BshEvaluator.Result evaluate = bshEvaluator.evaluate();
        // Script errors are logged and never stop the check; only isIgnore decides whether the
        // inherited check runs.
        for (final Exception ex: evaluate.getErrors())
            Msg.logStackTrace(ex);
        if (evaluate.isIgnore()) return;
        super.checkDoc(dc);
    }
}
