package ru.priretec.courier.doc.generator.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CipherKeyListViewDlg extends KeyListViewDlg
{
    private static final long serialVersionUID = 3306274786203990541L;

    private static String[] colNames = new String[] { "Ключ шифрования", "Выбрать" };
    private static String[] colTips = new String[] { "Ключ шифрования", "Выбрать" };
    
    public CipherKeyListViewDlg(Window parent, String title, List<CryptoKey> selectedList) throws Exception
    {
        super(parent, title, selectedList);
    }
    
    /**
     * Runs from the base constructor through init(), so only static fields and the selectedList
     * already set by the base class are usable here. It must assign keyTable because the base
     * select actions operate on it.
     */
    protected JComponent createKeyListView() throws Exception
    {
        List<CryptoKey> cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList();
        // Lists every key from the session's crypto manager and ticks those in selectedList.
        // Column 1 ("Выбрать") is the checkbox column the base actions write to.
        SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips, cryptoKeyList, selectedList);
        
        keyTable = new AdvancedTable(svtm);
        
        ListSelectionModel smodel = keyTable.getSelectionModel();
        
        // This only limits row highlighting. Several keys can still be ticked in column 1.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        keyTable.setColumnModel(new AdvancedTableColumnModel(svtm.getColumnsInfo()));
        
        return new JScrollPane(keyTable);
    }

}
