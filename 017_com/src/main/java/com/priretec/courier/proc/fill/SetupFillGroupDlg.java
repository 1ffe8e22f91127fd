/*
 * Dialog for switching a fill group's procedures on and off and editing their defaults in a table.
 * On opening it copies the enabled flags into a private ConfigProp so Cancel can put them back. OK
 * closes and keeps the in-memory changes, and Save writes the flags to the state file without
 * closing. saveState and restoreState add the table's own state under a ".FillGroupTable" suffix.
 */
package com.priretec.courier.proc.fill;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKSaveCancelDlg;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.util.ConfigProp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SetupFillGroupDlg extends OKSaveCancelDlg {

    private FillGroup        fgroup;
    private AdvancedTable         table;
    /**
     * The snapshot is taken with an empty part, so its keys start with a dot, for example
     * ".date.a.B".
     */
    private ConfigProp        fgState = new ConfigProp();

    public SetupFillGroupDlg(Frame parent, String title, FillGroup fgroup)
    {
        super(parent, title);
        init(parent, fgroup);
    }

    public SetupFillGroupDlg(Dialog parent, String title, FillGroup fgroup)
    {
        super(parent, title);
        init(parent, fgroup);
    }

    public SetupFillGroupDlg(Window parent, String title, FillGroup fgroup, String helpID, HelpBroker hb)
    {
        super(parent, title, helpID, hb);
        init(parent, fgroup);
    }

    private void init(Component parent, FillGroup fgroup)
    {
        this.fgroup = fgroup;
        // The snapshot is taken before the table exists, so it holds the flags exactly as they
        // were when the dialog opened.
        fgroup.saveState(fgState, "");
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() {
        Container cnt = getContentPane();
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        {
            FillGroupTableModel data = new FillGroupTableModel(fgroup);
            table = new AdvancedTable(data);
            // The model is given its table after the table is constructed around it.
            data.setAdvancedTable(table);
            table.setToolTipText("Заполнение полей документа");
            mainPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        }
        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        table.requestFocus();
    }

    protected void close(int retStatus)
    {
        // 0 - отмена (вернуть исходное состояние), 1 - OK, 2 - сохранить без закрытия
        switch( retStatus )
        {
            case RET_CANCEL:
                // Puts back only the enabled flags. Values edited in the value column were already
                // written through FieldDefaults when they were set and are not part of this
                // snapshot.
                fgroup.restoreState(fgState, "");
                super.close(retStatus);
                break;
            case RET_OK:
                table.completeEditing();
                super.close(retStatus);
                break;
            // The dialog stays open. A later Cancel still rolls the flags back to the snapshot
            // from opening, not to what was saved, but only in memory, because the file keeps the
            // saved flags.
            case RET_SAVE:
                table.completeEditing();
                saveSettings();
                break;
        }
    }

    private void saveSettings() {
        try {
            fgroup.save();
        } catch (Exception ex) {
            MsgBox.showErrorMessage(this, "Ошибка при сохранении настроек", ex);
        }
    }

    public void saveState(Properties prop, String part)
    {
        // table is null until init has run.
        if( table != null )
            table.saveState(prop, part + ".FillGroupTable");
        super.saveState(prop, part);
    }

    public void restoreState(Properties prop, String part)
    {
        // The dialog's own state is applied before the table's state, the reverse of the order
        // used in saveState.
        super.restoreState(prop, part);
        if( table != null )
            table.restoreState(prop, part + ".FillGroupTable");
    }

}
