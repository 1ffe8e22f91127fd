package com.priretec.courier.action.handlers.search;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.ui.action.IActionAccess;

/**
 * Базовый класс для поиска документов.
 */
abstract class AbstractSearch implements ISearch {

	/**
	 * Доступ к функциям системы.
	 */
	private IActionAccess acc;
	/**
	 * Заголовок диалогов.
	 */
	private String title;
	/**
	 * Вид документа.
	 */
	private DocType docType;
	/**
	 *  Документ, созданный в результате поиска/создания.
	 */
	private Doc document = null;
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.ISearch#setActionAccess()
	 */
	@Override
	public void setActionAccess(IActionAccess acc) {
		this.acc = acc;
	}
	/**
	 * @return доступ к функциям системы.
	 */
	public IActionAccess getActionAccess() {
		return acc;
	}
	/**
	 * Устанавливает заголовок диалогов для поиска.
	 * @param title - заголовок диалогов.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Возвращает заголовок диалогов для поиска.
	 * @return заголовок диалогов.
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * Устанавливает искомый документ.
	 * @param systemName системное название искомого документа.
	 * @throws EUnknownDocType 
	 */
	public void setDocType(String systemName) throws EUnknownDocType {
		DocType type = DocType.getTypeForSystem(systemName);
		setDocType(type);
	}
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.ISearch#setDocType(com.priretec.courier.doc.DocType)
	 */
	@Override
	public void setDocType(DocType docType) {
		this.docType = docType;
	}
	/**
	 * @return искомый документ.
	 */
	public DocType getDocType() {
		return docType;
	}
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.ISearch#getDocument()
	 */
	@Override
	public Doc getDocument() {
		return document;
	}
	protected void setDocument(Doc document) {
		this.document = document;
	}
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.ISearch#findOrCreate()
	 */
	@Override
	public boolean findOrCreate() throws Exception {
		// find() returns false on cancel or a failed lookup, and nothing is created then. A true
		// result with no document means the search may go on to create one.
		if(!find())return false;
		if(getDocument() == null) createDocument();
		// If a subclass's createDocument() sets no document, this returns false.
		return getDocument() != null;
	}
	
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.ISearch#find()
	 */
	@Override
	abstract public boolean find();
	/**
	 * Выполняет заполнение полей созданного документа.
	 * @throws Exception
	 */
	protected abstract void fill() throws Exception;
	/**
	 * Создает новый документ и устанавливает его для дальнейшего использования.
	 * @throws Exception
	 */
	protected void createDocument() throws Exception {
		// The document is set before fill() runs because subclasses fill it through getDocument().
		// If fill() throws, the new document stays set.
		Doc doc = DocumentFactory.getInstance().createDocument(getDocType());
		setDocument(doc);
		fill();
	}
}
