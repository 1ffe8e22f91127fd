/*
 * Dialog that lists the session's sign levels in a two-column table built from the caller's list
 * and returns that same list from getSelectedValues. Unlike the key dialogs it has no select-all
 * or select-first buttons; the table sits in the centre above the OK/Cancel panel.
 */
package ru.priretec.courier.doc.generator.view;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumnModel;
import com.priretec.ui.table.SubVectorTableModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SignLevelListViewDlg extends OKCancelDlg
{
    private static final long serialVersionUID = -5654694420568433072L;
    
    private static String[]              colNames   = new String[] { "Тип подписи", "Выбрать" };
    private static String[]              colTips    = new String[] { "Тип подписи", "Выбрать" };
    
    private AdvancedTable<SignLevel> levelTable;
    
    private List<SignLevel>          selectedList;
    
    public SignLevelListViewDlg(Window parent, String title, List<SignLevel> selectedList) throws Exception
    {
        super(parent, title);
        
        // Stored before init, since createSignLevelListView passes it to the table model.
        this.selectedList = selectedList;
        
        init();
        
        pack();
        
        setLocationRelativeTo(parent);
    }
    
    private void init() throws Exception
    {
        Container cnt = getContentPane();
        
        cnt.add(createSignLevelListView(), BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }
    
    private JComponent createSignLevelListView() throws Exception
    {
        // An exception from the session lookup propagates out of the constructor, so the dialog is
        // never shown.
        List<SignLevel> signLevelList = Session.getCoreManager().getSignManager().getSignLevelList();
        SubVectorTableModel svtm = new SubVectorTableModel(colNames, colTips, signLevelList, selectedList);
        
        levelTable = new AdvancedTable(svtm);
        
        ListSelectionModel smodel = levelTable.getSelectionModel();
        
        levelTable.setColumnModel(new AdvancedTableColumnModel(svtm.getColumnsInfo()));
        // Only one row can be highlighted at a time.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        return new JScrollPane(levelTable);
    }
    
    /**
     * Returns the constructor's list object itself, not a copy.
     */
    public List<SignLevel> getSelectedValues()
    {
        return selectedList;
    }
}
