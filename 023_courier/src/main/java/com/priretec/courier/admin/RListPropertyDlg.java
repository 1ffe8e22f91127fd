/*
 * Edits a recipient list in two tabs: its bean properties and the subset of correspondent groups
 * it is sent to. The constructor stores the list before init builds both tabs from it. On OK,
 * close writes the edits back through the core manager.
 */
package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.RecipientList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubSetPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Диалог свойств списка рассылки
 * 
 */
public class RListPropertyDlg extends OKCancelDlg {

    private static final long serialVersionUID = 1970086356146143868L;

    static final String TITLE = "Свойства списка рассылок ";

    private RecipientList rlist;
    private SubSetPanel<AbonentGroup> addrPanel;
    private BeanPropertyPanel attribPanel;

    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.RListPropertyDlg.helpID";

    public RListPropertyDlg(Window parent, RecipientList _rlist, String helpID,
            HelpBroker HB) throws Exception {
        // The title ends with the list's string form.
        super(parent, TITLE + _rlist, helpID, HB);

        // Assigned before init, because init builds both panels from rlist.
        rlist = _rlist;
        init();
        pack();
        setLocationRelativeTo(parent);

    }

    private void init() throws Exception {

        Container cnt = getContentPane();
        JTabbedPane mainPanel = new JTabbedPane();
        mainPanel.addTab("Общие", createPropertyPanel());
        mainPanel.addTab("Адресаты", createAddrPanel());
        
        

        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);

    }
  
    private JComponent createPropertyPanel() throws Exception {
        attribPanel = new BeanPropertyPanel(rlist);
        return attribPanel;
    }

    private JComponent createAddrPanel() throws Exception {
        
        // The available side offers every abonent group; the chosen side starts with the groups
        // already linked to this list.
        List<AbonentGroup> availList = Session.getCoreManager().getOrgManager().getAbonentGroups();
        List<AbonentGroup> addrList = Session.getCoreManager().getOrgManager().getAbonentGroups(rlist);
        
        addrPanel = new SubSetPanel<AbonentGroup>("Группы корреспондентов", "Адресаты",
                availList, addrList); 
        return addrPanel;
    }

    /**
     * On RET_OK, attributes are copied into the list, the list is saved, and then its groups are
     * stored. Saving comes before the groups are set. If any step throws, the error is shown and
     * the dialog stays open. Other statuses close without saving.
     */
    protected void close(int retStatus) {
        if (retStatus == RET_OK) {
            try {
                // The attributes are written into rlist before the save, so the saved record
                // carries them.
                attribPanel.applyChanges(rlist);

                Session.getCoreManager().save(rlist);
                Session.getCoreManager().getOrgManager().setAbonentGroups(rlist,
                        addrPanel.getSelectedElements());
            } catch (Exception e) {
                MsgBox
                        .showErrorMessage(
                                this,
                                "Ошибка при установке атрибутов списка рассылок",
                                e);
                return;
            }
        }

        // Reached on OK only after every step succeeds, and for every other status directly.
        super.close(retStatus);
    }

}
