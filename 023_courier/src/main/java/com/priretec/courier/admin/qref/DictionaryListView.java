/*
 * Lists dictionaries and edits them through DictionaryConfigDlg. Additions and removals go into
 * the QuickReferens dictionary map, keyed by system name, before the superclass updates its list.
 * A preview action is added to both the general and the per-row action lists. It opens a
 * DictViewDlg for the selected dictionary, restores and saves that dialog's state under
 * "DictViewDlg", and releases its data when done.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.qref.Dictionary;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.Action;

/**
 * Представление для списка объектов Dictionary.
 */
public class DictionaryListView extends ExternalBeanListEditView<Dictionary> {

	private static final long serialVersionUID = 2947536753826405697L;

	/**
	 * One instance sits in both action lists, so its enabled state is shared between them.
	 */
	private Action testAction = new TestAction();
	
	public DictionaryListView() throws Exception {
		super(Dictionary.class, null);
		
		//Добавить в стандартные действия новое действие - "Просмотр"
		actionList.addAction(testAction);
		//Добавить наше действие в действия для строки
		itemActionList.addAction(testAction);
	}
	
	protected OKCancelDlg createEditDlg(Window parent, Dictionary bean,
			HelpBroker HB) throws Exception {
		return new DictionaryConfigDlg(parent, bean, "com.priretec.courier.admin.qref.DictionaryConfigDlg.Edit", HB);
	}
	
	protected OKCancelDlg createAddDlg(Window parent, Dictionary bean,
			HelpBroker HB) throws Exception {
		return new DictionaryConfigDlg(parent, bean, "com.priretec.courier.admin.qref.DictionaryConfigDlg.Add", HB);
	}

	protected void addBean(Dictionary dict) throws Exception {
		//Добавляем новый справочник в таблицу справочников
		Map<String, Dictionary> dictList = QuickReferens.getDictionaryList();
		// A dictionary with an existing system name replaces that entry in the map.
		dictList.put(dict.getSystemName(), dict);
		//добавляем новую строку в справочник "Справочников"
		super.addBean(dict);
	}
	
	protected boolean deleteBean(Dictionary dict) throws Exception {
		//Удаляем справочник из внутреннего списка
		Map<String, Dictionary> dictList = QuickReferens.getDictionaryList();
		// Removal has no reference check; the superclass result is returned as is.
		dictList.remove(dict.getSystemName());
		//Удаляем строку из списка "Справочников"
		return super.deleteBean(dict);
	}
	
	class TestAction extends IconAction {

		private static final long serialVersionUID = 6835762176645571165L;

		TestAction() {
			super("Просмотр",
				"Просмотр справочника",
				"com/priretec/ui/image/",
				"preview.gif");
			// Created disabled.
			setEnabled(false);
		}

		/**
		 * Выполнить действие.
		 */
		public void actionPerformed(ActionEvent evt) {
			try {
				//Получаем выбранный справочник
				Dictionary dict = getSelectedBean();
				// With no selected dictionary the action does nothing.
				if (dict != null) {
					//создаем диалог просмотра таблицы
					DictViewDlg dlg = DictViewFactory.getDictView(DictionaryListView.this, dict, false);
					// finally releases the dialog's data even when restoring, showing or saving
					// state throws. That exception then reaches the outer catch.
					try {
						dlg.restoreState(state, "DictViewDlg");
						//показ диалога
						dlg.setVisible(true);
						dlg.saveState(state, "DictViewDlg");
					} finally {
						dlg.closeData();
					}
				}
			} catch (Exception ex) {
				// Any failure, including one while creating the view dialog, is shown in an error
				// box instead of propagating.
				MsgBox.showErrorMessage(DictionaryListView.this,
					"Ошибка:",
					ex);
			}
		}
		
	}
}
