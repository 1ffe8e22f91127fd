/*
 * Handles the outcome of reading each document: a successfully read document is saved, and a
 * failed one is recorded as a DocProcessResult in the errors list and moved to the state with ID
 * 13, with the joined cause messages as the reason.
 */
package com.priretec.courier.format.handler;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Метод обработки документа для обработкика по умолчанию
 */
public class DefaultDocReadHandler implements IDocReadHandler {
    /**
     * Ошибки при обработке документов
     */
    protected List errors;

    public void docReaded (Doc doc) throws Exception {
        doc.save ();
    }

    public void badDocReaded (Doc doc, List causeErrors) throws Exception {
        // The list is created on the first failure, so getErrors returns null when every document
        // was read without errors.
        if (errors == null) {
            errors = new ArrayList (2);
        }

        String causeMessage = new StringBuffer ("Ошибка обработки документа: ")
                .append (Utility.makeFailedMessage (causeErrors)).toString ();
        errors.add (new DocProcessResult (doc, causeMessage));
        doc.setState (DocState.getDocStateByID (13), causeMessage);
    }

    /**
     * Возвращает ошибки, произошедшие во время обработки
     */
    public List getErrors () {
        return errors;
    }
}
