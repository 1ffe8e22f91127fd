package com.priretec.courier.app;

import com.priretec.courier.doc.Doc;

/**
 * Фильтровщик документов нужно видеть - или нет
 */
public interface IFilterManager {

    /**
     * Returns true when the document should be shown. It may throw any exception.
     */
    boolean isShow(Doc doc) throws Exception;
}
