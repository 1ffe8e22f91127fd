/*
 * Wraps another read handler. Each successfully read document is passed to the wrapped handler
 * first and then has its signature checked by FSSUtils, while bad documents go straight through
 * unchecked.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.util.FSSUtils;

import java.util.List;

public class FSSDocReadHandler implements IDocReadHandler {
    private IDocReadHandler readHandler;

    FSSDocReadHandler(IDocReadHandler readHandler) {
        this.readHandler = readHandler;
    }

    @Override
    public void docReaded(Doc doc) throws Exception {
        this.readHandler.docReaded(doc);
        FSSUtils.checkDocSign(doc);
    }

    @Override
    public void badDocReaded(Doc doc, List list) throws Exception {
        this.readHandler.badDocReaded(doc, list);
    }
}
