package com.priretec.dictionary.model;

import com.priretec.beans.BeanInfoPropertyPanel;
import com.priretec.beans.BeanListEditView;
import com.priretec.beans.IBeanCustomizer;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.admin.TableColumnListView;
import com.priretec.ui.IStateable;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Swing panel for editing a Relation in tabs. init builds an attribute tab from the bean
 * properties. A second tab for picking linked columns is added only when editing an existing
 * relation that already has columns and a resolvable table. applyChanges copies the attribute
 * values into the relation, validates the required fields, then replaces the column list with the
 * picked columns or an empty list. init must run before the other methods, which use the panels it
 * creates.
 */
public class RelationCustomizer extends JPanel implements IBeanCustomizer,
		IStateable {
	private static final long serialVersionUID = 1057607916290251984L;

	private String title;

	/**
	 * True while a relation is being created; the column tab is then skipped.
	 */
	private boolean creation;

	private BeanInfoPropertyPanel attribPanel;
	
	private BeanListEditView<TableColumn> columnsView;
	
	private JTabbedPane mainPanel = new JTabbedPane();
	
	public RelationCustomizer() {
		super(new BorderLayout());
	}

	public void init(Object bean, BeanDescriptor beanDesc,
			PropertyDescriptor[] propertyDesc, boolean _creation)
			throws Exception {
		creation = _creation;
		Relation relation = (Relation) bean;
		// Relation.toString returns displayName, and concatenating with "" turns a null name into
		// the text "null" instead of failing.
		title = "" + relation; //$NON-NLS-1$
		attribPanel = new  BeanInfoPropertyPanel(relation, creation);
		mainPanel.addTab(Messages.getString("RelationCustomizer.attributes"), attribPanel); //$NON-NLS-1$
		// Columns are checked before getTable, which may look the table up in DictRegistry and
		// throw EUnknownTableName, aborting init.
		if (!creation && relation.getColumns() != null && relation.getTable() != null) {
			// The view is built from the relation's own columns and the related table's columns,
			// with help from the "AdminHelpSet" set.
			columnsView = new TableColumnListView(relation.getColumns(), relation.getTable().getColumns(), HelpManager.getHelpBroker("AdminHelpSet"));
			mainPanel.addTab(Messages.getString("RelationCustomizer.coupledFields"), new ToolbaredPanel(columnsView)); //$NON-NLS-1$
		}
		add(mainPanel, BorderLayout.CENTER);
	}

	public void applyChanges(Object bean) throws Exception {
		Relation relation = (Relation) bean;
		// Edited values are written into the relation before checkFields runs, so validation sees
		// the new values; if a check fails, the relation already holds them.
		attribPanel.applyChanges(relation);
		checkFields(relation);
		if (columnsView != null) {
			List<TableColumn> list = columnsView.getList();
			// Without the column tab, whether for a new relation or one lacking columns or a
			// table, columns are reset to an empty ColumnList, so they are never null after
			// applying.
			relation.setColumns(new ColumnList(list.iterator()));
		} else {
			relation.setColumns(new ColumnList());
		}
	}
	
	public void rollbackChanges(Object bean) throws Exception {
		
	}

	/**
	 * Empty strings count as missing; the table is checked through getTable, so a tableName the
	 * registry cannot resolve throws EUnknownTableName instead of this message.
	 */
	private void checkFields(Relation relation) throws Exception {
		if (relation.getSystemName() == null
				|| relation.getSystemName().length() == 0) {
			throw new Exception("Необходимо заполнить поле 'Системное имя'!"); //$NON-NLS-1$
		}
		if (relation.getDisplayName() == null
				|| relation.getDisplayName().length() == 0) {
			throw new Exception("Необходимо заполнить поле 'Наименование'!"); //$NON-NLS-1$
		}
		if (relation.getTable() == null) {
			throw new Exception("Необходимо заполнить поле 'Таблица'!"); //$NON-NLS-1$
		}
		return;
	}

	public String getTitle() {
		return title;
	}

	public void setBorderTitle() {

	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Keys derive from part: "rel" gives "rel.ColumnsView" and "rel.Attributes"; the columns view
	 * is skipped when its tab was never created.
	 */
	public void saveState(Properties prop, String part) {
		if (columnsView != null) {
			columnsView.saveState(prop, part + ".ColumnsView"); //$NON-NLS-1$
		}
		attribPanel.saveState(prop, part + ".Attributes"); //$NON-NLS-1$
	}

	public void restoreState(Properties prop, String part) {
		if (columnsView != null) {
			columnsView.restoreState(prop, part + ".ColumnsView"); //$NON-NLS-1$
		}
		attribPanel.restoreState(prop, part + ".Attributes"); //$NON-NLS-1$
	}
}
