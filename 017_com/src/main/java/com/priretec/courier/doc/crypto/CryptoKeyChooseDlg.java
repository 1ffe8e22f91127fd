package com.priretec.courier.doc.crypto;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Диалог для отображения списка доступных ключей шифрования
 *
 */
public class CryptoKeyChooseDlg extends OKCancelDlg implements FilteredList {
	/**
	 * Модель таблицы
	 * @uml.property  name="listData"
	 * @uml.associationEnd  aggregation="composite"
	 */
	private BeanTableModel listData;
	/**
	 * Список в окне выбора ключей
	 * @uml.property  name="listView"
	 * @uml.associationEnd  aggregation="composite"
	 */
	private BeanTable listView;
	/**
	 * Панель для ввода условия фильтрации
	 * @uml.property  name="filterPanel"
	 * @uml.associationEnd  aggregation="composite"
	 */
	private FilterConditionInputPanel filterPanel;
	
	/**
	 * Конструктор класса
	 * @param owner владелец окна
	 */
	public CryptoKeyChooseDlg(Dialog owner) {
		super(owner, "Выбор ключа шифрования");
         init(owner);
	}

	/**
	 * Конструктор класса
	 * @param owner владелец окна
	 */
	public CryptoKeyChooseDlg(Frame owner) {
		super(owner, "Выбор ключа шифрования");
		init(owner);
	}

/**
 * If building the list panel fails, the error is shown and the button panel is still added, so the
 * dialog can be closed; listData and listView then stay null.
 */
private void init(Window owner) {
try {
		getContentPane().add(createMainPanel(), BorderLayout.CENTER);
	} catch(Exception e) {
		MsgBox.showErrorMessage(owner, "Ошибка отображения списка ключей", e); //$NON-NLS-1$
	}
	getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

	pack();
	setLocationRelativeTo(owner);
}

	/**
	 * 
	 * Формирует панель, отображающую список доступных ключей шифрования,
	 * экземпляр {@link #listView}
	 * 
	 * @return панель, отображающую список
	 * @throws Exception
	 */
	private JPanel createMainPanel() throws Exception {
		JPanel panel = new JPanel(new BorderLayout());
		listData = new BeanTableModel(CryptoKey.class);
		listView = new BeanTable(listData);
		listView.addMouseListener(new TableMouseListener());
		ListSelectionModel smodel = listView.getSelectionModel();
		// Single selection keeps getCryptoKey to at most one row.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		panel.add(getFilterPanel(), BorderLayout.NORTH);
		panel.add(new JScrollPane(listView), BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * listView is null when the list panel could not be built. Filter panel state is stored under
	 * the key part plus ".FilterPanel".
	 */
	public void saveState(Properties prop, String part) {
		if(listView != null)
			listView.saveState(prop, part);
		getFilterPanel().saveState(prop, part + ".FilterPanel"); //$NON-NLS-1$
		super.saveState(prop, part);
	}

	/**
	 * The base dialog state is restored first, then the table and filter panel, using the same
	 * keys as saveState.
	 */
	public void restoreState(Properties prop, String part) {
		super.restoreState(prop, part);
		if(listView != null)
			listView.restoreState(prop, part);
		getFilterPanel().restoreState(prop, part + ".FilterPanel"); //$NON-NLS-1$
	}

	public boolean isFilterAble() {
		return true;
	}

	/**
	 * Created lazily, so createMainPanel and FilterAction share one panel instance.
	 */
	public FilterConditionInputPanel getFilterPanel() {
		if(filterPanel == null)
			filterPanel = new FilterConditionInputPanel(new FilterAction(this));
		return filterPanel;
	}

	/**
	 * The filter text is wrapped in percent signs, so "abc" becomes "%abc%" and matches keys
	 * containing it anywhere. On a load error the message is shown and the table keeps its
	 * previous rows.
	 */
	public void applyFilter() {
		String filerValue = filterPanel.getFilterCondition();
        try {
			listData.setData(CryptoKey.getFilteredCryptoKeyList("%" + filerValue + "%")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch(Exception e) {
			MsgBox.showErrorMessage(this, "Ошибка при попытке отображения списка: ", e); //$NON-NLS-1$
		}
	}

	/**
	 * Возвращает выбранный ключ шифрования
	 */
	public CryptoKey getCryptoKey() {
		return (CryptoKey)listData.getBean(listView.getSelectedModelRow());
	}
	
	/**
	 * A double click closes with status RET_OK, the same status CustomCryptoKeyEditor treats as a
	 * confirmed choice.
	 */
	class TableMouseListener extends MousePopupAdapter {
		public void mouseDoubleClicked(MouseEvent evt) {
			close(RET_OK);
		}
	}

}
