/*
 * Shows a two-column table: first the Table entries from DictRegistry, then the dictionaries from
 * QuickReferens. Column 0 holds a boolean that is true for any entry that is not a Dictionary,
 * drawn as a linked or unlinked icon. Column 1 draws the entry with a bold font for tables and
 * italic for read-only entries. The model exposes only the window [start, end) of its list, and
 * two mode bits choose whether the leading Table block and the entries after it are shown.
 */
package com.priretec.common.view;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.qref.Dictionary;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.UITools;
import com.priretec.ui.table.StateableJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table listing the related tables and the dictionaries.
 */
public class DictList extends StateableJTable
	{
	protected static final String ICON_DIR = "com/priretec/courier/image/";
	private static final int REL_MODE = 1;
	private static final int DICT_MODE = 2;
	private Icon linkedIcon;
	private Icon unlinkedIcon;
	/**
	 * Each added entry whose runtime class differs from the list's first entry adds one. For
	 * example, 3 tables followed by 5 dictionaries give 5.
	 */
	private int classCount;
	DictListTableModel model = new DictListTableModel();

	public DictList()
		{
		// Tables are added before dictionaries. The windowing in applyMode relies on all Table
		// entries coming first.
		model.addAll( DictRegistry.getInstance().getTableListForMenu() );
		model.addAll( QuickReferens.getSortedDictionaryList() );
		super.setModel( model );
		init();
		}

	public boolean isSimpleMode()
		{
		// True when fewer than two entries differ in class from the first one.
		return classCount < 2;
		}

	public void enableRelDict( boolean enable )
		{
		model.enableRelDict( enable );
		}

	public void enableDict( boolean enable )
		{
		model.enableDict( enable );
		}

	private void init()
		{
		linkedIcon = UITools.loadImageIcon( ICON_DIR + "linked.gif" );
		unlinkedIcon = UITools.loadImageIcon( ICON_DIR + "unlinked.gif" );

		setDefaultRenderer( Boolean.class, new TypeCellrenderer() );
		setDefaultRenderer( String.class, new NameCellrenderer() );
		setShowVerticalLines( false );

		// Setting the horizontal spacing to zero, with vertical lines hidden, makes the icon and
		// name columns read as a single cell.
		Dimension d = getIntercellSpacing();
		d.width = 0;
		setIntercellSpacing( d );

		// The icon column is capped at 30 pixels. AUTO_RESIZE_LAST_COLUMN gives any extra width to
		// the name column.
		getColumnModel().getColumn( 0 ).setPreferredWidth( 30 );
		getColumnModel().getColumn( 0 ).setMaxWidth( 30 );

		setAutoResizeMode( AUTO_RESIZE_LAST_COLUMN );
		}

	class DictListTableModel extends AbstractTableModel
		{
		private List<Object> dictList = new ArrayList<Object>();
		private int start;
		private int end = 0;
		private int mode;

		public DictListTableModel()
			{
			super();
			start = 0;
			mode = REL_MODE | DICT_MODE;
			// Sets the outer field while DictList's fields are initialized, before either addAll
			// call in the constructor.
			classCount = 0;
			}

		public void enableRelDict( boolean b )
			{
			setBit( b, REL_MODE );
			}

		public void enableDict( boolean b )
			{
			setBit( b, DICT_MODE );
			}

		private void setBit( boolean set, int bit )
			{
			if( set != false )
				{
				mode |= bit;
				}
			else
				{
				mode &= ~bit;
				}
			applyMode();
			}

		public Class getColumnClass( int column )
			{
			return( column == 0 ? Boolean.class : String.class );
			}

		public void addAll( List dicts )
			{
			if( dicts == null || dicts.isEmpty() != false )
				{
				return;
				}

			// When the list already holds entries, the comparison uses the class of the first
			// stored entry, so the second batch is compared against the first batch's class.
			Class base = ( dictList.isEmpty() != false ? dicts.get( 0 ).getClass() : dictList.get( 0 ).getClass() );
			for( int i = 0; i < dicts.size(); i++ )
				{
				Object dict = dicts.get( i );
				if( base != dict.getClass() )
					{
					classCount++;
					}
				dictList.add( dict );
				}

			applyMode();
			}

		public void addAll( Object[] dicts )
			{
			if( dicts == null || dicts.length <= 0 )
				{
				return;
				}

			Class base = ( dictList.isEmpty() != false ? dicts[0].getClass() : dictList.get( 0 ).getClass() );
			for( int i = 0; i < dicts.length; i++ )
				{
				if( base != dicts[i].getClass() )
					{
					classCount++;
					}
				dictList.add( dicts[i] );
				}

			applyMode();
			}

		public int getColumnCount()
			{
			return 2;
			}

		public String getColumnName( int column )
			{
			return column == 0 ? "" : "Справочник";
			}

		public int getRowCount()
			{
			// Zero when both mode bits are cleared.
			return end - start;
			}

		public Object getValueAt( int rowIndex, int columnIndex )
			{
			Object dict = dictList.get( start + rowIndex );
			if( columnIndex == 0 )
				{
				// Any entry that is not a Dictionary, including a Table, reports true and gets the
				// linked icon.
				return( dict instanceof Dictionary ? false : true );
				}
			else
				{
				return dict;
				}
			}

		private void applyMode()
			{
			// For example, with the list [T, T, D, D, D]: both bits set give rows 0 to 5; REL off
			// gives start 2 and end 5; DICT off gives start 0 and end 2; both off give start 2 and
			// end 2, which is no rows.
			start = ( mode & REL_MODE ) == 0 ? findDict( 0 ) : 0;
			end = ( mode & DICT_MODE ) == 0 ? findDict( start ) : dictList.size();
			// Each mode change and each addAll reports the whole table as changed.
			super.fireTableDataChanged();
			}

		// returns the index of the first entry from i on that is not a Table
		private int findDict( int i )
			{
			// Returns the list size when every remaining entry is a Table.
			for( ; i < dictList.size() && dictList.get( i ) instanceof Table != false; i++ )
				{
				}
			return i;
			}
		}

	class TypeCellrenderer extends DefaultTableCellRenderer
		{
		public Component getTableCellRendererComponent( JTable table,
		                                                Object value,
		                                                boolean isSelected,
		                                                boolean hasFocus,
		                                                int row,
		                                                int column )
			{
			Component c = super.getTableCellRendererComponent( table,
			                                                   value,
			                                                   isSelected,
			                                                   hasFocus,
			                                                   row,
			                                                   column );
			try
				{
				( (JLabel) c ).setIcon( ( (Boolean) value ).booleanValue() ? linkedIcon : unlinkedIcon );

				( (JLabel) c ).setHorizontalAlignment( JLabel.CENTER );
				( (JLabel) c ).setText( "" );
				}
			catch( Exception ex )
				{
				( (JLabel) c ).setText( ( (Boolean) value ).booleanValue() ? "+" : "-" );
				}
			return c;
			}
		}

	class NameCellrenderer extends DefaultTableCellRenderer
		{
		public Component getTableCellRendererComponent( JTable table,
		                                                Object value,
		                                                boolean isSelected,
		                                                boolean hasFocus,
		                                                int row,
		                                                int column )
			{
			Component c = super.getTableCellRendererComponent( table,
			                                                   value,
			                                                   isSelected,
			                                                   hasFocus,
			                                                   row,
			                                                   column );
			boolean bold = false;
			boolean readonly;
			// Every value that is not a Dictionary is cast to Table, so the model must hold only
			// these two kinds.
			if( value instanceof Dictionary == false )
				{
				bold = true;
				readonly = ( (Table) value ).isReadOnly();
				}
			else
				{
				Dictionary dic = (Dictionary) value;
				readonly = dic.isReadOnly();
				}

			// For example, a read-only Table gets BOLD | ITALIC, while a writable Dictionary stays
			// PLAIN.
			c.setFont( c.getFont().deriveFont(
			                                  ( readonly != false ? Font.ITALIC : Font.PLAIN )
			                                  | ( bold != false ? Font.BOLD : Font.PLAIN ) ) );

			return c;
			}
		}
	}
