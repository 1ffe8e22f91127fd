package com.priretec.courier.ext.process.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Описание:
 * Класс предназначен для создания таблицы лотов. Этот класс переопределяет 
 * методы заполнения таблицы "Лоты".
 */
public class CopyTableLots extends FillTableLots{
	
	/**
	 * Функция создания списка сумм в лоте
	 * Описание:
	 * 	Колонка LIMIT заполняется из T_DA_LimitSum, если документом-источником является заявка,
	 * 	или из T_PriceOffer, если документом-источником является документ на покупку.
	 * @param name - имя
	 * @return - таблица сумм
	 */
	protected Map<String, String> createMapLotSum(String name) {
		// Neither demand nor purchase as source gives an empty map, so LIMIT is not copied. The
		// name argument is not used.
		Map<String, String>map = new HashMap<String, String>();
		if(isFromDemand()){
			map.put("LIMIT", "T_DA_LimitSum");
		} else if (isFromPurchase()){
			map.put("LIMIT", "T_PriceOffer");
		}
		return map;
	}
	
	/**
	 * Функция создания списка информаций о лоте
	 * @param name - имя
	 * @return - пустая таблица
	 */
	protected Map<String, String> createMapLotInfoCopyIsEmpty(String name) {
		// Always empty, so no lot info columns are copied.
		return new HashMap<String, String>(1,1.0f);
	}
	
}
