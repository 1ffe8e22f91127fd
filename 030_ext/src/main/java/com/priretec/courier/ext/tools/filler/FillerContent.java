package com.priretec.courier.ext.tools.filler;

import com.priretec.courier.doc.DocContent;
import com.priretec.ui.action.IActionAccess;

import org.w3c.dom.Element;

/**
 * Назначение данной реализации - предоставить интерфейс к процессу заполнения содержания документа данными.
 * Процесс должен проходить цепочку в следующим порядке:
 * <ul>
 * <li> инициализация <code>init(Node)</code> - создание соответствующего фильтра заполнения
 * <li> установка параметров:
 * <ul>
 * <li> <code>setDocument(DocCintent)</code> - документ который надо заполнить
 * <li> <code>setRowInSrcTable(int)</code> - задать записть в исходной табоице где получать данные
 * <li> <code>setSource(DocCintent)</code> - документ (запись в таблице) исходных данных
 * <li> <code>setActionAccess(IActionAccess)</code> - привелегии пользователя
 * </ul>
 * <li> выполнить заполнение <code>fill()</code>.
 * </ul>
 *
 * @see FillerFactory
 * @see Filler
 */
public class FillerContent {

/**
 * The root of the chain. init appends to it, so calling init twice fills both chains.
 */
private MyFiller filler = new MyFiller();
private DocContent document;
private DocContent source;
private IActionAccess acc;

/** создать цепочку фильтров по xml-узлу */
public void init(Element xNode) throws Exception{
	// Builds all children at once, at load time. Parents are only linked later, in open.
	new FillerFactory().makeFiller(filler, xNode);
}

public DocContent getDocument(){ return document; }
public void setDocument(DocContent doc){ document = doc; }

public DocContent getSource(){ return source; }
public void setSource(DocContent source){ this.source = source; }

public IActionAccess getActionAccess(){ return acc; }
public void setActionAccess(IActionAccess acc){ this.acc = acc; }

/**
 * Выполнить действие - заполнение текущей ветки фильтра (узла)
 * @throws Exception
 *			генерировать исключения если заполнить невозможно
 */
public void fill() throws Exception{
	try{
		// The root must hold access and both documents before open, because children resolve them
		// through the chain.
		filler.setActionAccess(acc);
		filler.setDestDoc(document);
		filler.setSrcDoc(source);
		// open links every child to its parent. Query.open also numbers its params here.
		filler.open();
		// Row numbers set earlier stay on the root group, since close does not reset them.
		filler.fill();
	}finally{
		// Parents are cleared even when fill throws, so a failed run leaves no links behind.
		filler.close();
	}
}

/** Установить запись в исходной таблице (листе, таблице) */
public void setRowInSrcTable(int row){ filler.setRowInSrcTable(row); }

/**
 * Установить массив записей в исходной таблице (запрос - исполнение для каждой записи) <code>int[]</code>
 */
public void setRowsInSrcTable(int[] rows){ filler.setRowsInSrcTable(rows); }

/** Установить запись в таблице назначения (листе, таблице) */
public void setRowInDestTable(int row){ filler.setRowInDestTable(row); }

/**
 * корнечной фильтр - обеспечивает доступ к данным введенным при вызее фильтра снаружи ветки
 */
class MyFiller extends FillerGroup{
	/**
	 * The root has no parent. Its getters return these fields instead of delegating, which ends
	 * every chain walk.
	 */
	DocContent destDoc;
	DocContent srcDoc;
	IActionAccess acc;
	
	public DocContent getDestDoc() {
		return destDoc;
	}

	public void setDestDoc(DocContent destDoc) {
		this.destDoc = destDoc;
	}

	public DocContent getSrcDoc() {
		return srcDoc;
	}

	public void setSrcDoc(DocContent srcDoc) {
		this.srcDoc = srcDoc;
	}

	public IActionAccess getActionAccess() {
		return acc;
	}

	public void setActionAccess(IActionAccess acc ) {
		this.acc = acc;
	}

}

}
