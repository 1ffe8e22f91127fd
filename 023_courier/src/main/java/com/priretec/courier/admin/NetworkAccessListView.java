/*
 * List editor for the network accesses of one local organization, built on
 * ExternalBeanListEditView. New beans are bound to that organization. Saving also writes access
 * rights for the bean's abonent groups through AccessManager under the name "NetworkAccess", and
 * deleting clears those rights first. Adding and editing both open NetworkAccessPropertyDlg, told
 * apart by the key string passed to it.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.help.HelpBroker;

/**
 * Управление списком сетевых доступов организации.
 */
public class NetworkAccessListView extends ExternalBeanListEditView<NetworkAccess> {

    private static final long serialVersionUID = -6262610229380099345L;

    /**
     * Assigned only after the super constructor returns, so it is null while that constructor
     * runs.
     */
    private LocalOrg org;

    public NetworkAccessListView(LocalOrg _org, List<NetworkAccess> list, DBMS dbms) throws Exception {
        super(NetworkAccess.class, list, dbms);
        org = _org;
    }

    @Override
    protected NetworkAccess createBean() throws Exception {
        return new NetworkAccess(org);
    }

    @Override
    protected boolean saveBean(NetworkAccess bean) throws Exception {
        // Access rights are written only when the base save succeeds and the bean has a non-null
        // group list; with a null list the stored rights are left alone.
        if (super.saveBean(bean)) {
            List<AbonentGroup> abonentGroups = bean.getAbonentGroups();
            if (abonentGroups != null) {
                AccessManager.setAccess(getDbms(), "NetworkAccess", bean, abonentGroups);
            }
        }
        // Returns true even when the base save returned false.
        return true;
    }

    @Override
    protected boolean deleteBean(NetworkAccess bean) throws Exception {
        // Rights are cleared with an empty group list before the base deletion, so if that
        // deletion throws, the rights are already gone.
        AccessManager.setAccess(getDbms(), "NetworkAccess", bean, Collections.<AbonentGroup> emptyList());
        return super.deleteBean(bean);
    }

    @Override
    protected OKCancelDlg createEditDlg(Window parent, NetworkAccess bean, HelpBroker HB) throws Exception {
        return new NetworkAccessPropertyDlg(parent, bean, "com.priretec.courier.admin.NetworkAccessPropertyDlg.Edit", HB);
    }

    @Override
    protected OKCancelDlg createAddDlg(Window parent, NetworkAccess bean, HelpBroker HB) throws Exception {
        return new NetworkAccessPropertyDlg(parent, bean, "com.priretec.courier.admin.NetworkAccessPropertyDlg.Add", HB);
    }

}
