package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.model.ConstraintForeignKey;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Расширение для удаления лотов из протокола с нулевой PRICEOFFER.
 */
public class RemoveLotsProtocolOpening extends AbstractEditProc {

	/**
	 * The name passed to super is the caption of this edit action.
	 */
	public RemoveLotsProtocolOpening() {
		super("Удаление лотов в которых нет суммы предложения");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		ManagerFactory factory = new ManagerFactory();
		Document							protocol = factory.makeDocument(dc);
		factory.setActionAccess(acc);				

		try {
			// An exception that findCheckFailed picks out is shown on its own and not logged. Any
			// other exception has its stack trace logged and is then shown.
			removeTable(protocol);
		} catch (Exception e) {
			// при ошибки проверки
			Exception	errorCheck = new ToolsScript().findCheckFailed(e);
			if (errorCheck != null) {
				e = errorCheck;
			}
			else {
				Msg.logStackTrace(e);
			}
			MsgBox.showErrorMessage("Ошибка", e);
		}
	}
	
	/**
	 * Удаление лотов с нулевым PRICEOFFER.
	 * 
	 * @param protocol
	 * @throws Exception
	 */
	private void removeTable(Document protocol) throws Exception {
    	Table			lots = protocol.table("OPENING_LOT");
    	BigDecimal		zero = new BigDecimal(0);
    	// getCountRows is read again on every pass because rows are removed during the loop.
    	for(int i = 0; i < lots.getCountRows(); i++) {
    		BigDecimal		value = lots.cell("PRICEOFFER", i).getNumValue(0.0);
    		// compareTo ignores scale, so 0, 0.0 and 0.00 all count as zero. Equals would not
    		// match them.
    		if (zero.compareTo(value) == 0) {
    			// Removing a row shifts the next rows up, so i is stepped back. Without this, the
    			// row after each removed lot would never be checked.
    			removeRowLot(protocol, lots, i--);
    		}
    	}
    }
	
	/**
	 * Удаление строки таблицы с данными лота и его ингридиентов.
	 * 
	 * @param protocol
	 * @param lots
	 * @param indexLot
	 * @throws ObjectNotFoundException 
	 */
	private void removeRowLot(Document protocol, Table lots, int indexLot) throws ObjectNotFoundException {
		// удаление строки из таблицы OPENING_LOT с каскадным удаление её в слейве-таблицах
		// также удаление всей цепочки слейвов
		removeTableRow(protocol, lots, indexLot);
	}	

	/**
	 * Удаление строки таблицы с данными лота и его ингридиентов.
	 * 
	 * @param document
	 * @param table
	 * @param rowIndex
	 * @throws ObjectNotFoundException 
	 */
	private void removeTableRow(Document document, Table table, int rowIndex) throws ObjectNotFoundException {
		// The map is rebuilt from the repository for each removed lot. It holds every table
		// reachable from this table through foreign keys.
		Map<String, String[]>	mapSlaveNames = new HashMap<String, String[]>();

		// создать имена таблиц слейвов
		createSlaveNames(mapSlaveNames, document.getType(), table.getName());

		// удалить строку и все зависимые slave строки
		removeSlaveTables(document, table, rowIndex, mapSlaveNames);
	}	
	
	private void removeSlaveTables(Document document, Table table, int rowIndex, Map<String, String[]> mapSlaveNames) {
		String[]		names = mapSlaveNames.get(table.getName()); 

		for (String slaveTableName : names) {
			Table		slaveTable = document.getTable(slaveTableName);
			// The rows of the slave table that belong to the given master row.
			Table		subTable = slaveTable.getSubTable(table, rowIndex);
			int			size = subTable.size();
			
			// надо удалить все дочерние элементы
			if (size > 0) {
				// есть последующие слейвы?
				String[]		childs = mapSlaveNames.get(subTable.getName());
				
				// The subtable's name must be a key put by createSlaveNames.
				if (childs.length > 0) {
					// есть последующие, надо удалить всю цепочку
					while (subTable.getCountRows() > 0) {
						// Each call removes row 0 of subTable, so this loop ends only because
						// every call shrinks subTable.
						removeSlaveTables(document, subTable, 0, mapSlaveNames);
					}
				} else {
					// нет последующих элментов, можно удалить всю subTable
					subTable.removeRows(0, size - 1);
				}
			}
		}
		
		// удалить master строку
		table.removeRow(rowIndex); 
	}	

	/**
	 * Заполняет карту имен таблиц-слейвов.
	 * 
	 * @param mapSlaveTables	объект, заполненный методом: ключ - имя таблицы, значение - список имен таблиц
	 * @param documentType		тип документа
	 * @param tableName			имя таблицы 
	 * @throws ObjectNotFoundException
	 */
	private void createSlaveNames(Map<String, String[]> mapSlaveTables, String documentType, String tableName) throws ObjectNotFoundException {
		// найти slave таблицы
		String[]		slaveNames = findSlaveTables(documentType, tableName);

		// запомнить найденные таблицы
		mapSlaveTables.put(tableName, slaveNames);
		
		// рекурсивный поиск слейвов второго и т.д. уровней
		for (String name : slaveNames) {
			// Recursion stops at tables with no slaves. If the foreign keys form a cycle, it never
			// ends.
			createSlaveNames(mapSlaveTables, documentType, name);
		}
	}
	
	/**
	 * Поиск имен таблиц-слейвов для master-таблицы.
	 * 
	 * @param documentType		тип документа
	 * @param tableName			имя таблицы		
	 * @return					массив имен таблиц
	 */
	private String[] findSlaveTables(String documentType, String tableName) throws ObjectNotFoundException {
		Repository 		repository = Repository.getInstance();
		int 			docTypeID = repository.findDocTypeByName(documentType).getDBID();
		int 			masterTableID = repository.findContentByName(docTypeID, tableName).getID();
		ConstraintForeignKey[]		foreignKeys = repository.findForeignKeysByMasterTable(masterTableID);
		// An empty array here ends the recursion in createSlaveNames.
		String[] 		result = new String[foreignKeys.length];

		for(int i = 0; i < foreignKeys.length; i++){
			int 		slaveTableID = foreignKeys[i].getTableID();
			String 		slaveTableName = repository.findContentByID(slaveTableID).getName();

			result[i] = slaveTableName;
		}
		return result;
	}

}
