package com.priretec.courier.ext.process.protocol;

/**
 * Interface fields are implicitly public static final; the interface itself is visible only within
 * this package.
 */
interface ProtocolConstants {

	//коды справочников связи
	public static final String DOC_DEMAND = "DEMANDAGREEMENT";//справ. Согласования Заявки на закупку
	public static final String DOC_PURCHASE ="PURCHASECARD"; //справ. Заказ на закупку
	public static final String DOC_PROTOCOL_OPENING = "PR_OPENING"; //справ. Протокол вскрытия
	public static final String DOC_PROTOCOL_CONSIDERATION = "PR_CONSIDERATION"; //справ. Протокол рассмотрения
	public static final String DOC_PROTOCOL_SESSION = "PR_SESSION"; //справ. Протокол заседания
	public static final String DOC_PROTOCOL_RAITING = "PR_RATING"; //справ. Протокол Рейтинг-листов
	public static final String DOC_CONTEST = "CONTEST"; //справ. Объявление о конкурсе
	public static final String DOC_DOCISSUE = "DOCISSUE"; //справ. Выдача документации
	public static final String DOC_PROTOCOL_ADMITTANCE = "PR_ADMITTANCE"; //справ. Протокол допуска
	public static final String DOC_PROTOCOL_AUCTION = "PR_AUCTION"; //справ. Рейтинг-лист аукциона
	public static final String DOC_MAGAZINE = "MAGAZINE"; //справ. Журнал общения
	
	//коды связей с Заявкой на закупку в протоколе
	public static final String LINK_DEMAND_PURCHASE = "PURCHASECARD"; //справ. Заказ на закупку
	public static final String LINK_DEMAND_PROTOCOL_OPENING = "PR_OPENING"; //справ. Протокол вскрытия
	public static final String LINK_DEMAND_PROTOCOL_CONSIDERATION = "PR_CONSIDERATION"; //справ. Протокол рассмотрения
	public static final String LINK_DEMAND_PROTOCOL_SESSION2 = "PR_SESSION2"; //справ. Протокол заседания-2 этапы/предварительный отбор
	public static final String LINK_DEMAND_PROTOCOL_SESSION3 = "PR_SESSION3"; //справ. Протокол подведения итогов
	public static final String LINK_DEMAND_PROTOCOL_RAITING = "PR_RATING"; //справ. Протокол Рейтинг-листов
	public static final String LINK_DEMAND_PROTOCOL_ADMITTANCE = "PR_ADMITTANCE"; //справ. Протокол допуска
	public static final String LINK_DEMAND_PROTOCOL_AUCTION = "PR_AUCTION"; //справ. Рейтинг-лист аукциона
	
	//коды связей с Заказом на закупку в протоколе
	public static final String LINK_CONTEST_PURCHASE = "CONTEST"; //справ. Объявление о конкурсе
	public static final String LINK_DOCISSUE_PURCHASE = "DOCISSUE"; //справ. Выдача документации
	public static final String LINK_MAGAZINE_PURCHASE = "MAGAZINE"; //справ. Журнал общения
	
	//коды полей
	public static final String FIELD_CONSPROCNUMBER = "CONSPROCNUMBER"; //номер процедуры
}
