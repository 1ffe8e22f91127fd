package com.priretec.courier.format.legacy.fomat;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.GUID;

/**
 * Outgoing packet. Besides the IStatPacket fields, it carries organisation and report data as
 * plain strings.
 */
public class StatPacketOut implements IStatPacket {
	/**
	 * Both constructors set this version. setVersion may replace it, even with null.
	 */
	private final String ATTR_VERSION_DEFAULT = "Стат:1.0";
	private String version = null;
	private String packetID = null;
	private String exchangeType = null;
	private String transactionType = null;
	private String cryptoType = null;
	private final List<IStatDocument> documents = new ArrayList<IStatDocument>();
	private StatSender sender = null;
	private StatCorrespondent correspondent = null;
	/**
	 * Название организации
	 */
	private String orgName;
	/**
	 * ИНН организации
	 */
	private String inn;
	/**
	 * ОКПО организации
	 */
	private String okpo;
	/**
	 * Код формы отчета
	 */
	private String codeForm;
	/**
	 * Имя формы отчета
	 */
	private String nameForm;
	/**
	 * Год отчета
	 */
	private String year;
	/**
	 * Тип отчета
	 */
	private String reportType;
	/**
	 * Тип периода
	 */
	private String periodType;
	/**
	 * Номер периода
	 */
	private String periodNumber;
	/**
	 * Номер отчета
	 */
	private String reportNumber;
	/**
	 * Тип обмена
	 */
	private String exchangeTypeID;
	/**
	 * Тип транзакции
	 */
	private String transactionTypeID;

	/**
	 * Exchange, transaction and crypto types stay null until their setters are called.
	 */
	public StatPacketOut() {
		version = ATTR_VERSION_DEFAULT;
	}

	/**
	 * Argument order is crypto, exchange, transaction, unlike the field order. StatPacketIn passes
	 * them in this order.
	 */
	public StatPacketOut(String cryptoType, String exchangeType,
			String transactionType) {
		this.exchangeType = exchangeType;
		this.transactionType = transactionType;
		this.cryptoType = cryptoType;
		version = ATTR_VERSION_DEFAULT;
	}

	@Override
	public void addDocument(IStatDocument doc) {
		// No null or duplicate check. Documents keep insertion order.
		documents.add(doc);

	}

	@Override
	public List getDocuments() {

		// Returns the internal list, so changes made through it show in the packet.
		return documents;
	}

	@Override
	public String getVersion() {

		return version;
	}

	@Override
	public void setVersion(String version) {

		this.version = version;
	}

	@Override
	public String getPacketId() {

		// Null until setPacketId is called; no constructor sets it.
		return packetID;
	}

	@Override
	public void setPacketId(String packetID) {

		// After any call the id is never null. An empty string is kept as given.
		if (packetID != null)
			this.packetID = packetID;
		else
			this.packetID = GUID.createNew().plainLocase();

	}

	@Override
	public String getExchangeType() {

		return exchangeType;
	}

	@Override
	public void setExchangeType(String exchangeType) {

		this.exchangeType = exchangeType;
	}

	@Override
	public String getTransactionType() {

		return transactionType;
	}

	@Override
	public void setTransactionType(String transactionType) {

		this.transactionType = transactionType;
	}

	@Override
	public String getCryptoType() {

		return cryptoType;
	}

	@Override
	public void setCryptoType(String cryptoType) {

		this.cryptoType = cryptoType;
	}

	@Override
	public void setSender(StatSender sender) {

		this.sender = sender;

	}

	@Override
	public void setCorrespondent(StatCorrespondent correspondent) {
		this.correspondent = correspondent;
	}

	@Override
	public StatSender getSender() {

		return sender;
	}

	@Override
	public StatCorrespondent getCorrespondent() {

		return correspondent;
	}

	/**
	 * Сохранить название организации
	 * 
	 * @param orgName
	 *            Название организации
	 */
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Сохранить ИНН организации
	 * 
	 * @param inn
	 *            ИНН организации
	 */
	public void setInn(String inn) {
		this.inn = inn;
	}

	/**
	 * Сохранить ОКПО организации
	 * 
	 * @param okpo
	 *            ОКПО организации
	 */
	public void setOKPO(String okpo) {
		// Setter is setOKPO, getter is getOkpo.
		this.okpo = okpo;
	}

	/**
	 * Сохранить код формы отчета
	 * 
	 * @param codeForm
	 *            код формы отчета
	 */
	public void setCodeForm(String codeForm) {
		this.codeForm = codeForm;
	}

	/**
	 * Сохранить имя формы отчета
	 * 
	 * @param nameForm
	 *            имя формы отчета
	 */
	public void setNameForm(String nameForm) {
		this.nameForm = nameForm;
	}

	/**
	 * Сохранить год отчета
	 * 
	 * @param year
	 *            год отчета
	 */
	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * Сохранить тип отчета
	 * 
	 * @param reportType
	 *            тип отчета
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * Получить название организации
	 */
	public String getOrgName() {
		return orgName;
	}

	/**
	 * Получить ИНН организации
	 */
	public String getInn() {
		return inn;
	}

	/**
	 * Получить ОКПО организации
	 */
	public String getOkpo() {
		return okpo;
	}

	/**
	 * Получить код формы отчета
	 */
	public String getCodeForm() {
		return codeForm;
	}

	/**
	 * Получить имя формы отчета
	 */
	public String getNameForm() {
		return nameForm;
	}

	/**
	 * Получить год отчета
	 */
	public String getYear() {
		return year;
	}

	/**
	 * Получить тип отчета
	 */
	public String getReportType() {
		return reportType;
	}

	/**
	 * Сохранить тип периода отчета
	 * 
	 * @param periodType
	 *            тип периода отчета
	 */
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/**
	 * Получить тип периода отчета
	 */
	public String getPeriodType() {
		return periodType;
	}

	/**
	 * Сохранить номер периода отчета
	 * 
	 * @param periodNumber
	 *            номер периода отчета
	 */
	public void setPeriodNumber(String periodNumber) {
		this.periodNumber = periodNumber;
	}

	/**
	 * Получить номер периода отчета
	 */
	public String getPeriodNumber() {
		return periodNumber;
	}

	/**
	 * Сохранить номер отчета
	 * 
	 * @param reportNumber
	 *            номер отчета
	 */
	public void setReportNumber(String reportNumber) {
		this.reportNumber = reportNumber;
	}

	/**
	 * Получить номер отчета
	 */
	public String getReportNumber() {
		return reportNumber;
	}

	/**
	 * exchangeTypeID and transactionTypeID are independent of exchangeType and transactionType; no
	 * setter touches the other pair.
	 */
	public String getExchangeTypeID() {
		return exchangeTypeID;
	}

	public String getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(String transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public void setExchangeTypeID(String exchangeTypeID) {
		this.exchangeTypeID = exchangeTypeID;
	}
}
