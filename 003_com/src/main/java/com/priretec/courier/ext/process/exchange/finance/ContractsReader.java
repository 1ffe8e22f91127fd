/*
 * Builds in memory the data that ContractWriter stores for one register number. findContracts
 * loads the matching documents, and createRNK turns the owner contract and its last agreement into
 * one register map. createPayments flattens each document's payment stage table into payment maps,
 * createLS groups those payments into account maps and links each payment to its group, and
 * calcSumRNK sums the groups into the register price. The map keys are the same as the writer's
 * column name lists, and createLS must run after createPayments and before calcSumRNK.
 */
package com.priretec.courier.ext.process.exchange.finance;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.util.DBMS;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Выбор договоров.<br>
 * @see ContractWriter
 * @see ContractExport
 */
class ContractsReader {
	/**
	 * Created lazily by getToolsContract with this reader's repository, so setFactory must be
	 * called first.
	 */
	private ToolsContract toolsContract;
	private ManagerFactory factory;
	
	ManagerFactory getFactory() {
		return factory;
	}
	
	void setFactory(ManagerFactory factory) {
		this.factory = factory;
	}
	
	public Collection<Document> findContracts(String numberRNK) throws Exception {
		List<Document> result = new ArrayList<Document>();
		DBMS dbms = Session.getCoreManager().getDBMS();
		// The connection is locked for the query and released in the finally block even when a
		// document lookup fails.
		dbms.lockConnection();
		try {
			PreparedStatement stmt = dbms.getStatement("Search.ContractByPaymentState");
			try {
				stmt.setString(1, numberRNK);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						int docId = rs.getInt(1);
						Document find = getRepository().getDocs().find(docId);
						// Documents found as trash are dropped, and the result keeps the row order
						// of the query.
						if (!ToolsOAPI.isTrashDocument(find)) {
							result.add(find);
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			dbms.releaseConnection();
		}
		return result;
	}
	
	public ToolsContract getToolsContract() {
		if (toolsContract == null) {
			toolsContract = new ToolsContract();
			toolsContract.setRepository(getRepository());
		}
		return toolsContract;
	}
	
	public Repository getRepository() {
		return getFactory().getRepository();
	}
	
	Map<String, Object> createRNK(Collection<Document> contracts) throws Exception {
		// The owner contract supplies only DATECONCLCON and NUMGENCON. Every other field comes
		// from the last agreement, so later agreements override the original terms.
		Document first = getToolsContract().findOwnerContract(contracts);
		Document last = getToolsContract().findLastAgreement(contracts);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("REESTNUMCON", last.field("ReestNumCon").getStringValue());
		result.put("CLIENT", last.field("Client").getStringValue());
		result.put("CLIENTINN", findINNByClientCode(last.field("ClientCode").getStringValue()));
		result.put("PROVIDER", last.field("Provider").getStringValue());
		result.put("INN", last.field("INN").getStringValue());
		java.util.Date dateConcl = first.field("DateConclCon").getDateValue();
		java.util.Date  dateEnd = last.field("DateEnd").getDateValue();
		// Null dates are left out of the map, and ContractWriter then binds them as SQL NULL.
		if (dateConcl != null) {
			result.put("DATECONCLCON", new java.sql.Date(dateConcl.getTime()));
		}
		if (dateEnd != null) {
			result.put("DATEEND", new java.sql.Date(dateEnd.getTime()));
		}
		result.put("TYPEPACT", last.field("TypePact").getStringValue());
		result.put("NUMGENCON", first.field("NumGenCon").getStringValue());
		result.put("SUBJECTCON", last.field("SubjectCon").getStringValue());
		result.put("CONDITIONPAY", last.field("CONDITIONPAY").getStringValue());
		// DATETIMEREGISTER is the time of this export, while REGISTERDATE is taken from the last
		// agreement's registration attribute.
		result.put("DATETIMEREGISTER", new Timestamp(System.currentTimeMillis()));
		String modePlacing = last.field("ModePlacing").getStringValue();
		String typePact = last.field("TypePact").getStringValue();
		// For this one combination of placing mode and contract type, CONDITIONPAY is replaced by
		// the placing mode text itself.
		if (modePlacing.equals("Публичная закупка") && typePact.equals("Счет")) {
			result.put("CONDITIONPAY", modePlacing);
		}
		result.put("REGISTERDATE", new Timestamp(last.getAttributes().getRegisterDate().getTime()));
		java.util.Date dateInReestr = last.field("DateInReestr").getDateValue();
		if (dateInReestr != null) {
			result.put("DATEINREESTR", new java.sql.Date(dateInReestr.getTime()));
		}
		return result;
	}
	
	/**
	 * Находит ИНН клиента по его коду в справочнике zak_pok.
	 * @param clientCode код клиента
	 * @return ИНН клиента
	 * @throws Exception
	 */
	private String findINNByClientCode(String clientCode) throws Exception {
		// A capacity of 1 with a load factor of 1 fits the single lookup key.
		Map<String, String> dictParams = new HashMap<String, String>(1, 1);
		dictParams.put("KOD", clientCode);
		
		DictionaryValueDefault dictReader = new DictionaryValueDefault();
        dictReader.setDictionary("zak_pok");
        dictReader.setField("INN");
        dictReader.setParameters(dictParams);
        return dictReader.getValue();
	}

	List<Map<String, Object>> createPayments(Collection<Document> contracts) throws Exception {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// Payments from all documents go into one list, so rows from different agreements can
		// later share an account group.
		for (Document contract : contracts) {
			createPayments(result, contract);
		}
		return result;
	}

	private void createPayments(List<Map<String, Object>> listPayments, Document contract) throws Exception {
		Table tablePayments = contract.table("PaymentStage");
		for (int rowIndex = 0; rowIndex < tablePayments.getCountRows(); rowIndex++) {
			TableRow payment = tablePayments.row(rowIndex);
			Map<String, Object> mapLS = createPayment(payment);
			String code = (String)mapLS.get("RAWCODEZAK");
			// Rows with a null or empty RAWCODEZAK are dropped here, so they never reach an
			// account group or the price.
			if (code != null && code.length() > 0) {
				listPayments.add(mapLS);
			}
		}
	}

	private Map<String, Object> createPayment(TableRow payment) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("REESTNUMCON", payment.cell("T_PS_ReestrNum").getStringValue());
		result.put("LS", payment.cell("T_PS_LS").getStringValue());
		result.put("RAWCODEZAK", payment.cell("T_PS_RawCodeZak").getStringValue());
		result.put("TARGETCODE", payment.cell("T_PS_TargetCode").getStringValue());
		result.put("ECONOMICCODE", payment.cell("T_PS_EconomicCode").getStringValue());
		result.put("KODRAS", payment.cell("T_PS_KodRas").getStringValue());
		result.put("FUNCCODE", payment.cell("T_PS_FuncCode").getStringValue());
		result.put("VEDCODE", payment.cell("T_PS_VedCode").getStringValue());
		result.put("KDE", payment.cell("KDE").getStringValue());
		result.put("SUMPAY", payment.cell("T_PS_SumPay").getNumValue(0.0));
		java.util.Date datePay = payment.cell("T_PS_DatePay").getDateValue();
		// A missing payment date becomes the current date, and that date also sets YEARBUDGET for
		// the row.
		if (datePay == null) {
			datePay = new java.util.Date();
		}
		result.put("DATEPAY", new java.sql.Date(datePay.getTime()));
		result.put("YEARBUDGET", getYearPay(datePay));
		return result;
	}

	/**
	 * Returns the calendar year of datePay, using the default time zone and locale calendar.
	 */
	private Integer getYearPay(java.util.Date datePay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(datePay);
		int yearPay = calendar.get(Calendar.YEAR);
		return new Integer(yearPay);
	}

	List<Map<String, Object>> createLS(List<Map<String, Object>> listPayments) throws Exception {
		List<Map<String, Object>> listLS = new ArrayList<Map<String, Object>>();
		Iterator<Map<String, Object>> itPayments = listPayments.iterator();
		while (itPayments.hasNext()) {
			Map<String, Object> mapPayment = itPayments.next();
			addPayment(listLS, mapPayment);
		}
		return listLS;
	}

	/**
	 * Adds the payment to the first account map whose fields all match it, or else starts a new
	 * one. In both cases that map is stored under -RELATION-LS- in the payment. For example,
	 * payments of 100 and 50 with equal codes, account and budget year end up in one account map
	 * with SUMPAYALL 150, and both payments point to it.
	 */
	private void addPayment(List<Map<String, Object>> listLS, Map<String, Object> mapPayment) {
		boolean find = false;
		Iterator<Map<String, Object>> itLS = listLS.iterator();
		while (!find && itLS.hasNext()) {
			Map<String, Object> mapLS = itLS.next();
			if (isEqualsPaymentAndLS(mapPayment, mapLS)) {
				find = true;
				// SUMPAYALL and SUMPAY are cast to BigDecimal, so the payment sums must hold
				// BigDecimal values.
				BigDecimal valueLS = (BigDecimal)mapLS.get("SUMPAYALL");
				BigDecimal valuePayment = (BigDecimal)mapPayment.get("SUMPAY");
				valueLS = valueLS.add(valuePayment);
				mapLS.put("SUMPAYALL", valueLS);
				mapPayment.put("-RELATION-LS-", mapLS);
			}
		}
		if (!find) {
			Map<String, Object> mapLS = new HashMap<String, Object>();
			mapLS.put("REESTNUMCON", mapPayment.get("REESTNUMCON"));
			mapLS.put("LS", mapPayment.get("LS"));
			mapLS.put("RAWCODEZAK", mapPayment.get("RAWCODEZAK"));
			mapLS.put("TARGETCODE", mapPayment.get("TARGETCODE"));
			mapLS.put("ECONOMICCODE", mapPayment.get("ECONOMICCODE"));
			mapLS.put("KODRAS", mapPayment.get("KODRAS"));
			mapLS.put("FUNCCODE", mapPayment.get("FUNCCODE"));
			mapLS.put("VEDCODE", mapPayment.get("VEDCODE"));
			mapLS.put("KDE", mapPayment.get("KDE"));
			mapLS.put("YEARBUDGET", mapPayment.get("YEARBUDGET"));
			mapLS.put("SUMPAYALL", mapPayment.get("SUMPAY"));
			listLS.add(mapLS);
			mapPayment.put("-RELATION-LS-", mapLS);
		}
	}

	/**
	 * Compares only the keys present in the account map, and a key that is null on both sides
	 * counts as equal. Because the result starts true and is combined with &&, one differing key
	 * makes the maps unequal, though every entry is still visited.
	 */
	boolean isEqualsPaymentAndLS(Map<String, Object> mapPayment, Map<String, Object> mapLS) {
		boolean result = true;
		Iterator<Map.Entry<String, Object>> itLS = mapLS.entrySet().iterator();
		while (itLS.hasNext()) {
			Map.Entry<String, Object> entry = itLS.next();
			String key = entry.getKey();
			if ("SUMPAYALL".equals(key)) { // skip this field
				continue;
			}
			Object valueLS = entry.getValue();
			Object valuePayment = mapPayment.get(key);
			result = result && compare(valueLS, valuePayment);
		}
		return result;
	}

	private boolean compare(Object left, Object right) {
		if (left == right) {
			return true;
		}
		if (left == null || right == null) {
			return false;
		}
		return left.equals(right);
	}

	/**
	 * Сумма РНК по всем лицевым счетам, сохраняется в поле PRICE.
	 */
	void calcSumRNK(Map<String, Object> mapRNK, List<Map<String, Object>> listLS) {
		// Adds up SUMPAYALL over every account map, so PRICE is zero when there are no accounts.
		// Each kept payment's sum went into exactly one account, so PRICE equals the total of all
		// kept payments.
		BigDecimal result = new BigDecimal(0);
		Iterator<Map<String, Object>> it = listLS.iterator();
		while (it.hasNext()) {
			Map<String, Object> mapLS = it.next();
			BigDecimal valueLS = (BigDecimal)mapLS.get("SUMPAYALL");
			result = result.add(valueLS);
		}
		mapRNK.put("PRICE", result);
	}
}
