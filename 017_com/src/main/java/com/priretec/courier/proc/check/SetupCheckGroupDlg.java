/*
 * Dialog for choosing which checks of a CheckGroup are used, shown as a tree table with a checkbox
 * column. On opening it snapshots the group's state into a property set. Save persists through
 * cgroup.save and leaves the dialog open, OK keeps the edits, and any other status restores the
 * snapshot before closing. The tree table's own state is stored under a ".CheckGroupTreeTable"
 * suffix next to the dialog's state.
 */
package com.priretec.courier.proc.check;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKSaveCancelDlg;
import com.priretec.ui.treetable.JTreeTable;
import com.priretec.util.ConfigProp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SetupCheckGroupDlg extends OKSaveCancelDlg
{
    private CheckGroup cgroup;
    private JTreeTable treeTable;
    /**
     * Holds the group's state as it was when the dialog opened, stored with an empty key prefix.
     */
    private ConfigProp cgState= new ConfigProp();

    public SetupCheckGroupDlg(Frame parent, String title, CheckGroup cgroup)
    {
        super( parent, title );
        init( parent, cgroup );
    }
    public SetupCheckGroupDlg(Dialog parent, String title, CheckGroup cgroup)
    {
        super( parent, title );
        init( parent, cgroup );
    }

    private void init(Component parent, CheckGroup cgroup)
    {
        this.cgroup = cgroup;
        // The snapshot is taken before the table is built and any edit is possible, so a restore
        // returns to the opening values.
        cgroup.saveState( cgState, "" );
        init();
        // Packing after the content is added sizes the dialog to fit it.
        pack();
        setLocationRelativeTo(parent);
    }

    private void init()
    {
        Container cnt = getContentPane();

        JPanel mainPanel = new JPanel( new BorderLayout() );
        mainPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        CheckGroupRootNode rootNode = new CheckGroupRootNode(cgroup);
        CheckGroupTreeTableModel treeTableModel= new CheckGroupTreeTableModel( rootNode );

        // Repaints the tree table when a node changes, so a toggled checkbox is redrawn.
        treeTableModel.addTreeModelListener( new CheckGroupTreeModelListener() );
        treeTable= new CheckGroupTreeTable(treeTableModel);
        treeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        mainPanel.add( new JScrollPane(treeTable), BorderLayout.CENTER );

        cnt.add( mainPanel, BorderLayout.CENTER );
        cnt.add( createButtonPanel(), BorderLayout.SOUTH );

        treeTable.requestFocus();
    }

    protected void close(int retStatus)
    {
        // Save returns before super.close, so the dialog stays open. A failure is shown in a
        // message box and the edits remain.
        if( retStatus==RET_SAVE ) // сохранение настроек
        {
            try
            {
                cgroup.save();
            }
            catch( Exception ex )
            {
                MsgBox.showErrorMessage(this, "Ошибка при сохранении настроек", ex);
            }
            return;
        }
        // Status RET_OK keeps the edits. Any other status restores the snapshot taken when the dialog
        // opened.
        if( retStatus==RET_OK )
            cgroup.saveState(); // изменения сохраняться в cgroup (на всякий пожарный)
        else
            cgroup.restoreState(cgState,"");

        // Only OK and the restoring statuses reach the base close.
        super.close(retStatus);
    }

    public void saveState(Properties prop, String part)
    {
        // The null check covers calls made before init has built the table.
        if( treeTable!=null )
            treeTable.saveState( prop, part + ".CheckGroupTreeTable" );
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part)
    {
        // Dialog state is restored first, then the table's layout under its own key suffix.
        super.restoreState(prop, part);
        if( treeTable!=null )
            treeTable.restoreState( prop, part + ".CheckGroupTreeTable" );
    }

//--
    class CheckGroupTreeModelListener implements javax.swing.event.TreeModelListener
    {
        /**
         * Only node changes cause a repaint. Insertions, removals and structure changes are
         * ignored.
         */
        public void treeNodesChanged(javax.swing.event.TreeModelEvent e)
        {
            treeTable.repaint();
        }

        public void treeNodesInserted(javax.swing.event.TreeModelEvent e) {}
        public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) {}
        public void treeStructureChanged(javax.swing.event.TreeModelEvent e) {}
    } // class CheckGroupTreeModelListener ###
}
