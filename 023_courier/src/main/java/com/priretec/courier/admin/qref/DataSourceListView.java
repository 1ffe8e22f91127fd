/*
 * Lists every DataSource registered in QuickReferens and edits them through DataSourceConfigDlg.
 * The constructor loads the map's values into the superclass list. addBean and deleteBean change
 * the QuickReferens map, keyed by system name, before calling the superclass, so the map and the
 * list change together. A source cannot be deleted while any dictionary refers to it.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DictTableChangeEvent;
import com.priretec.qref.DataSource;
import com.priretec.qref.Dictionary;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.OKCancelDlg;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;

/**Представление для списка объектов DataSource*/
public class DataSourceListView extends ExternalBeanListEditView<DataSource>{

	private static final long serialVersionUID = -8936699454132672763L;
	
	public DataSourceListView() throws Exception {
		super(DataSource.class, null);
		//создание и установка списка объектов
		List<DataSource> rows = new ArrayList<DataSource>();
		// Rows follow the map's own iteration order; nothing here sorts them.
		Map<String, DataSource> dsList = QuickReferens.getDataSourceList();
		for (DataSource dataSource : dsList.values()) {
			rows.add(dataSource);
		}
		setList(rows);
	}

	protected OKCancelDlg createEditDlg(Window parent, DataSource bean, HelpBroker HB) throws Exception {
		// The add and edit dialogs differ only in their help ID.
		return new DataSourceConfigDlg(parent, bean,
				"com.priretec.courier.admin.qref.DataSourceConfigDlg.Edit", HB);
	}

	protected OKCancelDlg createAddDlg(Window parent, DataSource bean, HelpBroker HB) throws Exception {
		return new DataSourceConfigDlg(parent, bean,
				"com.priretec.courier.admin.qref.DataSourceConfigDlg.Add", HB);
	}

	protected void addBean(DataSource ds) throws Exception {
		Map<String, DataSource> dsList = QuickReferens.getDataSourceList(); 
		// A source with the same system name as an existing entry replaces it in the map.
		dsList.put(ds.getSystemName(), ds);
		super.addBean(ds);
	}

	protected boolean deleteBean(DataSource ds) throws Exception {
		//Проверяем - нет ли словарей, ссылающихся на этот объект DataSource
		Map<String, Dictionary> dictList = QuickReferens.getDictionaryList();
		// The first dictionary whose data source equals ds stops the deletion, and it returns
		// false before the map or the list is touched.
		for (Dictionary dictionary : dictList.values()) {
			if (dictionary.getDataSource().equals(ds)) {
				JOptionPane.showMessageDialog(this,
						"На источник ссылаются справочники.\n" +
						"Удаление источника невозможно.",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		Map<String, DataSource> dsList = QuickReferens.getDataSourceList();
		dsList.remove(ds.getSystemName()); 
		boolean result = super.deleteBean(ds);

		//устанавливаем признак изменения
		DictTableChangeEvent event = new DictTableChangeEvent(ds);
		StateFlags.getInstance().dataStructureChanged(event);

		return result;
	}
}
