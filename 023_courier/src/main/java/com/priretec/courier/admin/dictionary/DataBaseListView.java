package com.priretec.courier.admin.dictionary;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DictionaryChangeEvent;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.DataBase;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

//      Список баз данных из регистра справочников.
 


public class DataBaseListView extends ExternalBeanListEditView<DataBase> {

	private static final long serialVersionUID = -2839856609881848972L;
	/**
	 * The registry is taken once at construction; every add and remove below goes through it.
	 */
	private DictRegistry registry = DictRegistry.getInstance();

    /**
     * Конструирует компонент с начальной инициализацией
     * @throws Exception &nbsp;
     */
    public DataBaseListView() throws Exception {
        // No DBMS is passed; the list is filled from the registry instead.
        super(DataBase.class, null);
        setList(registry.getDataBases());
    }

    /**
     * Создает диалог свойств базы данных
     * @param parent Window
     * @param bean DataBase
     * @param HB HelpBroker
     * @return OKCancelDlg
     * @throws Exception &nbsp;
     */
    @Override
    protected OKCancelDlg createEditDlg(Window parent, DataBase bean,
            HelpBroker HB) throws Exception {
        return new DataBasePropertyDlg(parent, bean,
                "com.priretec.courier.admin.dictionary.DataBasePropertyDlg.Edit", HB);
    }

    /**
     * Создает диалог добавления базы данных 
     * @param parent Window
     * @param bean DataBase
     * @param HB HelpBroker
     * @return OKCancelDlg
     * @throws Exception &nbsp;
     */
    @Override
    protected OKCancelDlg createAddDlg(Window parent, DataBase bean,
            HelpBroker HB) throws Exception {
        return new DataBasePropertyDlg(parent, bean,
                "com.priretec.courier.admin.dictionary.DataBasePropertyDlg.Add", HB);
    }

    /**
     * Добавляет базу данных в регистр 
     * @param bean DataBase
     * @throws Exception &nbsp;
     */
    @Override
    protected void addBean(DataBase bean) throws Exception {
    	// The registry is updated before the list, so if the registry call throws, the list is
    	// left unchanged.
    	registry.addDataBase(bean);
    	super.addBean(bean);
    }

    /**
     * Удаляет базу данных из списка 
     * @param db DataBase
     * @throws Exception &nbsp;
     */
    @Override
    protected boolean deleteBean(DataBase db) throws Exception {
        // A database that still has tables is never removed; the user is told, and false is
        // returned.
        if (db.hasTables()) {
            JOptionPane.showMessageDialog(this,
                    Messages.getString("Dictionary.referencesExists"),
                    Messages.getString("Dictionary.error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // Order is registry, then list, then the structure-changed notice, which is sent
            // whatever super.deleteBean returns.
            registry.removeDataBase(db);
            boolean result = super.deleteBean(db);
            DictionaryChangeEvent event = new DictionaryChangeEvent(db);
            StateFlags.getInstance().dataStructureChanged(event);
            return result;
        }
    }
}
