/*
 * Scrollable multi-selection table listing the tables returned by the DictRegistry, translating
 * between selected model rows and Table objects. The table list is copied once, at construction,
 * so later registry changes do not appear.
 */
package ru.priretec.backup.utils;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.IStateable;
import com.priretec.ui.table.AdvancedTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class TableListView extends JScrollPane implements IStateable {
    private DictRegistry registry = DictRegistry.getInstance();
    private BeanTableModel listData = new BeanTableModel();
    private AdvancedTable listView = null;

    public TableListView() throws Exception {
        super();
        listView = new AdvancedTable(listData);
        ListSelectionModel smodel = listView.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        listData.setData(new ArrayList(registry.getTableList()));
        setViewportView(listView);
    }
    void addListSelectionListener(ListSelectionListener l) {
        listView.getSelectionModel().addListSelectionListener(l);
    }

    public void setTablesSelected(List tables){
        if(tables != null){
            List data = listData.getData();
            List selected = new ArrayList();
            // Matches with List.contains, so by equals, and collects model row indices: if the
            // given list holds the tables at rows 0 and 3, rows {0, 3} are selected, and tables
            // missing from the model are ignored.
            for(int i=0;i<data.size();i++){
                Table table = (Table)data.get(i);
                if(tables.contains(table)) selected.add(new Integer(i));
            }
            int[] selectedRows = new int[selected.size()];
            for(int i=0;i<selected.size();i++) selectedRows[i] = ((Integer)selected.get(i)).intValue();
            listView.setSelectedModelRows(selectedRows);
        }
    }
    public List getSelectedTables() throws Exception{
        int[] selectedRows = listView.getSelectedModelRows();
        List retList = new ArrayList();
        // Maps each selected model row back to its Table, in the order of the returned row array.
        for(int i=0;i<selectedRows.length;i++) retList.add(listData.getData().get(selectedRows[i]));
        return retList;
    }
    public void saveState(Properties prop, String part) {
        // The suffix keeps this table's saved keys apart from other keys stored under the same
        // part prefix.
        listView.saveState(prop, part + ".TableListView");
    }
    public void restoreState(Properties prop, String part) {
        listView.restoreState(prop, part + ".TableListView");
    }
    public void setEnabled(boolean b) {
        // Disables the inner table as well, because disabling the scroll pane alone leaves its
        // child table usable.
        super.setEnabled(b);
        listView.setEnabled(b);
    }
}
