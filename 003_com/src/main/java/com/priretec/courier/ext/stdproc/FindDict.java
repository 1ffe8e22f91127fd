/*
 * Looks up one row of a named dictionary by key values, then copies the selected columns into a
 * document or compares them with it. Keys come either from caller-set fieldKeys or, when usingDoc
 * is set, from document fields or from table cells written as "table.column". setupDictionary
 * resolves the dictionary and sizes the arrays. prepareStatement builds the query, prepareKeys
 * binds the keys and executes it, and fetch reads one row into fieldValues. findData writes the
 * first match into the document or calls failedFind. checkData compares per table row and calls
 * failedCheck with the first differing field; both callbacks, translateKey and translateValue are
 * overridable hooks.
 */
package com.priretec.courier.ext.stdproc;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.EBadDataSource;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class contains general methods for find data in dictionaries.
 */
public class FindDict{

    private String dictName;
    /**
     * Dictionary columns bound as query parameters; index i lines up with keyDocFields[i] and
     * fieldKeys[i].
     */
    private String[] keyDictFields;
    /**
     * Document sources for the keys, read only when usingDoc is set; a name containing a dot
     * addresses column "after the dot" of table "before the dot" at the current row.
     */
    private String[] keyDocFields;
    /**
     * Columns read from each result row in order; index i lines up with docFields[i] and
     * fieldValues[i].
     */
    private String[] dictFields;
    /**
     * Document targets for the fetched values, using the same "table.column" form as keyDocFields.
     */
    private String[] docFields;
    private DocContent dc;
    private Dictionary dict;                      //обычный справочник
    /**
     * Wraps dict and produces the prepared statements; rebuilt on every setupDictionary call.
     */
    private DictionaryTable table;            
    private String[] fieldKeys;
    private String[] fieldValues;
    private boolean selectWithLike;
    private boolean usingDoc;
    /**
     * Set by setupDictionary when any key document field is a table cell; it decides whether
     * checkData loops over rows.
     */
    private boolean tableField;
    /**
     * Largest row count among the tables named in keyDocFields, so every row of the longest table
     * gets checked.
     */
    private int countRows;
    /**
     * Row used for table cells in prepareKeys, writeData and compareData; checkData sets -1 when
     * no key comes from a table.
     */
    private int row;
    private FieldDesc[] infoFieldKeys;
    private FieldDesc[] infoFieldValues;

    public String getDictName(){
        return dictName;
    }
    public void setDictName( String newDictName ){
        dictName = newDictName;
    }
    public void setKeyDictFields( String[] newKeyDictFields ){
        keyDictFields = newKeyDictFields;
    }
    public String[] getKeyDictFields(){
        return keyDictFields;
    }
    public void setKeyDocFields( String[] newKeyDocFields ){
        keyDocFields = newKeyDocFields;
    }
    public String[] getKeyDocFields(){
        return keyDocFields;
    }
    public void setDictFields( String[] newDictFields ){
        dictFields = newDictFields;
    }
    public String[] getDictFields(){
        return dictFields;
    }
    public void setDocFields( String[] newDocFields ){
        docFields = newDocFields;
    }
    public String[] getDocFields(){
        return docFields;
    }
    public void setSelectWithLike( boolean newSelectWithLike ){
        selectWithLike = newSelectWithLike;
    }
    public boolean isSelectWithLike(){
        return selectWithLike;
    }
    public void setUsingDoc( boolean newUsingDoc ){
        usingDoc = newUsingDoc;
    }
    public boolean isUsingDoc(){
        return usingDoc;
    }
    public void setContent( DocContent newContent ){
        dc = newContent;
    }
    public DocContent getContent(){
        return dc;
    }
    public void setRow( int newRow ){
        row = newRow;
    }
    public int getRow(){
        return row;
    }
    public void setFieldKeys( String[] newFieldKeys ){
        fieldKeys = newFieldKeys;
    }
    public String[] getFieldKeys(){
        return fieldKeys;
    }
    public String[] getFieldValues(){
        return fieldValues;
    }

    /**
     * Must run before prepareStatement, since dict and table are only set here; a missing
     * dictionary or an EBadDataSource both become ECheckFailed.
     */
    private void setupDictionary() throws ECheckFailed{

        try{
            dict = QuickReferens.getDictionary( dictName );
            if(dict == null) throw new ECheckFailed(
                    "Неизвестный справочник: " + dictName);
            table = new DictionaryTable(dict);
        }
        catch(EBadDataSource ex){
            throw new ECheckFailed(ex.getMessage());
        }

        // Keys supplied by the caller through setFieldKeys are kept; only a missing array is
        // allocated, sized to keyDictFields.
        if( fieldKeys == null )fieldKeys = new String[ keyDictFields.length ];
        fieldValues = new String[ dictFields.length ];
        tableField = false;

        // Example: keyDocFields {"NUM", "ITEMS.CODE"} with ITEMS holding 3 rows gives tableField
        // true and countRows 3.
        if( usingDoc ){
            countRows = 0;
            for( int i = 0; i < keyDocFields.length; i++ ){
                int point;
                if( (point = keyDocFields[ i ].indexOf(".") ) >= 0 ){
                    tableField = true;
                    String name = keyDocFields[ i ].substring( 0, point );
                    IDocTable table = dc.getTable( name );
                    int rows = table.getRowCount();
                    if( countRows < rows )countRows = rows;
                }
            }
        }
    }

    /**
     * When usingDoc is set, fieldKeys is overwritten from the document at the current row before
     * binding; otherwise the caller's keys are bound as they are.
     */
    protected ResultSet prepareKeys( PreparedStatement stmt ) throws SQLException{
        if( usingDoc ){
            if( tableField ){
                for( int i = 0; i < fieldKeys.length; i++ ){
                    int point;
                    if( (point = keyDocFields[ i ].indexOf(".") ) < 0 ){
                        fieldKeys[ i ] = dc.getField( keyDocFields[ i ] ).getValue();
                    }
                    else{
                        String name = keyDocFields[ i ].substring( 0, point );
                        String field = keyDocFields[ i ].substring( point + 1 );
                        IDocTable table = dc.getTable( name );
                        Object obj = table.getValue( row, field );
                        // A null cell becomes "" so the key is never bound as SQL NULL.
                        fieldKeys[ i ] = obj != null? obj.toString(): "";
                    }
                }
            }
            else{
                for( int i = 0; i < fieldKeys.length; i++ ){
                    fieldKeys[ i ] = dc.getField( keyDocFields[ i ] ).getValue();
                }
            }
        }
        // keyDocFields may be null when keys are supplied directly; translateKey then receives ""
        // as the document field name.
        for( int i = 0; i < fieldKeys.length; i++ ){
            if( fieldKeys[i] == null )fieldKeys[i] = "";
            fieldKeys[ i ] = translateKey( keyDictFields[ i ], keyDocFields != null?
                    keyDocFields[ i ]: "", fieldKeys[ i ] );
            // JDBC parameters are 1-based, so key i binds to placeholder i + 1.
            stmt.setObject( i + 1, fieldKeys[ i ] );
        }
        return stmt.executeQuery();
    }

    /**
     * Identity hook applied to every key just before binding; override to convert document values
     * into dictionary form.
     */
    protected String translateKey( String dictField, String docField, String value ){
        return value;
    }

    /**
     * Identity hook applied to every fetched value, with null already turned into "".
     */
    protected String translateValue( String dictField, String docField, String value ){
        return value;
    }

    /**
     * Matches the dictionary's field descriptors to keyDictFields and dictFields by
     * case-insensitive name; names with no match leave a null entry.
     */
    protected PreparedStatement prepareStatement() throws SQLException{
        FieldDesc[] info = dict.getFieldList();
        infoFieldKeys = new FieldDesc[ keyDictFields.length ];
        infoFieldValues = new FieldDesc[ dictFields.length ];
        PreparedStatement stmt = null;

        int i;
        for( i = 0; i < info.length; i++ ){
            int n;
            for( n = 0; n < keyDictFields.length; n++ ){
                if( info[ i ].getName().equalsIgnoreCase( keyDictFields[ n ] ) )
                    infoFieldKeys[ n ] = info[ i ];
            }
            for( n = 0; n < dictFields.length; n++ ){
                if( info[ i ].getName().equalsIgnoreCase( dictFields[ n ] ) )
                    infoFieldValues[ n ] = info[ i ];
            }
        }
        if( !selectWithLike ){
            String sql = dict.getSelectQuery( keyDictFields );
            stmt = table.getStatement(sql, false, 1007);
        }
        else{
            // In LIKE mode each DictField pairs a key descriptor with the fieldKeys value present
            // at the time of this call.
            DictField[] fields = new DictField[ fieldKeys.length ];
            for( i = 0; i < infoFieldKeys.length; i++ ){
                fields[ i ] = new DictField( infoFieldKeys[ i ], fieldKeys[ i ] );
            }
            stmt = table.getStatement( fields, false );
        }
        return stmt;
    }

    /**
     * Reads only the next row, taking columns 1 to fieldValues.length by position; returns false
     * and closes the result set when no row remains.
     */
    protected boolean fetch( ResultSet rs ) throws SQLException{
        boolean result = true;
        if( rs.next() ){
            for( int i = 0; i < fieldValues.length; i++ ){
                Object obj = rs.getObject( i + 1 );
                fieldValues[ i ] = translateValue( dictFields[ i ], docFields != null?
                    docFields[ i ]: "", obj != null? obj.toString(): "" );
            }
        } else{
            result = false;
            rs.close();
        }
        return result;
    }

    /**
     * Does nothing unless usingDoc is set. Example: "ITEMS.PRICE" writes fieldValues[i] into
     * column PRICE of table ITEMS at the current row, and "TOTAL" into the plain field TOTAL.
     */
    protected void writeData(){
        if( !usingDoc )return;
        for( int i = 0; i < fieldValues.length; i++ ){
            String name = docFields[ i ];
            int point;
            if( (point = name.indexOf(".") ) < 0 ){
                dc.getField( name ).setValue( fieldValues[ i ] );
            }
            else{
                String field = name.substring( point + 1 );
                name = name.substring( 0, point );
                IDocTable table = dc.getTable( name );
                table.setValue( fieldValues[ i ], row, field );
            }
        }
    }

    /**
     * Returns the index of the first docFields entry whose document value differs from the fetched
     * value, or -1 when all match; comparison is exact string equality, with null cells read as
     * "".
     */
    protected int compareData(){
        for( int i = 0; i < fieldValues.length; i++ ){
            String value;
            String name = docFields[ i ];
            int point;
            if( (point = name.indexOf(".") ) < 0 ){
                value = dc.getField( name ).getValue();
            }
            else{
                String field = name.substring( point + 1 );
                name = name.substring( 0, point );
                IDocTable table = dc.getTable( name );
                Object obj = table.getValue( row, field );
                value = obj != null? obj.toString(): "";
            }
            if( !value.equals( fieldValues[ i ] ) )return i;
        }
        return -1;
    }

    /**
     * Runs one lookup: the first matching row goes into the document, and no row calls failedFind.
     */
    public void findData() throws ECheckFailed{
        PreparedStatement stmt=null;
        ResultSet rs=null;
        setupDictionary();
        try{
            stmt = prepareStatement();
            rs = prepareKeys( stmt );
            if( fetch( rs ) )writeData();
            else failedFind();
        } catch( SQLException exc ){
            // SQLException is rethrown as ECheckFailed with the original kept as its cause.
            throw(ECheckFailed) new ECheckFailed( exc.getMessage() ).initCause( exc );
        } finally{
            // Close failures are swallowed so they cannot replace an exception already thrown from
            // the try block.
            try{
                if( rs != null )rs.close();
            } catch( Exception e ){
            }
            try{
                if( stmt != null )stmt.close();
            } catch( Exception e ){
            }
        }
    }

    /**
     * Missing dictionary rows are not an error here; only a fetched row that differs from the
     * document calls failedCheck, which by default throws and stops at the first mismatch.
     */
    public void checkData() throws ECheckFailed {
        PreparedStatement stmt=null;
        ResultSet rs=null;
        setupDictionary();
        try{
            stmt = prepareStatement();
            // With no table keys one query runs at row -1. If key tables exist but are all empty,
            // countRows is 0 and the loop below checks nothing.
            if(countRows == 0 && !tableField) {
                setRow(-1);
                rs = prepareKeys(stmt);
                int num_field;
                if (fetch(rs))
                    if ((num_field = compareData()) >= 0)
                        failedCheck(num_field);
            }
            else {
                for (int i = 0; i < countRows; i++) {
                    setRow(i);
                    // The same statement is re-executed with new bindings for each row, and each
                    // result set is closed before the next.
                    rs = prepareKeys(stmt);
                    int num_field;
                    if (fetch(rs))
                        if ((num_field = compareData()) >= 0)
                            failedCheck(num_field);
                    rs.close();
                }
            }
        } catch(SQLException exc) {
            throw (ECheckFailed)new ECheckFailed(exc.getMessage()).initCause(exc);
        } finally {
            try {if( rs != null )rs.close(); }
            catch( Exception e ) { }
            try { if( stmt != null )stmt.close(); }
            catch( Exception e ) { }
        }
    }

    /**
     * Reports the document field name at numField; an override that does not throw lets checkData
     * go on to later rows.
     */
    protected void failedCheck( int numField ) throws ECheckFailed{
        throw new ECheckFailed( "Ошибка в поле " + docFields[ numField ] );
    }

    /**
     * Default reaction when findData gets no row; subclasses may override it to tolerate a miss.
     */
    protected void failedFind() throws ECheckFailed{
        throw new ECheckFailed( "Нет данных в справочнике." );
    }
}
