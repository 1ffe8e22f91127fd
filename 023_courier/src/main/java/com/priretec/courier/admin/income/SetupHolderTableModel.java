/*
 * Shows a list of IncomeDocTypeSetupHolder objects as an editable Swing table, one row per holder.
 * Each row has a read-only type name, eight boolean options, a document state and a folder type.
 * Column indices, classes, headers and tooltips are kept in parallel by position. Edits write
 * straight into the holders, and the options depend on one another: isCellEditable unlocks a
 * column only when its parent option is on, and setValueAt clears the children when a parent is
 * turned off.
 */
package com.priretec.courier.admin.income;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.process.IncomeDocTypeSetupHolder;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SetupHolderTableModel extends AbstractTableModel implements IToolTipedTableModel
{
	private static final long serialVersionUID = -8324051098809578256L;
        /**
         * Each index selects the same slot in colClasses, colNames and colTips and the same case
         * in getValueAt, setValueAt and isCellEditable, so their order must stay in step;
         * FIELD_COUNT is the array length, 11.
         */
        static final int TYPE_NAME = 0;
        static final int ONE_BY_ONE = 1;
        static final int PERFORM_CHECK = 2;
        static final int RETURN_BAD = 3;
        static final int PROCESS = 4;
        static final int ARCHIVE = 5;
        static final int ACCEPT_REPEATED = 6;
        static final int PRINT = 7;
        static final int HOLIDAYS = 8;
        static final int STATE = 9;
        static final int FOLDER_TYPE = 10;
        static final int FIELD_COUNT = 11;
        
	/**
	 * Boolean.class on the option columns makes JTable use its check-box renderer; the last two
	 * columns get the editors that SetupHolderTable installs.
	 */
	private static Class<?> [] colClasses = { String.class, Boolean.class, Boolean.class, Boolean.class,
			Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, DocState.class, FolderType.class };
	private static String [] colNames = { 
		Labels.getLabel("doc.type.column.name"), 
		Labels.getLabel("one.by.one.column.name"), 
		Labels.getLabel("perform.check.column.name"),
		Labels.getLabel("return.bad.docs.column.name"),
		Labels.getLabel("process.docs.column.name"),
		Labels.getLabel("archive.docs.column.name"),
		Labels.getLabel("accept.repeated.column.name"),
		Labels.getLabel("do.print.column.name"),
		Labels.getLabel("use.holidays.column.name"),
		Labels.getLabel("set.status.to.column.name"),
		Labels.getLabel("set.folder.to.tool.tip") };
	private static String [] colTips = { 
		Labels.getLabel("doc.type.tool.tip"), 
		Labels.getLabel("one.by.one.tool.tip"), 
		Labels.getLabel("perform.check.tool.tip"),
		Labels.getLabel("return.bad.docs.tool.tip"),
		Labels.getLabel("process.docs.tool.tip"),
		Labels.getLabel("archive.docs.tool.tip"),
		Labels.getLabel("accept.repeated.tool.tip"),
		Labels.getLabel("do.print.tool.tip"),
		Labels.getLabel("use.holidays.tool.tip"),
		Labels.getLabel("set.status.to.tool.tip"),
		Labels.getLabel("set.folder.to.tool.tip") };

	/**
	 * May be null, in which case the model reports no rows and ignores edits; the list is held as
	 * given, so the caller's holders are edited in place.
	 */
	private List<IncomeDocTypeSetupHolder> dataList;

	public SetupHolderTableModel()
	{
		this(null);
	}

	public SetupHolderTableModel(List<IncomeDocTypeSetupHolder> data)
	{
		this.setData(data);
	}

	/**
	 * A full data-change event makes the table reread the row count and every cell.
	 */
	public void setData(List<IncomeDocTypeSetupHolder> data)
	{
		dataList = data;
		this.fireTableDataChanged();
	}
        
        public List<IncomeDocTypeSetupHolder> getData()
        {
            return dataList;
        }

	public int getRowCount()
	{
		return dataList != null? dataList.size() : 0;
	}

	public int getColumnCount()
	{
		return FIELD_COUNT;
	}
	
	@Override
	public String getColumnName(int column)
	{
		return colNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return colClasses[column];
	}

	/**
	 * Returns null when no list is set; the boolean getters are autoboxed to fit the Boolean
	 * column class.
	 */
	public Object getValueAt(int row, int column)
	{
		Object result = null;
		if (dataList != null)
		{
			IncomeDocTypeSetupHolder holder = dataList.get(row);
			switch(column)
			{
				case TYPE_NAME:
					result = holder.getType().toString();
					break;
				case ONE_BY_ONE: 
					result = holder.isOneByOne();
					break;
				case PERFORM_CHECK:
					result = holder.isPerformCheck();
					break;
				case RETURN_BAD:
					result = holder.isReturnBad();
					break;
				case PROCESS:
					result = holder.isProcess();
					break;
				case ARCHIVE:
					result = holder.isArchive();
					break;
				case ACCEPT_REPEATED:
					result = holder.isAcceptRepeated();
					break;
				case PRINT:
					result = holder.isDoPrint();
					break;
				case HOLIDAYS:
					result = holder.isUseHolidays();
					break;
				case STATE:
					result = holder.getUserDefinedState();
					break;
				case FOLDER_TYPE:
					result = holder.getUserDefinedFolderType();
					break;
			}
		}
		return result;
	}

	public void setValueAt(Object aValue, int row, int column)
	{
		if (dataList != null)
		{
			IncomeDocTypeSetupHolder holder = dataList.get(row);
			switch(column)
			{
				// The type name is display-only, but the cell update below still fires.
				case TYPE_NAME:
					break;
				case ONE_BY_ONE: 
					holder.setOneByOne((Boolean)aValue);
					break;
				case PERFORM_CHECK:
                                {
                                    boolean performCheck = (Boolean)aValue;
                                    holder.setPerformCheck(performCheck);
                                    // Unchecking first clears PROCESS, which already clears the
                                    // dependent options, and then clears them once more; checking
                                    // changes nothing else.
                                    if(!performCheck) 
                                    {
                                        this.setValueAt(Boolean.FALSE, row, PROCESS);
                                        setFalseForDependences(row);
                                    }
                                    break;
                                }
				case RETURN_BAD:
					holder.setReturnBad((Boolean)aValue);
					break;
				case PROCESS:
                                {
                                    boolean process = (Boolean)aValue;
                                    holder.setProcess(process);
                                    // Example: with check, process and archive on, unchecking
                                    // PROCESS clears return-bad, accept-repeated, archive,
                                    // holidays, print and one-by-one. Archive is now false, so
                                    // FOLDER_TYPE locks, yet the stored state and folder values
                                    // stay.
                                    if(!process) 
                                    {
                                        setFalseForDependences(row);
                                    }
                                    break;
                                }
				case ARCHIVE:
					holder.setArchive((Boolean)aValue);
					break;
				case ACCEPT_REPEATED:
					holder.setAcceptRepeated((Boolean)aValue);
					break;
				case PRINT:
					holder.setDoPrint((Boolean)aValue);
					break;
				case HOLIDAYS:
					holder.setUseHolidays((Boolean)aValue);
					break;
				case STATE:
					holder.setUserDefinedState((DocState)aValue);
					break;
				case FOLDER_TYPE:
					holder.setUserDefinedFolderType((FolderType)aValue);
					break;
			}
		    // Each nested setValueAt from the cascade fires its own update, so every cleared check
		    // box repaints.
		    fireTableCellUpdated(row, column);
		}
	}
        
        /**
         * Clears the six options that isCellEditable ties to PROCESS; STATE shares that lock but
         * is not reset.
         */
        private void setFalseForDependences(int row)
        {
            setValueAt(Boolean.FALSE, row, RETURN_BAD);
            setValueAt(Boolean.FALSE, row, ACCEPT_REPEATED);
            setValueAt(Boolean.FALSE, row, ARCHIVE);
            setValueAt(Boolean.FALSE, row, HOLIDAYS);
            setValueAt(Boolean.FALSE, row, PRINT);
            setValueAt(Boolean.FALSE, row, ONE_BY_ONE);
        }

	/**
	 * Editing follows a chain: PERFORM_CHECK is always editable and PROCESS needs the check. The
	 * six options and STATE need both check and process. FOLDER_TYPE also needs archive.
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		boolean result = false;
		switch(column)
		{
			case TYPE_NAME:
				break;
			case ONE_BY_ONE: 
                        case HOLIDAYS:
                        case PRINT: 
                        case ACCEPT_REPEATED:
                        case ARCHIVE:
                        case RETURN_BAD:
                        case STATE:
				result = isProcess(row);
				break;
			case PERFORM_CHECK:
                            	result = true;
                            	break;
                        case PROCESS:
				result = isPerformCheck(row);
				break;
                        case FOLDER_TYPE:
                            result = isArchive(row);
		}
		return result;
	}
        
        private boolean isPerformCheck(int row)
        {
            IncomeDocTypeSetupHolder holder = dataList.get(row);
            return holder.isPerformCheck();
        }
        
        /**
         * Tests the whole chain, not just its own flag, so a process flag left true under an
         * unchecked parent unlocks nothing.
         */
        private boolean isProcess(int row)
        {
            IncomeDocTypeSetupHolder holder = dataList.get(row);
            return holder.isPerformCheck() && holder.isProcess();
        }
        
        private boolean isArchive(int row)
        {
            IncomeDocTypeSetupHolder holder = dataList.get(row);
            return holder.isPerformCheck() && holder.isProcess() && holder.isArchive();
        }
	
	public String getColumnToolTip(int column) 
	{
            return colTips[column];
	}
}
