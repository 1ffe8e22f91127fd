/*
 * Wraps another read handler. A good document goes to the wrapped handler first and then has its
 * signature checked, while a bad document is only passed on.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.util.ExchangeUtil;

import java.util.List;

public class StatDocReadHandler implements IDocReadHandler
{
    private IDocReadHandler rh;

    
    StatDocReadHandler(IDocReadHandler rh) {
        this.rh = rh;

    }

    public void docReaded(Doc doc) throws Exception {
        rh.docReaded(doc);
        // Runs after the delegate, and any exception it throws reaches the reader.
        ExchangeUtil.checkDocSign(doc);
    }


    public void badDocReaded(Doc doc, List causeErrors) throws Exception {
        rh.badDocReaded(doc, causeErrors);
    }
}
