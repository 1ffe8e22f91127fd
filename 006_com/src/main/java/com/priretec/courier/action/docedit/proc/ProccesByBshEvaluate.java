package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Процедура, которая выполняет процедуру редактирования с использованием bsh
 *
 */
public class ProccesByBshEvaluate extends AbstractEditProc {
	
	/* Класс вычислителя bsh */
	
	protected BshEvaluator bshEvaluator = new com.priretec.courier.action.docedit.proc.BshEvaluator();
		
	/* Конструктор класса */
    public ProccesByBshEvaluate() {
    	super("Выполнение процедуры редактирования с использованием bsh-выражений");		
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		// An init error is only logged; the procedure is still created.
		try {
			//считываем bsh выражения
			bshEvaluator.init(xnode);
		} catch (BshEvaluator.InitException e) {
			Msg.logStackTrace(e);
		}
	}
	
	/**
	 * The document must be bound before evaluation; if binding fails, the error is shown and
	 * nothing is evaluated.
	 */
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		try {
			bshEvaluator.setDocContent(dc);
			
		} catch (BshEvaluator.InitException e) {
			MsgBox.showErrorMessage("Ошибка инициализации проверок формы документа.", e);
			Msg.logStackTrace(e);
				return;
		}			
		//вычисляем выражения и получаем результат
		BshEvaluator.Result result = bshEvaluator.evaluate();
		//записываем ошибки в журнал, если были
		for(Exception ex:result.getErrors()) {
			Msg.logStackTrace(ex);
		}
		//если выставлен признак ignore, то ничего не делаем
		if (result.isIgnore()) return;
		//собираем сообщения результатов выполнения выражений
		List<String> checkMessages = result.getCheckMessages();
		// Messages are joined with newlines and no leading separator, e.g. "a" and "b" give
		// "a\nb".
		if(false == checkMessages.isEmpty() ) {
			String message = "";
			for(String s:checkMessages) {
				message += ((message.length() == 0)?"":"\n") + s;
			}
			JOptionPane.showMessageDialog(null, message);
		}
		
	}
	
	
}
