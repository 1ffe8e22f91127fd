/*
 * Edits one RuleTitle in a two-tab dialog: its attributes and the list of per-document-type rules
 * built on it. A title with DBID 0 is new, starts with an empty name and gets only the attributes
 * tab. A stored title opens on the rules tab. On OK, close applies the form, then rejects an empty
 * name, a name over 50 characters, or a name already taken by another stored title when the title
 * is new. Each rejection rolls the form back and keeps the dialog open. Otherwise, close updates
 * hotkey registration against the key captured in init and saves through the core manager.
 */
package com.priretec.courier.admin.rule;

import com.priretec.beans.AppBeansState;
import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

class RuleTitlePropertyDlg extends OKCancelDlg {
	private static final long serialVersionUID = 4654748476224462375L;

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.rule.RuleTitlePropertyDlg.helpID";

	static final String TITLE = "Свойства операции ";

	private RuleTitle rule;
	private RuleListView<RuleByType> ruleDocListView;
	private ToolbaredPanel tablePanel;
	protected BeanPropertyPanel attribPanel;

	private KeyStroke oldKeyStroke = null;

	public RuleTitlePropertyDlg(Window parent, RuleTitle _rule, String helpID, HelpBroker HB) throws Exception {
		super(parent, TITLE + _rule.getName(), helpID, HB);
		rule = _rule;

		init();
		pack();
		setLocationRelativeTo(parent);
	}

	protected void init() throws Exception {
		// DBID 0 marks an unsaved title. Clearing its name means OK fails the empty-name check
		// until a name is typed.
		if (rule.getDBID() == 0) {
			rule.setName("");
		}

		// save hot key for remove it from registered if it so chadge
		oldKeyStroke = KeyStroke.getKeyStroke(rule.getHotkey());

		Container cnt = getContentPane();
		cnt.add(createMainPanel(), BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected JComponent createMainPanel() throws Exception {
		JTabbedPane tabPanel = new JTabbedPane();
		tabPanel.addTab("Реквизиты", createAttributesPanel());
		tabPanel.addTab("Операции с документами", createTableRuleDocPanel());

		boolean existsRule = (rule != null) && (rule.getDBID() != 0);
		// Index 1 is the rules tab. It stays disabled for a new title, which has no stored
		// identity yet for rules to refer to.
		tabPanel.setEnabledAt(1, existsRule);
		if (existsRule) {
			tabPanel.getModel().setSelectedIndex(1);
		}
		return tabPanel;
	}

	/**
	 * Gives the rules list access to the title being edited through getRule, which reads the
	 * enclosing dialog's field.
	 */
	private class RuleDocList extends RuleListView<RuleByType> {
		private static final long serialVersionUID = -1154023839437485390L;

		public RuleDocList(DBMS dbms) throws Exception {
			super(RuleByType.class, dbms);
		}
		
		public RuleTitle getRule() {
			return RuleTitlePropertyDlg.this.rule;
		}
	}
	
	private JComponent createTableRuleDocPanel() throws Exception {
		DBMS dbms = Session.getCoreManager().getDBMS();
		ruleDocListView = new RuleDocList(dbms);
		// The rules tab shows whatever RuleByType.getList returns for this title when the dialog
		// opens.
		ruleDocListView.setList(RuleByType.getList(rule));
		tablePanel = new ToolbaredPanel(ruleDocListView);
		stateableHolder.registryStateable(tablePanel, "PanelRuleDoc");
		return tablePanel;
	}

	protected JComponent createAttributesPanel() throws Exception {
		attribPanel = new BeanPropertyPanel(rule);
		stateableHolder.registryStateable(attribPanel, "Attributes");
		return attribPanel;
	}

	protected void close(int retStatus) {
		if (retStatus == RET_OK) {
			try {
				attribPanel.applyChanges(rule);

				if (rule.getName().length() == 0) {
					JOptionPane.showMessageDialog(this,
							"Название операции не может быть пустым!",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					attribPanel.rollbackChanges(rule);
					return;
				}

				// The limit is inclusive: a 50-character name passes and a 51-character one is
				// rejected.
				if (rule.getName().length() > 50) {
					JOptionPane.showMessageDialog(this,
							"Название операции не может быть более 50 символов!",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					attribPanel.rollbackChanges(rule);
					return;
				}

				// The duplicate-name lookup runs only for new titles. An existing title keeps its
				// name checks to emptiness and length.
				if ((rule.getDBID() == 0) && (checkName(rule.getName()))) {
					JOptionPane.showMessageDialog(
							this,
							"Уже существует операция с таким названием.\n"
									+ "Необходимо изменить название операции",
							"Ошибка", JOptionPane.ERROR_MESSAGE);
					attribPanel.rollbackChanges(rule);
					return;
				}

				// Clearing or changing the hotkey unregisters the old one. A new or changed key is registered,
				// and an unchanged key is left alone. This happens before the save, so a failed
				// save does not undo it.
				KeyStroke keyStroke = KeyStroke.getKeyStroke(rule.getHotkey());
				// Example: old Ctrl+A and new Ctrl+B unregister A and register B. If the new key
				// is also Ctrl+A, neither call happens.
				if ((oldKeyStroke != null) && ! oldKeyStroke.equals(keyStroke)) {
					AppBeansState.getState().unregisterHotKey(oldKeyStroke);
				}
				if ((keyStroke != null) && ((oldKeyStroke == null) || ! oldKeyStroke.equals(keyStroke))){
					AppBeansState.getState().registerHotKey(keyStroke);
				}

				Session.getCoreManager().save(rule);
			} catch (Exception e) {
				MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов операции", e);
				return;
			}
		}
		super.close(retStatus);
	}
	
	/**
	 * Returns true when a listed title has exactly this name, compared case-sensitively, and a
	 * nonzero DBID. "Approve" does not match "approve".
	 */
	protected boolean checkName(String name) {
		List<RuleTitle> list;
		int ruleID = 0;

		try {
			list = Session.getCommonManager().getRuleManager().getRuleTitleList();
		} catch (EDBException e) {
			// If loading fails, the error is shown and the list is treated as empty, so the name
			// counts as free and close goes on to save.
			MsgBox.showErrorMessage("Ошибка загрузки списка типов обработчиков операций.", e);
			list = new ArrayList<RuleTitle>();
		}

		for (RuleTitle ruleTitle: list) {
			if (ruleTitle.getName().equals(name)) {
				ruleID = ruleTitle.getDBID();
				break;
			}
		}

		return ruleID != 0;
	}
}
