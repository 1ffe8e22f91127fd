package com.priretec.courier.proc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.plugin.AbstractPluginProc;
import com.priretec.util.xml.XMLTools;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Базовый класс для конкретных проверок.
 * Содержит инф. поля: описание ошибки и имя проверяемого поля.
 * Добавляет вспомогательные методы: isFieldExist и fail.*/
public abstract class AbstractCheckProc extends AbstractPluginProc implements ICheckProc {

	/** Сообщение об ошибке*/
	protected String errorDesc;

	/** Имя поля, содержимое которого проверяется на соответствие критериям,
	  * либо пустая строка, если проверка не связана с каким-либо конкретным полем.*/
	protected String fieldName;

	protected AbstractCheckProc(String s) {
		super(s);
	}

	/** Инициализировать себя данными из XML-дерева*/
	public void init(Element xnode) {
		super.init(xnode);
		// The node text becomes the MessageFormat pattern used by fail. A literal apostrophe in it
		// must be written doubled.
		errorDesc = XMLTools.getNodeText(xnode).trim();
		// This is "" when the attribute is absent, meaning the check is not tied to a field.
		fieldName = xnode.getAttribute("field");
	}

	/** Проверить: существует ли в заданном документе поле, указанное в
	  * свойстве проверки fieldName.
	  * Вернуть <code>true</code>, если поле существует, либо <code>false</code> в противном случае.*/
	protected boolean isFieldExist(DocContent dc) {
		return dc.getFields().have(fieldName);
	}

	/** Сгенерировать исключение для завершения выполнения проверки по ошибке.
	  * @param dc Документ, на котором проводилась проверка
	  * @param field Имя поля, на котором возникла ошибка
	  * @exception com.priretec.courier.proc.check.ECheckFailed Вызывается всегда*/
	protected void fail(DocContent dc, String field) throws ECheckFailed {
		// Same as below, with an empty extra message.
		fail(dc, field, "");
	}

	/** Сгенерировать исключение для завершения выполнения проверки по ошибке.
	  * @param dc Документ, на котором проводилась проверка
	  * @param field Имя поля, на котором возникла ошибка
	  * @param message Дополнительное информационное сообщение - например,
	  *   если поле пусто, то в этом параметре можно передать '<поле пусто>'.
	  *   Чтобы это сообщение участвовало в формировании диагностики, в строке
	  *   формата {@link #errorDesc} на этом месте должен находиться символ '{3}'.
	  * @exception com.priretec.courier.proc.check.ECheckFailed Вызывается всегда*/
	protected void fail(DocContent dc, String field, String message) throws ECheckFailed {
		Object msgArgs[];
		// Presence is tested for the configured fieldName, not the field argument. When it exists,
		// the pattern gets {0} name, {1} description, {2} value and {3} message. Otherwise it gets
		// only {0} name and {1} message, so the message shifts to index 1.
		if (isFieldExist(dc)) {
			DocFieldInfo fi = dc.getType().getFieldInfo(field);
			msgArgs = new Object[] {field, fi.getDesc(), dc.getField(field).getValue(), message};
		} else {
			msgArgs = new Object[] {field, message};
		}
		throw new ECheckFailed(MessageFormat.format(errorDesc, msgArgs));
	}
}
