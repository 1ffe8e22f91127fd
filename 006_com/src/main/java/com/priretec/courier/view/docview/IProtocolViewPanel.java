package com.priretec.courier.view.docview;

import com.priretec.courier.doc.Doc;

import java.util.List;

/**
 * Панель показа для документов протоколов.
 * Предполагается, что документы находятся по ссылкам от основного документа.
 * Может быть модульно-зависимой.
 * 
 */
public interface IProtocolViewPanel {

	/**
	 * Правила показа задаются реализацией этого интерфейса или
	 * правилами документа протокола в конфигурации.
	 * 
	 * @param doc - основной документ.
	 * @return список документов протоколов.
	 */
	List<Doc> getProtocolDocs(Doc doc);

}
