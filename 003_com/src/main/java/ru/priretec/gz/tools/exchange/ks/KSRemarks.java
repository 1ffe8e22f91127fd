/*
 * Turns unprocessed rows of t_ks_arch_rnk_bo into repository documents inside one DBMS
 * transaction. doRemarks first fills in missing doc values from table_regkkon, then reads each row
 * that has a matching contract. A row with remark text fills or creates a REMARK document linked
 * to the contract; any other row creates a NOTICEREG document. After that the handled rows are
 * marked processed. SQL runs over the session DBMS, while documents are found, created and saved
 * through the ManagerFactory repository.
 */
package ru.priretec.gz.tools.exchange.ks;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.util.DBMS;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import ru.priretec.clf.Log;

class KSRemarks {
	private static final Log LOG = Log.getLogger(KSRemarks.class.getName());
	/**
	 * An existing REMARK is reused only when its folder path matches this path, ignoring case.
	 */
	private static final String WORK_FOLDER_PATH = "Центральная система\\Регистрация документов\\Контроль входящих документов\\Рабочие";
	private static final String EMPTY_STRING = "";
	private DBMS dbms;
	private ManagerFactory factory;
	/**
	 * Shared by the notice text and the remark rows. The instance is per object because
	 * SimpleDateFormat keeps internal state.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss");

	public KSRemarks() throws Exception {
		configure();
	}

	public void doRemarks() throws Exception {
		dbms.openTransaction();
		try {
			// подготовка данных
			prepare();
			Statement boStatement = dbms.getStatement();
			try {
				int processed = 0;
				int nullRemarks = 0;
				int remarks = 0;
				// выборка записей из архивной таблицы БО
				ResultSet boResultSet = boStatement.executeQuery(
						"select b.reestnumcon, b.remark, b.bonumber, b.bodate, max(r.doc) regkkondoc, b.doc, b.clientls, b.allcodes, b.dateinreestr, b.import_date, b.summa, z.systemname, z.kod from table_regkkon r, t_ks_arch_rnk_bo b left join qref_zak_pok z on b.clientinn=z.inn where b.processed=0 and r.t_reestnumcon_regkkon=b.reestnumcon and not (b.bonumber is null and b.remark is null) group by b.reestnumcon, b.remark, b.bonumber, b.bodate, b.doc, b.clientls, b.allcodes, b.dateinreestr, b.import_date, b.summa, z.systemname, z.kod");
				try {
					while (boResultSet.next()) {
						// считывание параметров
						String reestnumcon = boResultSet.getString("reestnumcon");
						String remark = boResultSet.getString("remark");
						String bonumber = boResultSet.getString("bonumber");
						String clientls = boResultSet.getString("clientls");
						String allcodes = boResultSet.getString("allcodes");
						String systemname = boResultSet.getString("systemname");
						String kod = boResultSet.getString("kod");
						Timestamp bodate = boResultSet.getTimestamp("bodate");
						Timestamp dateinreestr = boResultSet.getTimestamp("dateinreestr");
						Timestamp importdate = boResultSet.getTimestamp("import_date");
						// getInt returns 0 for SQL NULL, so a missing doc is read as 0.
						int regkkondoc = boResultSet.getInt("regkkondoc");
						int doc = boResultSet.getInt("doc");
						BigDecimal summa = boResultSet.getBigDecimal("summa");

						if (LOG.isDebugEnabled())
							LOG.finest("processing reestnumcon='" + reestnumcon + "'");

						// если заполнено поле remark таблицы БО, то создаем Карту проверки
						if (remark != null && remark.trim().length() != 0) {
							doRemark(regkkondoc, clientls, allcodes, remark, reestnumcon, dateinreestr, importdate, kod);
							remarks++;
						} else { // иначе создаем Уведомление о регистрации
							doNullRemark(bonumber, systemname, bodate, doc, reestnumcon, summa, kod);
							nullRemarks++;
						}
						processed++;
					}
				} finally {
					boResultSet.close();
				}
				// помечаем обработанные записи таблицы БО
				int updated = boStatement.executeUpdate(
						"update t_ks_arch_rnk_bo b set b.processed=1 where b.processed=0 and not (b.bonumber is null and b.remark is null) and exists (select 1 from table_regkkon r where r.t_reestnumcon_regkkon=b.reestnumcon)");
				LOG.finest("processed " + processed + " rows (" + remarks + " remarked rows, " + nullRemarks
						+ " other rows) " + "updated " + updated + " rows");
			} finally {
				boStatement.close();
			}
			// The commit covers the created documents' transaction and the processed flags
			// together, and happens only after both.
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
	}

	// конфигурирование модуля
	private void configure() throws Exception {
		dbms = Session.getCoreManager().getDBMS();
		factory = new ManagerFactory();
	}

	// подготовка данных
	private void prepare() throws SQLException {
		// восстанавливаем поле doc для Проверки, пришедшие из РНК
		Statement statement = dbms.getStatement();
		try {
			statement.executeUpdate(
					"update t_ks_arch_rnk_bo b set b.doc=(select max(r.doc) from table_regkkon r where r.t_reestnumcon_regkkon=b.reestnumcon) where b.processed=0 and b.doc is null");
			dbms.commitTransaction();
		} finally {
			statement.close();
		}
	}

	// создание уведомления о регистрации
	private void doNullRemark(String bonumber, String systemname, Timestamp bodate, int doc, String reestnumcon,
			BigDecimal summa, String kod) throws Exception {
		if (LOG.isDebugEnabled())
			LOG.finest("null remark: " + bonumber + " " + systemname + " " + bodate + " " + doc);

		Document noticereg = factory.getRepository().getDocs().makeNewDocument("NOTICEREG");
		Document regkkon = factory.getRepository().getDocs().find(doc);
		if (bonumber != null)
			noticereg.field("Number").setStringValue(bonumber);
		if (bodate != null)
			noticereg.field("DateDoc").setDateValue(bodate);

		noticereg.field("DocTp")
				.setStringValue("Бюджетное обязательство N (" + bonumber + ") от ("
						+ (bodate != null ? dateFormat.format(bodate) : EMPTY_STRING)
						+ ") - на сумму " + summa);
		noticereg.field("RNDoc").setStringValue(reestnumcon);
		ToolsOAPI.copyFields(noticereg, regkkon, new String[] { "ManagerCode", "ClientCode" });
		String[] copyFields = { "Property_Kind", "Provider", "INN", "SubjectCon", "TotalPriceCon", "NumGenCon",
				"DateConclCon", "ADDNumber" };
		ToolsOAPI.copyFields(noticereg, regkkon, copyFields);
		// This overwrites the RNDoc value set earlier, so the saved value comes from the
		// contract's ReestNumCon.
		noticereg.field("RNDoc").setValue(regkkon.field("ReestNumCon").getValue());
		// Links the notice to the contract with link type NOTICEREGBO before saving.
		noticereg.getContent().getLinks().makeLink(regkkon, "NOTICEREGBO");
		noticereg.save();
	}

	// создание карты проверки
	private void doRemark(int regkkondoc, String clientls, String allcodes, String remarkValue, String reestnumcon
			, Timestamp dateinreestr, Timestamp importdate, String kod) throws Exception {
		if (LOG.isDebugEnabled())
			LOG.finest("remark: " + clientls + " " + allcodes + " " + remarkValue);

		boolean foundRemark = false;
		Document regkkon = factory.getRepository().getDocs().find(regkkondoc);
		// получаем все связанные с контрактом карты Проверки
		List<Document> remarks = ToolsOAPI.getLinks(regkkon, "ZAMBO", "REMARK");
		for (Document remark : remarks) {
			String path = remark.getAttributes().getFolder().getPath();
			if (LOG.isDebugEnabled())
				LOG.finest("checking remark folder " + path);
			// проверяем, находится ли карта Проверки в рабочих
			if (WORK_FOLDER_PATH.equalsIgnoreCase(path)) {
				if (LOG.isDebugEnabled())
					LOG.finest("found linked remark " + remark.getId());

				// заполняем ее
				fillRemark(remark, regkkon, clientls, allcodes, remarkValue, importdate, kod);
				foundRemark = true;
				remark.save();
			}
		}
		// если не нашли, создаем карту Проверки
		if (!foundRemark) {
			if (LOG.isDebugEnabled())
				LOG.finest("creating remark");

			Document remark = factory.getRepository().getDocs().makeNewDocument("REMARK");
			fillRemark(remark, regkkon, clientls, allcodes, remarkValue, importdate, kod);
			remark.field("DocTp").setStringValue("Карта регистрации (Бюджетное обязательство)");
			remark.field("NumberAgreement").setStringValue(reestnumcon);
			if (dateinreestr != null)
				remark.field("DateDoc").setDateValue(dateinreestr);
			remark.getContent().getLinks().makeLink(regkkon, "ZAMBO");
			remark.save();
		}
		regkkon.save();
	}

	// заполнение карты проверки
	private void fillRemark(Document remark, Document regkkon, String clientls, String allcodes, String remarkValue,
			Timestamp importdate, String kod)
			throws Exception {
		ToolsOAPI.copyFields(remark, regkkon, new String[] { "ManagerCode", "ClientCode" });

		// пустые значения заменяем пустой строкой
		clientls = clientls == null ? EMPTY_STRING : clientls;
		allcodes = allcodes == null ? EMPTY_STRING : allcodes;
		remarkValue = remarkValue == null ? EMPTY_STRING : remarkValue;
		Table remarkTable = remark.getContent().table("Remark");
		// The current row count is the index just past the last row, so with 2 rows the new row is
		// added at index 2.
		int rowIndex = remarkTable.getCountRows();
		remarkTable.addRow(rowIndex);
		remarkTable.row(rowIndex).cell("T_R_Name").setStringValue(
				clientls + ";" + allcodes + ";" + remarkValue + ";" + dateFormat.format(importdate));
	}
}
