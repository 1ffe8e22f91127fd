package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/* заполнение таблицы лотов по данным закупки*/

public class FillTableLots {

	private Map <String, String> mapLotInfo;
	private Map <String, String> mapLotInfoCopyIsEmpty;
	private Map <String, String> mapLotSum;
	private String columnNumberLot;
	private boolean fromDemand;
	private boolean fromPurchase;
	private boolean toOpening;
	private boolean isSpecQuot;
	
	protected boolean isFromDemand() {
		return fromDemand;
	}

	protected boolean isFromPurchase() {
		return fromPurchase;
	}

	protected boolean isToOpening() {
		return toOpening;
	}

	private void init(String nameSourceTable, String nameTargetTable) {
		// The flags must be set before the maps are built, because every create method branches on
		// them; isSpecQuot in particular decides whether LIMIT enters mapLotSum.
		toOpening = "OPENING_LOT".equals(nameTargetTable);
		//проверка на тип котировок для определения полей сумм и объемов
		isSpecQuot = "SP_RATING_LOT".equals(nameTargetTable);

		fromDemand = "DemandAgreement".equals(nameSourceTable);
		fromPurchase = "PurchaseCard".equals(nameSourceTable);
				
		// Names are compared case-sensitively. For any source table other than DemandAgreement or
		// PurchaseCard, all maps stay empty and columnNumberLot is null.
		mapLotInfo = createMapLotInfo(nameSourceTable);
		mapLotInfoCopyIsEmpty = createMapLotInfoCopyIsEmpty(nameSourceTable);
		mapLotSum = createMapLotSum(nameSourceTable);

		columnNumberLot = mapLotInfo.get("NUMBERLOT");
	}
	/*------описание синонимов--------*/
	
	private Map <String,String> createMapLotInfo(String name) {
		Map <String, String> map = new HashMap<String, String>();
		if (isFromDemand()) {
			map.put("NUMBERLOT","T_DA_NumberLot"); 
			map.put("NAMELOT","T_DA_NameLot"); 
			map.put("CRITERION","CRITERION"); 
		}
		else if (isFromPurchase()) {
			map.put("NUMBERLOT","T_NumberLot"); 
			map.put("NAMELOT","T_NameLot"); 
			map.put("CRITERION","CRITERION"); 
		}
		return map;
	}

	protected Map <String,String> createMapLotInfoCopyIsEmpty(String name) {
		// A capacity of 1 with a load factor of 1 holds the single entry each branch adds without
		// resizing.
		Map <String, String> map = new HashMap<String, String>(1, 1);
		if (isFromDemand()) {
			if (isToOpening()) {
				// Keys are target columns and values are source columns; the opening protocol uses
				// the _S variants.
				map.put("CODEMEAS_S", "T_DA_CodeMeas");
			}
			else {
				map.put("CODEMEAS", "T_DA_CodeMeas");
			}
		}
		else if (isFromPurchase()) {
			if (isToOpening()) {
				map.put("CODEMEAS_S", "T_UnitVolume");
			}
			else {
				map.put("CODEMEAS", "T_UnitVolume");
			}
		}
		return map;
	}

	protected Map <String,String> createMapLotSum(String name) {
		Map <String, String> map = new HashMap<String, String>();
		if (isFromDemand()) {
			map.put("LIMIT", "T_DA_LimitSum"); 
			if (isToOpening()) {
				map.put("VOLUME_S", "T_DA_Volume"); 
			}
			else {
				map.put("VOLUME", "T_DA_Volume"); 
			}
		}
		else if (isFromPurchase()) {
			//для спецкотировок не заполняем поле LIMIT
			
			if(!isSpecQuot){
				// Leaving LIMIT out of the map also keeps clearLot from zeroing it, so an existing
				// LIMIT survives a refill.
				map.put("LIMIT", "T_PriceOffer");
			}
			if (isToOpening()) {
				map.put("VOLUME_S", "T_OfferVolume"); 
			}
			else {
				map.put("VOLUME", "T_OfferVolume"); 
			}
		}
		return map;
	}
	
	/*------основной метод заполнения таблицы лотов--------*/
	public void fillLots(Table sourceTable, Table targetTable) throws Exception {
		//подготовка данных для чтения
		//по наименованиям обеих таблиц (источника и целевой)
		//создаются карты map для переноса данных согласно синонимам
		//определяется колонка номера лота в источнике
		init(sourceTable.getName(), targetTable.getName());
		
		//очистка данных суммы и объема, по информации из строки источника
		clearLots(sourceTable, targetTable);
		//заполнение таблицы по данным источника
		addLots(sourceTable, targetTable);
	}
	
	/*------метод очистки информации--------*/

	private void clearLots(Table sourceTable, Table targetTable) throws Exception {
		//для всех строк в таблице закупки
		for (int sourceIndex = 0; sourceIndex < sourceTable.getCountRows(); sourceIndex++) {
			//перейти к строке в таблице и получить значение поля номера лота (mapLotInfo.get("NUMBERLOT"))
			TableRow sourceRow = sourceTable.getRow(sourceIndex);
			int numberLot = getNumberLot(sourceRow);
			//найти строку лота в таблице лотов, где поле NUMBERLOT = numberLot
			int targetIndex = findLotByNumber(targetTable, numberLot);
			// Clearing must finish before addLots runs: sums are accumulated, so without zeroing,
			// a second run would double every total. Only lots present in the source are zeroed;
			// other target rows keep their values, and a lot repeated in the source is simply
			// zeroed again.
			if (targetIndex >= 0) {
				TableRow lotRow = targetTable.getRow(targetIndex);
				clearLot(lotRow); //очистить суммы и объемы в целевой строке
			}
		}
	}
	
	/*Методы заполнения целевой таблицы*/
	private void addLots(Table sourceTable, Table targetTable) throws Exception {
		//соответствие колонок, имеющихся и в приемнике, и в источнике, по синонимам mapLotInfo
		Map<String, String> mapColumn = ToolsOAPI.getContainsName(targetTable.getColumns(), sourceTable.getColumns(),
				mapLotInfo);
		//цикл по всем строкам исходных данных
		for (int sourceIndex = 0; sourceIndex < sourceTable.getCountRows(); sourceIndex++) {
			TableRow sourceRow = sourceTable.getRow(sourceIndex);
			//получить значение поля NUMBERLOT источника
			int numberLot = getNumberLot(sourceRow);
			
			//найти лот в приемнике по полю NUMBERLOT
			int targetIndex = findLotByNumber(targetTable, numberLot);
			//если не найден - добавить новую строку в приемнике
			if(targetIndex < 0) {
				// An unmatched lot is appended at the end and then filled by the copy steps below.
				targetIndex = targetTable.getCountRows();
				targetTable.addRow(targetIndex);
			}
			TableRow lotRow = targetTable.getRow(targetIndex);
			//скопировать колонки, содержащиеся и в источнике и в приемнике, из map
			ToolsOAPI.copyFields(lotRow, sourceRow, mapColumn); 
			//копирование колонок только если в приемнике колонка пустая
			copyValues(lotRow, sourceRow, mapLotInfoCopyIsEmpty); 
			//добавить суммы и объем со строки источника к строке приемника
			addLotFromDemand(lotRow, sourceRow);
		}
	}
	
	/**
	 * The column comes from init, so this only works after fillLots has called init.
	 */
	private int getNumberLot(TableRow sourceRow) {
		//вернуть значение поля columnNumberLot = NUMBERLOT строки sourceRow
		return sourceRow.getCell(columnNumberLot).getIntValue(0);
	}

	private void clearLot(TableRow lotRow) throws Exception {
		//обнулить колонки инфы о сумме и объеме из map, перебрав целевые поля
		for (String columnName : mapLotSum.keySet()) {
			// Set to zero so the additions that follow start from a known value.
			lotRow.getCell(columnName).setNumValue(0.0);
		}
	}

	/**
	 * Adds every mapLotSum source column onto its target column, so source rows sharing a lot
	 * number accumulate. For example, volumes 10 and 5 for lot 3 give VOLUME 15 after the clear.
	 */
	private void addLotFromDemand(TableRow lotRow, TableRow sourceRow) throws Exception {
		for (Map.Entry<String, String> entry : mapLotSum.entrySet()) {
			String target = entry.getKey();
			String source = entry.getValue();
			//добавить к значению целевого поля значение поля из источника
			addNumber(lotRow.getCell(target), sourceRow.getCell(source)); 
		}
	}
	
	/*метод сложения целевой записи и источника*/
	private void addNumber(Cell target, Cell source) throws Exception {
		//получаем числовые значения и складываем их
		BigDecimal a = target.getNumValue(0.0);
		// BigDecimal keeps sums exact: 100.10 plus 20.20 gives 120.30 with no binary rounding
		// error.
		BigDecimal b = source.getNumValue(0.0);
		BigDecimal c = a.add(b);
		//записываем сумму в целевое поле
		target.setNumValue(c);
	}

	/**
	 * Linear scan where the first row with the number wins and rows with an empty NUMBERLOT are
	 * skipped; returns -1 when the lot is absent. The target column is always named NUMBERLOT,
	 * whereas the source column comes from mapLotInfo.
	 */
	private int findLotByNumber(Table tableLot, int numberLot) throws Exception {
		for (int i = 0; i < tableLot.getCountRows(); i++) {
			//получаем значение столбца NUMBERLOT и сравниваем его с numberLot
			Cell cell = tableLot.getCell("NUMBERLOT", i);
			//если такая строка находится, то вернуть ее номер
			if (!cell.isNull()) {
				if (cell.getIntValue() == numberLot) {
					return i;
				}
			}
		}
		//не найдено
		return -1;
	}

	private void copyValues(TableRow targetRow, TableRow sourceRow, Map<String, String> map) throws Exception {
		//брать из sourceRow значение по source, и присвоить значение в targetRow по target
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String target = entry.getKey();
			String source = entry.getValue();
			Cell targetCell = targetRow.getCell(target);
			Cell sourceCell = sourceRow.getCell(source);
			String targetValue = targetCell.getStringValue();
			//если значение приемника NULL или пустая строка, то в приемник кладем значение с источника
			if (isEmpty(targetValue)) {
				targetCell.setStringValue(sourceCell.getStringValue());
			}
		}
	}

	private boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
	
}
