/*
 * Resolves an organisation id or system name to either a local or an external org. It delegates to
 * two providers that are injected through the setters. Both must be set before a lookup, since
 * calls go straight to the fields. An id lookup first checks the factory's preloaded LocalOrg
 * objects, then external orgs, then local orgs.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;

public class OrgProvider extends Provider {
    private LocalOrgProvider localOrgProvider;
    private ExternalOrgProvider externalOrgProvider;

    public LocalOrgProvider getLocalOrgProvider() {
        return localOrgProvider;
    }

    public void setLocalOrgProvider(LocalOrgProvider localOrgProvider) {
        this.localOrgProvider = localOrgProvider;
    }

    public ExternalOrgProvider getExternalOrgProvider() {
        return externalOrgProvider;
    }

    public void setExternalOrgProvider(ExternalOrgProvider externalOrgProvider) {
        this.externalOrgProvider = externalOrgProvider;
    }

    /**
     * Only EDBObjectNotFound from the external lookup leads on to the local lookup. Any other
     * SQLException propagates. If the id is in neither table, the result is whatever getLocalOrg
     * does for a missing id.
     */
    public Org getOrg(DBMS dbms, int id) throws SQLException {
        // только LocalOrg может быть кэширована в данном экземпляре ядра
        Org org = (Org) getFactory().findPreloaded(dbms, LocalOrg.class, id);
        if (org != null) {
            return org;
        }
        try {
            return externalOrgProvider.getExternalOrg(dbms, id);
        } catch (EDBObjectNotFound ex) {
            // проверем, должно быть LocalOrg
        }
        return localOrgProvider.getLocalOrg(dbms, id);
    }

    /**
     * Unlike getOrg, this checks no preloaded LocalOrg first. It goes straight to external orgs
     * and falls back to local ones on EDBObjectNotFound.
     */
    public Org getOrgBySystemName(DBMS dbms, String sysname) throws SQLException {

        try {
            return externalOrgProvider.getExternalOrgBySystemName(dbms, sysname);
        } catch (EDBObjectNotFound ex) {
            // проверяем, должно быть LocalOrg
        }
        return localOrgProvider.getLocalOrgBySystemName(dbms, sysname);
    }
}
