/*
 * Backs up dictionary tables to an archive through FullBackupXMLReader. It takes either every
 * table from DictRegistry or a chosen list. getParams and setParams persist the choice as a
 * semicolon-joined string of table names plus the allTables flag, and the names are restored by
 * matching them against the registry. checkParams rejects an empty selection before a run. Because
 * the overridden getDataList supplies the tables rather than query rows, the query, row and delete
 * hooks return null or do nothing.
 */
package ru.priretec.backup.task.backup;

import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.upgrade.reader.FullBackupXMLReader;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractDatabaseTask;
import ru.priretec.backup.utils.CheckFailedException;

public class DictionaryBackUpTask extends AbstractDatabaseTask<Table>{

    /**
     * Keys under which the selection is stored in the params map.
     */
    public static final String TABLES = "tables";
    public static final String ALLTABLES = "alltables";
    private static final String RESULT_SAVED = "    Сохранено справочников: ";
    private static final String RESULT_NODATAFORBACKUP = "    Нет записей для сохранения!";
    private static final String RESULT_DELETEDATA = "    Удалено записей: ";
    
    private boolean allTables;
    private List<Table> tables;
    
    private static final String TABLES_DELIMITER = ";";
    
    public DictionaryBackUpTask() {
        super("Dictionary");
    }

    public Map<String, Object> getParams() throws Exception {
        Map<String, Object> params = super.getParams();
        // For example, tables A and B are stored as "A;B", and a null list is stored as "".
        params.put(TABLES, listToString(tables));
        params.put(ALLTABLES, new Boolean(allTables));
        return params;
    }

    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        String sTables = (String)params.get(TABLES);
        // A null or empty string yields an empty list rather than null.
        List<Table> tablesToSet = getTablesFromString(sTables);
        setTables(tablesToSet);
        setAllTables(getBooleanValue(params.get(ALLTABLES)));
    }

    public boolean isAllTables() {
        return allTables;
    }

    public void setAllTables(boolean allTables) {
        this.allTables = allTables;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    public String toString() {
        return "Сохранение справочников";
    }
    
    protected String getDocPublic() {
        return "Priretec Dictionary BackUp";
    }

    protected String getDocSystem() {
        return "";
    }

    protected String getTempFileName() {
        return "DictionaryBackUP";
    }

    protected String getSelectQuery() {
        return null;
    }

    protected Table getDatabaseObject(ResultSet rs) throws Exception {
        return null;
    }

    protected void deleteObject(Table obj) throws Exception {
        //не нужно - реализация д. б. пустой
    }

    /**
     * The tables are copied into a HashSet, so duplicates are dropped and order is not kept before
     * they reach the reader.
     */
    protected XMLReader getXMLReader(java.util.Iterator<Table> iterator) {
        Set<Table> tableSet = new HashSet<Table>();
        while(iterator.hasNext()){
            tableSet.add(iterator.next());
        }
        return new FullBackupXMLReader(tableSet, false);
    }

    @SuppressWarnings("unchecked")
    protected List<Table> getDataList() throws Exception {
        // allTables takes precedence over the chosen list. Otherwise the field is returned as is
        // and is null if setTables was never called.
        if(allTables){
            return DictRegistry.getInstance().getTableList();
        }
        return tables;
    }

    public void checkParams() throws CheckFailedException {
        super.checkParams();
        // The CheckFailedException thrown inside the try is itself caught below and rewrapped with
        // the same message, keeping the original as its cause.
        try {
            List dataList = getDataList();
            // Both a null and an empty list count as no dictionaries chosen.
            if(dataList == null || dataList.size() == 0){
                throw new CheckFailedException(this.toString() + ":\nНе выбраны справочники!");
            }
        }
        catch(Exception ex){
            throw (CheckFailedException) new CheckFailedException(ex.getMessage()).initCause(ex);
        }
    }

    protected String getSavedDescription() {
        return RESULT_SAVED;
    }

    protected String getDeletedDescription() {
        return RESULT_DELETEDATA;
    }

    protected String getNoDataDescription() {
        return RESULT_NODATAFORBACKUP;
    }

    /**
     * Получение списка справочников из строки, сформированной функцией listToString
     */
	private List<Table> getTablesFromString(String sTables) {
		// The result follows the registry's order, not the string's, and each registry table is
		// added at most once. Names are matched with getDisplayName while listToString writes
		// String.valueOf(table), so a table round-trips only when its toString text equals its
		// display name.
		List<Table> result = new ArrayList<Table>();
		if(sTables != null){
			List<String> tableNames = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(sTables, TABLES_DELIMITER);
            while(st.hasMoreTokens()){
				tableNames.add(st.nextToken());
			}
			List<Table> allDictTables = DictRegistry.getInstance().getTableList();
			for(Table table : allDictTables){
				if(tableNames.contains(table.getDisplayName())){
					result.add(table);
				}
			}
		}
		return result;
	}

	private String listToString(List<Table> list) {
		StringBuffer buf = new StringBuffer();
        if(list != null){
        	for(Iterator<Table> i = list.iterator(); i.hasNext();){
				Table o = i.next();
				buf.append(String.valueOf(o));
	            // The separator goes only between items, so there is never a trailing ";".
	            if(i.hasNext()){
	            	buf.append(TABLES_DELIMITER);
	            }
			}
        }
		return buf.toString();
	}

}
