package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Описание:
 * Класс реализует создание протокола допуска (PR_ADMITTANCE)
 */
public class CreateProtocolAdmittance extends CreateProtocolOpening {

	/**
	 * Точка входа в процесс, Алгоритм работы описан в цепочке вызовов
	 */
	public void execute(Document document) throws Exception {
		// An existing admittance protocol is reused and filled again; a new one is made only when
		// none was found.
		doBefore(document);
		findProtocolAdmittance(false);
		findIssue();
		if(protocolAdmittance == null){
			createProtocol();
		}
		fill();

		// Links are made only while the id is 0, so filling an existing protocol again does not
		// repeat them.
		if(protocolAdmittance.getId() == 0){
			makeLinks();
		}
		doAfter(protocolAdmittance, "Протокол допуска не создан.");
	}

	/**
	 * 
	 * Проверяет способ размещения в документе На покупку при создании протокола
	 * Допустимые значения MODEPLACING: 
	 * 		Котировки по ЧС
	 * 		Аукцион 
	 * 		Аукцион СМП 
	 */
	@Override
	protected void validateModePlacing() throws Exception {
		// Keys are the accepted MODEPLACING values; each value is the word form passed along with
		// that key.
		Map<String, String> mapMode = new HashMap<String, String>();
		mapMode.put("Котировки по ЧС", "котировок по ЧС");
		mapMode.put("Аукцион", "аукциона");
		mapMode.put("Аукцион СМП", "аукциона СМП");
		validateModePlacing(mapMode);
	}
	
	/**
	 * Функция создания документа "Протокола допуска"
	 */
	protected void createProtocol() throws Exception {
		protocolAdmittance = getRepository().getDocs().makeNewDocument("PR_ADMITTANCE");
	}
	
	/**
	 * Точка заполнения протокола. 
	 * 		Заполняем поля документа Протокола Допуска
	 * 		Генерируем номер протокола
	 * 		Заполняем общую информацию
	 * 		Заполняем таблицы из заявок
	 * 		Заполняем поля из справочника для типа Документа ADMIT_Protocol
	 * 		Заполняем поля из связанного Магазина, если нашли.
	 */
	private void fill() throws Exception{
		// The number is generated after the fields are filled. The dictionary and magazine steps
		// run last, after the tables.
		fillFields(protocolAdmittance);
		generateNumber(protocolAdmittance);
		fillGeneral();
		fillTablesFromIssues();
		fillFromDict(protocolAdmittance, "ADMIT_Protocol");
		fillFieldFromMagazine();
	}
	
	/**
	 * Функция заполняет поля из связанного Магазина
	 * Описание:
	 * 	findMagazine
	 * 	Если магазин найден копируем поля из карты параметров магазина в документ протокола
	 */
	private void fillFieldFromMagazine() throws Exception {
		Document magazine = findMagazine();
		// With no linked magazine, DatePublic and NumberPublic keep what the earlier steps set.
		if(magazine != null) {
			ToolsOAPI.copyFields(protocolAdmittance, magazine, createMapFieldsFromMagazine());
		}
	}
	
	/**
	 * Функция находит связанный Магазин
	 * Ищем Магазин в связанном документе На покупку
	 */
	private Document findMagazine() throws InternalErrorException {
		Document result = null;
		// With no purchase document, no lookup is done and null is returned.
		if(purchase != null) {
			result = ToolsOAPI.getLinkDocument(purchase, "MAGAZINE", "MAGAZINE");
		}
		return result;
	}

	/**
	 *  Функция создания списка полей из Документа на покупку
	 */
	protected Map<String,String> createMapFieldsFromPurchase(){
		Map<String,String> fields = new HashMap<String,String>(4,1.0f);
		fields.put("DatePr", "DateCons");
		fields.put("DateRating", "DateRating");
		fields.put("Address", "AddressOpening");
		// Address and AddressRating are both paired with AddressOpening.
		fields.put("AddressRating", "AddressOpening");
		return fields;
	}
	
	/**
	 * Функция создания списка полей из связанного магазина на покупку
	 * @return - Список идентификаторов
	 */
	private Map<String,String> createMapFieldsFromMagazine(){
		Map<String,String> fields = new HashMap<String,String>(2,1.0f);
		fields.put("DatePublic", "DatePublic");
		fields.put("NumberPublic", "NumberPublic");
		return fields;
	}

	/**
	 * Функция получает Таблицу поставщиков в протоколе
	 * @return - таблица поставщиков
	 */
	protected Table getTableSupl(){
		return protocolAdmittance.getTable("ADMIT_SUPPLIER");
	}

	/**
	 * Функция получает таблицу общей информации протокола
	 */
	protected Table getTargetTableGeneral(){
		return protocolAdmittance.getTable("ADMIT_GENERAL");
	}

	/**
	 * Функция создает связи к заявке и к Документу На покупку
	 */
	protected void makeLinks() throws Exception {
		ContainerLinks links = protocolAdmittance.getContent().getLinks();
		// The demand link is made only for a demand source; the purchase link is always made.
		if (isFromDemand()) {
			links.makeLink(demand, "PR_ADMITTANCE");
		}
		links.makeLink(purchase, "PR_ADMITTANCE");
	}
	
	/**
	 * Для протокола допуска поле не заполняется
	 * @param protocol - протокол 
	 * @param document - документ-источник для заполнения
	 * @param tableName - имя таблицы
	 */
	protected void fillFieldSystemOffer(Document protocol, Document document, String tableName) throws Exception {
	}
	
}
