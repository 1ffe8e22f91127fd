/*
 * Puts a per-document script gate in front of the inherited table check. A script evaluator, set
 * up from the same XML node, runs first, and its ignore flag can skip the inherited check
 * entirely. init must run first so that both the parent settings and the evaluator are configured.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.BshEvaluator;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

/**
 * Проверка соответствия указанного анамнеза числу ненулевых значений в таблице для СОС
 */
public class CheckFieldValueAnmCountValueInTableForSOS extends CheckFieldValueAnmCountValueInTable {
    protected BshEvaluator bshEvaluator = new BshEvaluator();
    @Override
    public void init(final Element xnode) {
        super.init(xnode);
        try {
            // A failed evaluator setup is only logged, so init still completes and the parent's
            // settings stay in effect.
            bshEvaluator.init(xnode);
        } catch(BshEvaluator.InitException e) {
            Msg.logStackTrace(e);
        }

    }

    @Override
    public void checkDoc(final DocContent dc) throws ECheckFailed {
        try {
            // Without a bound document the script cannot run, so after the dialog the document
            // passes unchecked.
            bshEvaluator.setDocContent(dc);
        } catch(BshEvaluator.InitException e) {
            MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
            Msg.logStackTrace(e);
            return;
        }
        final BshEvaluator.Result evaluate = bshEvaluator.evaluate();
        // Script errors are logged but never fail the document; only isIgnore can skip the
        // inherited check.
        for (final Exception ex: evaluate.getErrors())
            Msg.logStackTrace(ex);
        if (evaluate.isIgnore()) return;
        super.checkDoc(dc);
    }
}
