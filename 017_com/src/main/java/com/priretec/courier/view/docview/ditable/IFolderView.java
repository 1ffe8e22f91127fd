package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.doc.Doc;

/**
 * Интерфейс описывает методы необходимые для перехода между документами в просмотрщике
 */
public interface IFolderView {

	/**
	 * Предоставляет следующий документ, после указанного
	 * @return следующий документ
	 * @param doc документ, для которого надо получить следующий
	 */
	public Doc getNextDoc(Doc doc);
	/**
	 * Предоставляет предыдущий документ, перед указанным
	 * @return предыдущий документ
	 * @param doc документ, для которого надо получить предыдущий
	 */
	public Doc getPrevDoc(Doc doc);
}
