/*
 * Replaces the document's destinations with the single external organisation whose system name is
 * in SYSTEMNAME_U. The destinations are cleared first. If the lookup fails or finds nothing,
 * invoke returns and the document keeps the empty list rather than its old destinations.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class SetCorrespondent extends AbstractEditProc{

    public SetCorrespondent() {
        super("Установка корреспондента");
    }

    /**
     * Установка корреспондента по системному имени страхователя (SYSTEMNAME_U)
     */
    @Override
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        Doc doc = dc.getOwnedDoc();
        try {
            // Clearing first means a stale correspondent never survives, even when no new one can
            // be set.
            Session.getCoreManager().getDocDestinationManager().setDestinations(doc, new ArrayList<DocDestination>(0));
        } catch (SQLException ex) {
            Log.error("Ошибка при установке корреспондентов! (1)", ex);
        }
        // Each of the three steps logs its own SQLException and continues; the final
        // setDestinations runs only when the lookup found an organisation.
        ExternalOrg extOrg = null;
        try {
            // A failed lookup leaves extOrg null, which leads to the early return below.
            extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(dc.getField("SYSTEMNAME_U").getValue());
        } catch (SQLException ex) {
            Log.error("Ошибка при установке корреспондентов! (2)", ex);
        }
        if (extOrg == null) {
            return;
        }
        List<DocDestination> destination = new ArrayList<DocDestination>(1);
        // The new list holds just this one organisation and replaces the empty list set above.
        destination.add(new DocDestination(extOrg));
        try {
            Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destination);
        } catch (SQLException ex) {
            Log.error("Ошибка при установке корреспондентов! (3)", ex);
        }

    }
}
