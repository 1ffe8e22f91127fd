package com.priretec.courier.action.handlers.search;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.ui.action.IActionAccess;

/**
 * Функциональность поиска и/или создания документов.
 */
public interface ISearch {

    /**
     * Устанавливает объект доступа к функциям системы.
     * @param acc - доступ к функциям системы.
     */
    void setActionAccess(IActionAccess acc);

    /**
     * Устанавливает искомый документ.
     * @param docType - искомый документ.
     */
    void setDocType(DocType docType);

    /**
     * Возвращает найденный документ.
     * @return найденный документ.
     */
    Doc getDocument();

    /**
     * Выполняет поиск документа в архиве.
     * @return <true>, если документ найден; <false> - в другом случае.
     */
    boolean find();

    /**
     * Выполняет поиск документа, а в случае неудачи выполняет его создание.
     * @return <true>, если документ найден или создан; <false> - в другом случае.
     */
    boolean findOrCreate() throws Exception;
}
