/*
 * Holds one document's extra attributes as a map from column name to value, with the document id
 * kept in the inherited dbID. The row constructor sends the DocID column (matched ignoring case)
 * to dbID and puts every other non-null column into the map. getParams and setParams turn the
 * holder into one flat map with the id under "DocID" and back again. save hands the id and the map
 * to DocAttributesManager, and the statement hooks and delete are left empty.
 */
package ru.priretec.backup.utils;

import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExtendedDocParametersHolder extends DataHolder {
    private static final String DOCID = "DocID";
    private Map<String,Object> parameters;

    /**
     * Leaves parameters null, so getParams fails in putAll until setParams has run.
     */
    public ExtendedDocParametersHolder() {
    }

    public ExtendedDocParametersHolder(ResultSet rs) throws Exception {
        this(rs,rs.getMetaData());
    }

    /**
     * Column names are read from the metadata. For example, a row DocID=7, Color=null, Size=3
     * gives dbID 7 and the map {Size=3}. A null value is dropped, so a missing key stands for a
     * null column.
     */
    ExtendedDocParametersHolder(ResultSet rs,ResultSetMetaData metaData) throws Exception {
        parameters = new HashMap<>();
        for(int index = 1;index <= metaData.getColumnCount();index++) {
            final String key = metaData.getColumnName(index);
            if(key.equalsIgnoreCase(DOCID)) {
                dbID = rs.getInt(key);
            } else {
                Object value = rs.getObject(key);
                if(value != null) parameters.put(key,value);
            }
        }
    }
    
    public Map<String,Object> getParameters() {
        return parameters;
    }

    /**
     * Builds a new map on each call: the id goes in first, then every stored parameter.
     */
    public Map<String,Object> getParams() {
        final Map<String,Object> params = new HashMap<>();
        params.put(DOCID,new Integer(getDbID()));
        params.putAll(getParameters());
        return params;
    }

    /**
     * Replaces the whole map. Only the exact key "DocID" sets the id, and its value must be a
     * non-null Integer, because it is cast and unboxed. Every other entry is copied, null values
     * included.
     */
    public void setParams(Map<String,Object> params) {
        parameters = new HashMap<>();
        final Iterator<Map.Entry<String,Object>> it = params.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,Object> entry = it.next();
            final String key = entry.getKey();
            final Object value = entry.getValue();
            if(key.equals(DOCID)) {
                dbID = (Integer)value;
            } else {
                parameters.put(key,value);
            }
        }
    }

    public static List<ExtendedDocParametersHolder> getParametersListByDocIDs(
        DBMS db,List<Integer> docIDList) {
        try {
            return getDataList(db,ExtendedDocParametersHolder.class,
                               QueryHolder.getQuery("ExtendedDocParametersHolder.getByDoc"),
                               docIDList);
        } catch(Exception e) {
            // Any failure, a missing query included, is passed on to the caller as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void prepareStatementForDelete(PreparedStatement stmt) throws Exception {
    }

    @Override
    protected void prepareStatement(PreparedStatement stmt) throws Exception {
    }

    /**
     * Passes the holder's own map object to the manager, together with the id.
     */
    public void save(DBMS db) throws Exception {
        DocAttributesManager.getInstance().setParameters(dbID,parameters);
    }

    @Override
    public void delete(DBMS db) throws Exception {
    }

    public String toString() {
        return "ExtendedDocParametersHolder: DocID= "+getDbID();
    }
}
