package com.priretec.ui.table;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class JDBCTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 243540068724552689L;

	/**
	 * Non-numeric values are wrapped in this character in dbRepresentation().
	 */
	private static final char BRACE_CHAR = '"';

        String[] columnNames = new String[0];

        private List rows=new ArrayList();

        DBMS db;
        String lastQuery;
        ResultSetMetaData metaData;

        public JDBCTableModel(final DBMS db) {
            this.db=db;
        }

        public JDBCTableModel(final DBMS db, final String sql) {
            this.db=db;
            this.lastQuery=sql;
        }

        /**
         * Executes query given.
         *
         * @param sql SQL query, <code>null</code> to repeat the last query
         * @throws SQLException if operation could not be performed
         */
        public void executeQuery(String sql) throws SQLException {
            // Use last query if it needs
            if(sql!=null){
            	// A null argument reruns the previous query.
            	lastQuery=sql;
            }

            // The connection stays locked for the whole query. The statement is closed before the
            // lock is released, even on failure.
            db.lockConnection();
            try{
            	PreparedStatement stmt=db.getStatement(lastQuery);
                try{
                     executeQuery(stmt);
                }finally{
                    stmt.close();
                }
            }finally{
            	db.releaseConnection();
            }
        }

        public void executeQuery(PreparedStatement stm) throws SQLException{
                ResultSet rsQuery=stm.executeQuery();
                try{
	                // update meta data
	                metaData = rsQuery.getMetaData();

	                // ResultSet metadata is 1-based while columnNames is 0-based, hence i+1.
	                int i, numberOfColumns=metaData.getColumnCount();
	                columnNames = new String[numberOfColumns];
	                for (i = 0; i < numberOfColumns; i++) {
	                        columnNames[i] = metaData.getColumnLabel(i+1);
	                }

	                // And than recieve new data itself
	                rows.clear();
	                while (rsQuery.next()) {
	                        final List newRow=new ArrayList();
	                        for (int j=1; j<=getColumnCount(); j++){
	                                newRow.add(getValue(rsQuery, j));
	                        }
	                        rows.add(newRow);
	                }
                }finally{
                        rsQuery.close();
                }

                // notify listeners for data update
                fireTableChanged(null);
        }

        /**
         * Gets value from result set in given column index
         *
         * @param rs result set to read value from
         * @param column requested column
         * @return value got by deafult as rs.getObject(column)
         * @throws SQLException if operation could not be performed
         */
        protected Object getValue(ResultSet rs, int column) throws SQLException{
            // Subclasses override this to convert driver values; see MSAccess97TableModel.
            return rs.getObject(column);
        }

        /**
         * Returns a default name for the column, empty if it has no name
         *
         * @param column  the column being queried
         * @return a string containing the default name of <code>column</code>
         */
        @Override
        public String getColumnName(final int column) {
            final StringBuffer result=new StringBuffer(0);
            if (columnNames[column]!=null) {
                    result.append(columnNames[column]);
            }
            return result.toString();
        }

        /**
         * @param col int
         * @return Class the class got by meta data or Object if unable to get real
         */
        @Override
        public Class getColumnClass(final int col) {
            Class result;
            try{
                // Model column 0 is metadata column 1. If the metadata cannot be read, Object is
                // used.
                final int type=metaData.getColumnType(col+1);
                result=DBMS.javaTypeFromSQL(type);
            }catch(SQLException e){
                result=super.getColumnClass(col);
            }
            return result;
        }

        /**
         * @param   row      the row whose value is to be queried
         * @param   column   the column whose value is to be queried
         * @return  true if the column is writable
         * @see     #setValueAt(Object, int, int)
         */
        @Override
        public boolean isCellEditable(final int row, final int column) {
                boolean result=false;
        try{
                // A metadata failure makes the cell read-only.
                result=metaData.isWritable(column+1);
            }catch(SQLException ignore){
                // ignore, use false
            }
            return result;
        }

        /**
         * Returns the number of columns.
         * @return number of columns within current model
         * @see #getRowCount
         *
         */
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Returns the number of rows.
         * @return number of rows current model
         * @see #getColumnCount
         */
        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
    * Returns the value for the cell at <code>aColumn</code> and
    * <code>aRow</code>.
    *
    * @param   aRow         the row whose value is to be queried
    * @param   aColumn      the column whose value is to be queried
    * @return  the value Object at the specified cell
    *
    */
        @Override
        public Object getValueAt(final int aRow, final int aColumn) {
            final List row=(List)rows.get(aRow);
            return row.get(aColumn);
        }

    public String dbRepresentation(final int column, final Object value) {
        final StringBuffer result=new StringBuffer(0);
        if (value!=null) {
        	try{
        		// Booleans become 1 or 0, and integer, float, double and date values go out as
        		// toString(). Everything else is wrapped in double quotes, so abc becomes "abc".
        		// Null gives the word null, and a metadata failure gives the plain toString().
        		switch(metaData.getColumnType(column+1)){
        		case java.sql.Types.BIT:
        		case java.sql.Types.BOOLEAN:
        			result.append( ((Boolean)value).booleanValue() ? "1" : "0");
        			break;
        		case java.sql.Types.INTEGER:
        		case java.sql.Types.FLOAT:
        		case java.sql.Types.DOUBLE:
        			result.append(value.toString());
        			break;
        		case java.sql.Types.DATE:
        			result.append(value.toString());
        			break;
        		default :
        			result.append(BRACE_CHAR).append(value.toString()).append(BRACE_CHAR);
        			break;
        		}
        	}catch(SQLException ex){
            		result.append(value.toString());
        	}
        }else{
            result.append("null");
        }
        return result.toString();
    }

        /**
         * {@inheritDoc}
         * @param value {@inheritDoc}
         * @param row {@inheritDoc}
         * @param column {@inheritDoc}
         */
        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            final List dataRow=(List)rows.get(row);
            // The row list is changed in place and no event is fired.
            dataRow.set(column, value);
        }

}
