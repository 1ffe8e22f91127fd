package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;

import java.util.List;

/**
 * АПИ для получения DocHolder.<br>
 * 
 *
 */
public interface IDocTreeTableFilter {
	
    /**
     * Получить список DocHolder по списку документов.<br>
     * 
     * @param listDoc список документов
     * @return список DocHolder
     */
	List<DocHolder> getDocHolders(List<Doc> listDoc);
	
    /**
     * Получить DocHolder по документу.<br>
     * 
     * @param doc текущий документ
     * @return DocHolder
     */
	DocHolder getDocHolder(Doc doc);
}
