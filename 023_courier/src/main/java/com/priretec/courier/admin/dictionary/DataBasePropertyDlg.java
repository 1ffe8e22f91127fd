package com.priretec.courier.admin.dictionary;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DictionaryChangeEvent;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.DataBase;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;

//  Диалоговое окно свойств базы данных.



public class DataBasePropertyDlg extends OKCancelDlg {
	
	private static final long serialVersionUID = 3036611266435733121L;

	// базовая часть заголовка диалогового окна свойств базы данных

    static final String TITLE = Messages.getString("DataBasePropertyDlg.dbProperties");
    // данная база данных
    private DataBase db;
    // панель свойств базы данных
    private BeanPropertyPanel attribPanel;

    /**
     * Конструирует диалог редактирования базы данных
     * @param parent родительское окно
     * @param _db DataBase
     * @param helpID идентификатор помощи
     * @param HB помощь
     * @throws Exception &nbsp;
     */
    public DataBasePropertyDlg(Window parent, DataBase _db, String helpID, HelpBroker HB)
            throws Exception {
        // The title appends the database's string form.
        super(parent, TITLE + _db, helpID, HB);
        this.db = _db;
        init();
        pack();
        setLocationRelativeTo(parent);
    }
    
    /**
     * Идентификатор помощи.
     */
    public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.dictionary.DataBasePropertyDlg.helpID";

    private void init() throws Exception {
        Container cnt = this.getContentPane();
        attribPanel = new BeanPropertyPanel(db);
        stateableHolder.registryStateable(attribPanel, "Attributes");
        cnt.add(attribPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    protected void close(int retStatus) {
        // Only RET_OK applies changes; there is no validation step before saving.
        if (retStatus == RET_OK) {
            try {
                attribPanel.applyChanges(db);
                DictionaryChangeEvent event = new DictionaryChangeEvent(db);
                // The structure-changed notice is sent only after the changes have been applied
                // without error.
                StateFlags.getInstance().dataStructureChanged(event);
            } catch (Throwable e) {
                MsgBox.showErrorMessage(this, Messages.getString("DataBasePropertyDlg.errorOnSave"), e);
                return;
            }
        }
        super.close(retStatus);
    }

}
