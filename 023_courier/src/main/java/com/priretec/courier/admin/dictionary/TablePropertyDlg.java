/*
 * Editor dialog for a dictionary table's properties, built on OKCancelDlg. init fills a tabbed
 * pane with an attributes panel in every case, and adds column, sort-order and upgrade tabs only
 * when the table's database is set and the table exists. On OK, close() writes the attributes into
 * the table and validates them. It then copies the columns, default order and upgrade settings
 * back, adds a newly created table to its database, and signals a DictionaryChangeEvent through
 * StateFlags. Any other return status closes without touching the table.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.beans.BeanListEditView;
import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.event.DataStructureChangeEvent;
import com.priretec.courier.admin.event.DictionaryChangeEvent;
import com.priretec.dictionary.Messages;
import com.priretec.dictionary.admin.TableColumnListView;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.EUnknownTableName;
import com.priretec.dictionary.model.OrderByColumn;
import com.priretec.dictionary.model.SortingOrder;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class TablePropertyDlg extends OKCancelDlg
{
    private static final long serialVersionUID = 939160276580181399L;

    /**
     * True when the dialog defines a new table. It is passed to the attribute panel, and on OK it
     * enables the duplicate-name check and adds the table to its database.
     */
    private boolean creation;

    private Table table;
    private BeanPropertyPanel attribPanel;
    /**
     * These views, and the upgrade panel, stay null unless their tabs are built, so close() tests
     * each for null before reading it.
     */
    private BeanListEditView<TableColumn> columnsView;
    private BeanListEditView<OrderByColumn> orderView;
    private JTabbedPane mainPanel;
    private DictionaryUpgradePanel dictionaryUpgradePanel;

    public final static String DEFAULT_HELP_ID =
        TablePropertyDlg.class.getName() + ".helpID";

    public TablePropertyDlg(Window parent, Table table, String helpID, HelpBroker HB) throws Exception
    {
        // Delegates with creation false, so the dialog edits an existing table.
        this(parent, table, false, helpID, HB);
    }

    public TablePropertyDlg(Window parent, Table table, boolean creation, String helpID, HelpBroker HB)
        throws Exception
    {
        super(parent, new StringBuffer(Messages.getString("Dictionary.title")).append(table)
                                                                               .toString(), helpID, HB);
        this.table = table;
        this.creation = creation;
        init();
        // Components are built in init before pack(), so the window is sized to fit them.
        pack();
        setLocationRelativeTo(parent);
    }

    protected void init() throws Exception
    {
        // Null names become blank ones, so the attribute panel and the length checks in
        // checkTableAttributes start from non-null strings.
        if (table.getSystemName() == null)
            table.setSystemName("");

        if (table.getTableName() == null)
            table.setTableName("");

        Container cnt = getContentPane();
        mainPanel = new JTabbedPane();
        configureMainPanel(mainPanel);
        cnt.add(mainPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private void configureMainPanel(JTabbedPane tabPanel) throws Exception
    {
        tabPanel.addTab(Messages.getString("TablePropertyDlg.attributes"),
            createAttributesPanel());

        // Without a database, only the attributes tab appears. With a database but no existing
        // table, an error box is shown during construction and only that tab appears.
        if (table.getDataBase() != null)
        {
            if (table.isTableExist())
            {
                tabPanel.addTab(Messages.getString("TablePropertyDlg.fields"),
                    createColumnsPanel());
                tabPanel.addTab(Messages.getString("TablePropertyDlg.sorting"),
                    createOrderPanel());
                dictionaryUpgradePanel = new DictionaryUpgradePanel(this, table);
                tabPanel.addTab(Messages.getString("TablePropertyDlg.upgrade"), 
                    dictionaryUpgradePanel);
            }
            else
            {
                showErrorMessage(Messages.getString(
                    "TableListView.dictionaryTableNotExist"), Messages.getString(
                    "Dictionary.error"));
            }
        }
    }

    private JComponent createAttributesPanel() throws Exception
    {
        attribPanel = new BeanPropertyPanel(table, creation);

        this.stateableHolder.registryStateable(
            attribPanel, "Attributes");

        return attribPanel;
    }

    private JComponent createColumnsPanel() throws Exception
    {
        columnsView = (BeanListEditView) new TableColumnListView(table.getColumns(),
                table.getImportCandidates(), HelpManager.getHelpBroker(
                    AdminSystemProperties.AdminHelpSet.name()));

        this.stateableHolder.registryStateable(
            columnsView, "ColumnsView");
        
        return new ToolbaredPanel(columnsView);
    }

    private JComponent createOrderPanel() throws Exception
    {
        SortingOrder order = table.getDefaultOrder();
        // A table without a default order gives the view a null list.
        orderView = new OrderListView(table, 
            ((order != null) ? order.getOrderList() : null));

        this.stateableHolder.registryStateable(orderView, "OrderView");
        
        return new ToolbaredPanel(orderView);
    }

    /**
     * Only RET_OK applies changes. If validation or applying fails, the dialog stays open so
     * the user can correct the input. super.close runs only when allOk is still true.
     */
    @Override
    protected void close(int retStatus)
    {
    	boolean allOk = true;
        if (retStatus == RET_OK)
        {
            try
            {
                // Edits are written into the table before validation, so a rejected input is
                // rolled back in the handler below.
                attribPanel.applyChanges(table);

                try
    	        {
                	checkTableAttributes();
    	        }
    	        catch( BadParameterException e )
    	        {
                	showErrorMessage(e.getMessage(), Messages.getString("Dictionary.error"));
                    attribPanel.rollbackChanges(table);
    	        	allOk = false;
    	        }

                if( allOk )
                {
                    if (columnsView != null)
                    {
                        List<TableColumn> list = columnsView.getList();
	                    // The table's columns are replaced by a fresh ColumnList built from the
	                    // view's current list.
	                    table.setColumns(new ColumnList(list.iterator()));
                    }

                    if (orderView != null)
                    {
                        List<OrderByColumn> orderList = orderView.getList();
                        SortingOrder order = null;

	                    // An empty or null list clears the default order: removing every sort
	                    // column leads to setDefaultOrder(null) rather than an empty SortingOrder.
	                    if ((orderList != null) && (orderList.size() > 0))
	                        order = new SortingOrder(orderList);

	                    table.setDefaultOrder(order);
                    }
                    
                    if (dictionaryUpgradePanel != null) 
                    	dictionaryUpgradePanel.update(table.getDispatchDefinition());

                    // A new table joins its database only after validation and the other updates
                    // have passed, so a rejected table is never added.
                    if(creation)
	                    table.getDataBase().addTable(table);

                    // The change is published last, with the table as source;
                    // DictionaryChangeEvent's applyChanges saves the registry and rebuilds the
                    // dictionary menu.
                    DataStructureChangeEvent event = 
                        new DictionaryChangeEvent(table);
                    StateFlags.getInstance().
                        dataStructureChanged(event);
                }
            }
            catch (Throwable e)
            {
                // Any other failure, from applying attributes, the views or addTable, is reported
                // with its exception and keeps the dialog open.
                MsgBox.showErrorMessage(this, 
                	Messages.getString("TablePropertyDlg.errorWhileSetAttributes"), 
                	e);
	        	allOk = false;
            }
        }

        if( allOk )
        	super.close(retStatus);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, throwing BadParameterException
     * with a localized message; the duplicate-name check runs only when creating.
     */
    private boolean checkTableAttributes() throws Exception
    {
		boolean result = true;
		if( table.getDataBase() == null )
	        throw new BadParameterException(Messages.
                        getString("TablePropertyDlg.dictionaryDatabaseNotSet"));
		if( table.getSystemName().length() == 0 )
	        throw new BadParameterException(Messages.
                        getString("TablePropertyDlg.dictionarySystemNameNotSet"));
		if( table.getTableName().length() == 0  )
	        throw new BadParameterException(Messages.
                        getString("TablePropertyDlg.dictionaryTableNameNotSet"));
		if( ! table.isTableExist() )
	        throw new BadParameterException(Messages.
                        getString("TableListView.dictionaryTableNotExist"));
		if( creation && isTableNameUsed() )
	        throw new BadParameterException(Messages.
                        getString("TablePropertyDlg.givenNameIsAlreadyUsed"));
		return result;
    }

    /**
     * A name counts as used when the registry finds a table under the system name.
     * EUnknownTableName means the name is free, so a system name not yet registered gives false.
     */
    private boolean isTableNameUsed()
	{
        boolean result = false;
        try
        {
        	DictRegistry.getInstance().getTableByName(
                table.getSystemName());
        	result = true;
        }
        catch( EUnknownTableName ignore ){}

        return result;
	}

    /**
     * Modal error box owned by this dialog.
     */
    private void showErrorMessage(String message, String messageDialogTitle) {
        JOptionPane.showMessageDialog(this, 
            message, 
            messageDialogTitle,
            JOptionPane.ERROR_MESSAGE);
    }
}
