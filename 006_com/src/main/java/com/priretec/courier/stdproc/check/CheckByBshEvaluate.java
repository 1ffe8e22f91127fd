/*
 * Runs a document check defined by bsh expressions from the XML node through a BshEvaluator. init
 * configures the evaluator. checkDoc binds the current document, evaluates, and logs any
 * expression errors. Unless the result says to ignore, it then throws ECheckFailed carrying all
 * check messages.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.BshEvaluator;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Выполнение процедуры проверки с использованием bsh-выражений.
 */
public class CheckByBshEvaluate extends AbstractCheckProc {

	protected BshEvaluator bshEvaluator = new BshEvaluator();

	/**
	 * Конструктор процедуры проверки.
	 */
	public CheckByBshEvaluate() {
		super("Выполнение процедуры проверки с использованием bsh-выражений");
	}
	
	@Override
	public void init(final Element xnode) {
		super.init(xnode);
		
		try {
			// An init failure is only logged, so the procedure is still created and used.
			bshEvaluator.init(xnode);
		} catch (BshEvaluator.InitException e) {
			// логируем
			Msg.logStackTrace(e);
		}
	}
	
	@Override
	public void checkDoc(final DocContent doc) throws ECheckFailed {
		try {
			bshEvaluator.setDocContent(doc);
		} catch (BshEvaluator.InitException e) {
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
			Msg.logStackTrace(e);
			// When the document cannot be bound, the user sees an error dialog and the check
			// passes rather than fails.
			return;
		}

		final BshEvaluator.Result evaluate = bshEvaluator.evaluate();
		// логируем ошибки, которые вызвали выполнение bsh-выражений 
		for (Exception ex : evaluate.getErrors()) {
			Msg.logStackTrace(ex);
		}
		if (evaluate.isIgnore()) {
			return;
		}
		
		final List<String> checkMessages = evaluate.getCheckMessages();
		// An empty message list means the check passes.
		if (false == checkMessages.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String message : checkMessages) {
				// Messages are joined with newlines and no leading separator: ["a", "b"] becomes
				// "a\nb".
				sb.append(((sb.length() == 0) ? "" : "\n") + message);
			}
			throw new ECheckFailed(sb.toString());
		}
	}

}
