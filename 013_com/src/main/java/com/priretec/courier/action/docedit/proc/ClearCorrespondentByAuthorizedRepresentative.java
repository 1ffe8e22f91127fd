/*
 * When ImportPens reports work as an authorized representative, this edit step strips the document
 * of recipients. It first clears the default recipient list on the document's type and then stores
 * an empty destination list for the document. In any other mode it does nothing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.exchange.ImportPens;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.priretec.core.Log;

public class ClearCorrespondentByAuthorizedRepresentative extends AbstractEditProc {
  
    public ClearCorrespondentByAuthorizedRepresentative() {
        super("Убирание назначенных корреспондентов, в случае работы как Уполномоченный представитель");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        if (ImportPens.isAuthorizedRepresentative()) {
            /**
             * Очищаем список отсылки писем
             */
            dc.getOwnedDoc().getType().setDefaultRecipientList(null);
            try {
                Session.getCoreManager().getDocDestinationManager().setDestinations(dc.getOwnedDoc(), new ArrayList<>(0));
            }
            catch (SQLException ex) {
                // By this point the type's default list is already cleared. A database failure
                // while storing the empty destinations is only logged and is not rethrown.
                Log.error("Ошибка при установке пустого списка корреспондентов!", ex);
            }
        }
    }  
}
