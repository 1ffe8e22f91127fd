/*
 * Gives the delete handler its document checks. A document counts as main when the property entry
 * for its type says so. MAILANSWER and PROTOCOLANSWER types fail the type check, and only
 * TEXTENCLOSURE documents are deleted from the system.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;

import java.sql.SQLException;

import ru.priretec.core.Log;

public class DeleteActionPFR extends DeleteActionBase {

    public boolean isMainDoc(Doc doc) {
        try {
            return PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
        }
        catch (SQLException ex) {
            Log.error("Ошибка проверки документа на главность", ex);
            // A failed property lookup is logged and the document is treated as not main.
            return false;
        }
    }

    public boolean checkDocType(Doc doc) {
        return !doc.getType().getSystemName().equals("MAILANSWER") && !doc.getType().getSystemName().equals("PROTOCOLANSWER");
    }

    public boolean isDeleteFromSystem(Doc doc) {
        return (doc.getType().getSystemName().equals("TEXTENCLOSURE")) ? true : false;
    }

}
