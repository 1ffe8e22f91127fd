/*
 * Decides during send preparation whether a document is main: its type's system name is looked up
 * as a statistics document property, and only a property marked as a main file counts. A missing
 * property, or an SQLException (which is logged), gives false.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;

import java.sql.SQLException;

import ru.priretec.core.Log;

public class SendPrepareActionSTAT extends SendPrepareActionBase {
    
    @Override
    public boolean isMainDoc(Doc doc) {
        try {
            StatDocumentProperty property = StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            return property != null && property.isMainFile();
        } catch (SQLException ex) {
            Log.error("Ошибка проверки документа на главность", ex);
        }
        return false;
    }
    
}
