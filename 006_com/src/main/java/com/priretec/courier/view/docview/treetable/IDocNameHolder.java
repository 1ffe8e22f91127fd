package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;

/**
 * Loaded by name as DocNameHolder plus module name; needs a no-argument constructor.
 */
public interface IDocNameHolder {
    /**
     * @param doc документ для которого нужно получить имя
     * @return возвращает имя
     */
    public String getDocName(Doc doc);
}
