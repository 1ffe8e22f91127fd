/*
 * Key choice dialog for signing keys: it builds the base dialog's table from the session's sign
 * key list together with the caller's selected list.
 */
package ru.priretec.courier.doc.generator.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SignKeyListViewDlg extends KeyListViewDlg
{
    private static final long serialVersionUID = -8258024480923999910L;

    private static String[] colNames = new String[] { "Ключ подписи", "Выбрать" };
    private static String[] colTips = new String[] { "Ключ подписи", "Выбрать" };
    
    public SignKeyListViewDlg(Window parent, String title, List<SignKey> selectedList) throws Exception
    {
        super(parent, title, selectedList);
    }
    
    /**
     * Runs from the base constructor. selectedList is already set there, and only static fields of
     * this class are initialized yet. keyTable must be assigned for the base actions.
     */
    protected JComponent createKeyListView() throws Exception
    {
        List<SignKey> signKeyList = Session.getCoreManager().getSignManager().getSignKeyList();
        // The two columns are the key and the select column that the base actions address as index
        // 1.
        SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips, signKeyList, selectedList);
        
        keyTable = new AdvancedTable(svtm);
        
        ListSelectionModel smodel = keyTable.getSelectionModel();
        
        // Row selection is single; the base actions set flags through setValueAt and are not
        // limited by it.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // The column model is built from the table model's column info, replacing the table's
        // default one.
        keyTable.setColumnModel(new AdvancedTableColumnModel(svtm.getColumnsInfo()));
        
        return new JScrollPane(keyTable);
    }

}
