/*
 * Wraps another read handler. A good document goes to the wrapped handler and then has its
 * signature checked, while a bad document is passed on unchanged.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.util.EgrulUtils;

import java.util.List;

/**
 * Обработчик прочитанных документов ЕГРЮЛ: передаёт документ исходному
 * обработчику и проверяет подпись.
 */
public class EGRULDocReadHandler implements IDocReadHandler
{
    private IDocReadHandler rh;

    EGRULDocReadHandler(IDocReadHandler rh)
    {
        this.rh = rh;
    }

    @Override
    public void docReaded(Doc doc) throws Exception
    {
        // The wrapped handler runs first, so a failing signature check throws only after it has
        // processed the document.
        rh.docReaded(doc);
        
        EgrulUtils.checkDocSign(doc);
    }

    @Override
    public void badDocReaded(Doc doc, List causeErrors) throws Exception
    {
        rh.badDocReaded(doc, causeErrors);
    }
}
