/*
 * Enables or disables a set of named controls according to the state of one table in the document
 * edit form. init reads button names, row types, column names, slave tables and filter types from
 * attributes and from same-named child elements. invoke reads the table's current row and column
 * selection and combines a read-only check with row, column and slave-table checks, all of which
 * must pass. The outcome goes to enableButtons, which subclasses override, and the row selection
 * is kept for them in selectedRows.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.ui.ComponentManipulator;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.xml.XMLTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Ссылка для переключения доступности некоторых кнопок по действиям с таблицей.
 * Тип этих действий может включать следующие значения:
 * <ul>
 * 	<li> not empty - таблица не пустая
 * 	<li> any - доступность не зависит от выбранной строки
 * 	<li> single - выбрана ровно одна строка
 * 	<li> many - выбрано много строк
 * 	<li> first - выбрана самая первая строка
 * 	<li> not first - выбрана НЕ первая строка
 * 	<li> last - выбрана последняя строка
 * 	<li> not last - выбрана НЕ последняя строка
 * </ul>
 */
public class SwitcherTableButton extends AbstractEditProc
{
	private static final String ATTR_SOURCE = "source";
	private static final String ATTR_COLUMNS = "columns";
	private static final String ATTR_ROWS = "rows";
	private static final String ATTR_TABLE = "table";
	private static final String ATTR_SLAVE_TABLE = "slaveTable";
	private static final String ATTR_FILTER = "filter";
	private static final String ATTR_READONLY = "ignoreReadOnly";

	
	private static final String TYPE_ROW_FIRST = "first";
	private static final String TYPE_ROW_LAST = "last";
	private static final String TYPE_ROW_NOT_FIRST = "not first";
	private static final String TYPE_ROW_NOT_LAST = "not last";
	private static final String TYPE_ROW_MANY = "many";
	private static final String TYPE_ROW_SINGLE = "single";
	private static final String TYPE_ROW_ANY = "any";
	private static final String TYPE_ROW_NOT_EMPTY = "not empty";

	private static final String TYPE_FILTER_EMPTY_SLAVE = "empty slave";
	
	private String tableName;
	private Set<String> buttonNames = new HashSet<String>( 1 );
	private Set<String> columnNames = new HashSet<String>( 0 );
	private Set<String> rowTypes = new HashSet<String>( 0 );
	private Set<String> slaveTables = new HashSet<String>( 0 );
	private Set<String> filterTypes = new HashSet<String>( 0 );
	private boolean ignoreReadOnly;
	/**
	 * Row selection from the latest invoke whose table view was found; null until then, and
	 * exposed to subclasses through getSelectedRows.
	 */
	private int[] selectedRows;

	private ComponentManipulator manipulator = new ComponentManipulator();
	
	/**
	 * Built from getClass, so each subclass logs under its own class name.
	 */
	protected Log logger = Log.getLogger( this.getClass().getName() );

	public SwitcherTableButton()
	{
		super( MessagesExtUtil.getString( "editlink.SwitcherTableButton.title" ) );
	}

	@Override
	public void init( Element xnode )
	{
		super.init( xnode );
		initNames( xnode, buttonNames, ATTR_SOURCE );
		initNames( xnode, rowTypes, ATTR_ROWS );
		initNames( xnode, columnNames, ATTR_COLUMNS );
		initNames( xnode, slaveTables, ATTR_SLAVE_TABLE );
		initNames( xnode, filterTypes, ATTR_FILTER );
		
		this.tableName = xnode.getAttribute( ATTR_TABLE );

		String flagValue = xnode.getAttribute( ATTR_READONLY );
		this.ignoreReadOnly = Boolean.valueOf( flagValue );

		// A slave-table check passes only with exactly one selected row, so "many" and "any" are
		// replaced by "single"; for example rows="many" becomes {"single"}.
		if( !slaveTables.isEmpty() )
		{
			changeRowTypes( TYPE_ROW_SINGLE, new String[] { TYPE_ROW_MANY, TYPE_ROW_ANY } );
		}
	}

	private void changeRowTypes( String newType, String[] oldType )
	{
		for( int i = 0; i < oldType.length; i++ )
		{
			String type = oldType[i];
			// newType is added only when an old type was present; the set keeps a single copy if
			// both old types were listed.
			if( rowTypes.contains( type ) )
			{
				rowTypes.remove( type );
				rowTypes.add( newType );
			}
		}
	}

	private void initNames( Element xnode, Set<String> set, String name )
	{
		// The attribute and every element with the same tag are both tokenized, so names from both
		// places are merged; a missing attribute adds nothing.
		initNames( set, xnode.getAttribute( name ) );
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList xList = xnode.getElementsByTagName( name );
		int size = xList.getLength();
		for( int i = 0; i < size; i++ )
		{
			Element xChild = (Element) xList.item( i );
			String value = XMLTools.getNodeText( xChild );
			initNames( set, value );
		}
	}

	private void initNames( Set<String> names, String value )
	{
		// Both ';' and ',' separate names; "a; b,,c" yields a, b and c, empty tokens are dropped
		// and repeated names collapse in the set.
		StringTokenizer st = new StringTokenizer( value, ";," );
		while( st.hasMoreTokens() )
		{
			String text = st.nextToken().trim();
			if( text.length() > 0 )
			{
				names.add( text );
			}
		}
	}

	public void invoke( IEditActionAccess acc, DocContent dc, String fieldName )
	{
		if( buttonNames.isEmpty() ) return;
		
		// With no table attribute the field name of the call is used as the table name.
		String name = tableName == null || tableName.length() == 0 ? fieldName : tableName;
		IDocTableView tableView = acc.getTableView( name );
		if( tableView != null )
		{
			// The view component is cast to JTable; any other component type would throw here.
			JTable table = (JTable) tableView.getComponent();
			int[] rows = table.getSelectedRows();
			int[] cols = table.getSelectedColumns();

			// Stored before the checks so subclasses calling getSelectedRows during checkEnable or
			// enableButtons see the current selection.
			selectedRows = rows;
			// When the document is read-only and not ignored, the table checks are skipped and the
			// buttons are disabled.
			boolean enable = !isReadOnly( acc ) && checkEnable( acc, table, rows, cols );

			// Not reached when the table view is missing, so the buttons then keep their previous
			// state.
			enableButtons( acc, enable );
		}
	}

	private boolean isReadOnly( IEditActionAccess acc )
	{
		boolean readOnly = acc.isDocReadOnly();
		return readOnly && !ignoreReadOnly;
	}

	protected void enableButtons( IEditActionAccess acc, boolean enable )
	{
		manipulator.enableComponent( acc, buttonNames, enable );
	}

	protected boolean checkEnable( IEditActionAccess acc, JTable table, int[] rows, int[] columns )
	{
		// Every check is evaluated separately so each result can be logged; the combined result
		// equals the short-circuit form below.
		if( logger.isDebugEnabled() )
		{
			String logInfo = getLogInfo();
			boolean enableRows = checkEnableRow( table, rows );
			boolean enableColumns = checkEnableColumns( table, columns );
			boolean enableSlave = checkEnableSlaveTable( acc, rows );
			boolean result = enableRows && enableColumns && enableSlave;
			logger.fine( logInfo + " check rows " + getRowsNames() + " return " + enableRows );
			logger.fine( logInfo + " check columns " + getColumnsNames() + " return " + enableColumns );
			logger.fine( logInfo + " check slave " + getSlaveNames() + " return " + enableSlave );
			logger.fine( logInfo + " return " + result );
			return result;
		}
		else
		{
			return checkEnableRow( table, rows ) 
				&& checkEnableColumns( table, columns ) 
				&& checkEnableSlaveTable( acc, rows );
		}
	}

	protected boolean checkEnableRow( JTable table, int[] rows )
	{
		int rowCount = table.getRowCount();
		
		// "not empty" and "any" are decided first and ignore the selection and every other row
		// type.
		if( rowTypes.contains( TYPE_ROW_NOT_EMPTY ) )
		{
			return rowCount != 0;
		}

		if( rowTypes.contains( TYPE_ROW_ANY ) )
		{
			return true;
		}

		// All remaining types need at least one selected row.
		if( rows == null || rows.length == 0 )
		{
			return false;
		}

		// A multi-row selection passes only if "many" is listed, even when no row types are
		// configured at all.
		if( rows.length > 1 && !rowTypes.contains( TYPE_ROW_MANY ) )
		{
			return false;
		}
		
		// With no row types a single selected row always passes.
		if( rowTypes.isEmpty() ) return true;

		// проверим ограничения на самый ПЕРВЫЙ:
		int row = rows[0];
		// Only the first entry of the selection is tested against "first" and "not first"; for
		// example a selection of {0} with "not first" fails.
		if( row > 0 && rowTypes.contains( TYPE_ROW_FIRST ) ) return false;
		if( row == 0 && rowTypes.contains( TYPE_ROW_NOT_FIRST ) ) return false;

		// проверим ограничения на самый ПОСЛЕДНИЙ:
		row = rows[rows.length - 1]; // если сортировка, то может быть не последний, но выглядеть таким
		// Example: with 5 rows max is 4; a selection of {2, 4} with "many" and "last" passes,
		// while {2, 3} fails.
		int max = rowCount - 1;
		if( row < max && rowTypes.contains( TYPE_ROW_LAST ) ) return false;
		if( row == max && rowTypes.contains( TYPE_ROW_NOT_LAST ) ) return false;
		
		// ничего не запрещает ...
		return true;
	}

	protected boolean checkEnableColumns( JTable table, int[] columns )
	{
		// Without configured column names the column selection is ignored.
		if( columnNames.isEmpty() ) return true;

		TableColumnModel tcm = table.getColumnModel();
		// Passes as soon as any selected column's identifier is configured; with no column
		// selected the result is false.
		for( int i = 0; i < columns.length; i++ )
		{
			int column = columns[i];
			TableColumn tc = tcm.getColumn( column );
			String name = tc.getIdentifier().toString();
			if( columnNames.contains( name ) )
			{
				return true;
			}
		}

		return false;
	}

	protected int[] getSelectedRows()
	{
		return selectedRows;
	}
	
	protected boolean checkEnableSlaveTable( IEditActionAccess acc, int[] rows )
	{
		if( slaveTables.isEmpty() ) return true;

		// Slave tables require exactly one selected row; no selection or several rows fail.
		if( rows != null && rows.length == 1 )
		{
			// checkFilterSingleRow returns true, so the outcome rests on the "empty slave" filter.
			return checkFilterSingleRow( rows ) && checkFilterEmptySlave( acc );
		}
		else
		{
			return false;
		}
	}

	private boolean checkFilterSingleRow( int[] rows )
	{
		return true;
	}

	private boolean checkFilterEmptySlave( IEditActionAccess acc )
	{
		boolean checkEmptySlave = filterTypes.contains( TYPE_FILTER_EMPTY_SLAVE );
		// Without the "empty slave" filter the slave tables only enforce the single-row rule.
		if( !checkEmptySlave ) return true;
		
		Iterator<String> it = slaveTables.iterator();
		while( it.hasNext() )
		{
			String tableName = it.next();
			// Each slave table must have a view here; enabling passes only if every slave document
			// table has zero rows.
			DocTableModel tableModel = (DocTableModel) acc.getTableView( tableName ).getModel();
			IDocTable docTable = tableModel.getDocTable();
			if( docTable.getRowCount() != 0 )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * For a SwitcherTable with buttons a and b this gives "SwitcherTable [a, b] ".
	 */
	protected String getLogInfo()
	{
		String name = this.getClass().getName();
		int i = name.lastIndexOf( '.' );
		String shortName = name.substring( i + 1 );
		return shortName + " " + getButtonNames() + " ";
	}

	protected String getButtonNames()
	{
		return getNames( buttonNames );
	}

	protected String getRowsNames()
	{
		return getNames( rowTypes );
	}
	
	protected String getColumnsNames()
	{
		return getNames( columnNames );
	}
	
	protected String getSlaveNames()
	{
		return getNames( slaveTables );
	}
	
	/**
	 * The order follows HashSet iteration, not the configuration; an empty set gives "[]".
	 */
	private String getNames( Set<String> set )
	{
		StringBuffer text = new StringBuffer();
		text.append( '[' );
		Iterator<String> it = set.iterator();
		while( it.hasNext() )
		{
			text.append( it.next() );
			if( it.hasNext() )
			{
				text.append( ", " );
			}
		}
		text.append( ']' );
		return text.toString();
	}

}
