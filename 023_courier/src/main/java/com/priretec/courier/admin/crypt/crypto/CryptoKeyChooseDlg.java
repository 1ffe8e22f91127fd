/*
 * Dialog for picking a CryptoKey. AbstractKeyChooseDlg drives the list and fetches rows through
 * loadKeyListByFilter from the session's crypto manager. The constructor then appends the three
 * certificate columns from ColumnsFactory.
 */
package com.priretec.courier.admin.crypt.crypto;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.crypt.AbstractKeyChooseDlg;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.util.EDBException;

import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;

public class CryptoKeyChooseDlg extends AbstractKeyChooseDlg<CryptoKey>
{
    private static final long serialVersionUID = 3368597426758014484L;

    public CryptoKeyChooseDlg(Window parent, String helpID, HelpBroker HB)
    {
        super(parent, "Выбор ключа шифрования", CryptoKey.class, helpID, HB);
        addExternalColumns();
    }

    @Override
    protected List<CryptoKey> loadKeyListByFilter(String filter) throws EDBException
    {
        // The filter is passed through unchanged; any escaping or wildcard wrapping must already
        // be applied by the caller, as CryptoKeyListView.applyFilter does.
        return Session.getCoreManager().getCryptoManager().getFilteredCryptoKeyList(filter);
    }

    private void addExternalColumns()
    {
        BeanTableModel<CryptoKey> model = getListData();
        List<IColumnInfo<CryptoKey>> ci = model.getColumnsInfo();
        ColumnsFactory cf = new ColumnsFactory();
        ci.addAll(cf.createColumnsForCryptoKey());
        // The column list was mutated directly, so the structure event is needed for the table to
        // rebuild its columns.
        model.fireTableStructureChanged();
    }
}
