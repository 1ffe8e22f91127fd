/*
 * Builds auction protocol documents of type PR_AUCTION from pending auction offers. It makes one
 * protocol per group of offers that share lot number, source org and creator id and have no docid
 * yet. execute() runs the batch: for each group it finds the purchase card and its latest MAGAZINE
 * child, and createAuctionProtocol fills the header fields and then the lot, offer, supplier and
 * general tables. It then saves the protocol, links it to the card, stamps the offers' docid with
 * the new id and sets destination and folder. The dbms field is set at the start of execute() and
 * shared by all query helpers, so they only work inside that call. A failing group is logged and
 * skipped, and its offers keep a null docid.
 */
package com.priretec.courier.ext.process.auction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.util.DBMS;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * Создание протоколов Аукцион
 */
public class CreateAuctionProtocol extends AbstractDocumentProcess implements Procedure {

	private static final Log LOG = Log.getLogger(CreateAuctionProtocol.class.getName());

	/**
	 * Selects each group of offers not yet bound to a protocol: one row per lot, source org and
	 * creator, with the latest offer time of the group. Each row becomes one protocol.
	 */
	private static final String SELECT_COUNT = "select numberlot, org, creatorid, max(offertime) offertime from qref_auction_offer where docid is null group by numberlot, org, creatorid";

	/**
	 * Finds the card whose creator id equals the offers' creatorid, in the org whose system name
	 * equals the offers' org; only the first row is used.
	 */
	private static final String SELECT_LINKED_DOC = "select doc.id from doc, org where doc.dbcreatorid=? and doc.org=org.id and org.systemname=?";

	/**
	 * Aggregates the card's lot rows for one lot: sums of price and volume converted to numbers,
	 * and the max of name and unit; the lot number is matched as text.
	 */
	private static final String SELECT_LOT_TABLE = "select t_numberlot numberlot, max(t_namelot) namelot, sum(to_number(t_priceoffer)) limit, sum(to_number(t_offervolume)) volume, max(t_unitvolume) codemeas from table_contestcard where doc=? and t_numberlot=? group by t_numberlot";

	/**
	 * Offers of one group that have a supplier, joined with each supplier's most recent
	 * qref_supplier_f record (highest id), in order of offer time, which fixes both row order and
	 * MOTION numbering.
	 */
	private static final String SELECT_AUCTION_TABLE = "select a.priceoffer, a.number_sup, s.inn, s.property_kind, s.supplier from qref_auction_offer a, (select qs.supplierid, qs.inn, qs.property_kind, qf.name supplier from qref_supplier qs, qref_supplier_f qf, (select max(id) id, supplierid from qref_supplier_f f group by supplierid) g where qs.supplierid = g.supplierid and qf.id = g.id) s where a.creatorid=? and a.org=? and a.numberlot=? and a.docid is null and s.supplierid=a.supplierid and a.supplierid is not null order by a.offertime";

	private static final String SELECT_GENERAL_TABLE = "select namepurchase from table_da_general where doc=?";

	/**
	 * Supplier details by INN, again from the most recent qref_supplier_f record; the real address
	 * is cut to 240 characters and the postal index is prefixed to it.
	 */
	private static final String SELECT_QREF = "select qs.property_kind, qs.addroffic postaddress, qf.kpp, qf.name supplier, qf.realindex ||' '|| substr(qf.addrreal, 1, 240) realaddress, qf.phone ||' '|| qf.fax phone, qf.email from qref_supplier qs, qref_supplier_f qf, (select max(id) id, supplierid from qref_supplier_f f group by supplierid) g where qs.supplierid = g.supplierid and qf.id = g.id and qs.inn=?";

	/**
	 * Binds every pending offer of the group to the protocol, including offers without a supplier
	 * that SELECT_AUCTION_TABLE skipped, so the group is not selected again.
	 */
	private static final String UPDATE_DOC_ID = "update qref_auction_offer set docid=? where creatorid=? and org=? and numberlot=?";

	/**
	 * System name of the organization the procedure runs as; set by initialize and read by the
	 * context variant of execute.
	 */
	private String localorg;

	/**
	 * Database handle, assigned at the start of execute() and used by every query helper.
	 */
	private DBMS dbms;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(Document document) throws Exception {
		// Runs the same batch over all pending offers; the passed document is not used.
		execute();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(Map<String, String> args) throws ProcedureInitializationException {
		// Stored as given; no check for a missing argument is made here.
		localorg = args.get("localorg");
		LOG.finest("localorg=" + localorg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
		// Remembers the session org so the finally block can restore it even if the batch throws.
		LocalOrg currentOrg = Session.getSession().getCurrentOrg();
		LocalOrg newOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(localorg);
		Session.getSession().setCurrentOrg(newOrg);
		try {
			// The org and user lists are requested before the batch runs; their results are not
			// used here.
			Session.getCoreManager().getOrgManager().getLocalOrgList();
			Session.getCoreManager().getUserManager().getUserList();

			execute();
		} finally {
			Session.getSession().setCurrentOrg(currentOrg);
		}
		return null;
	}

	public void execute() throws Exception {
		// Must be set before any helper runs, since each of them prepares its statements on this
		// handle.
		dbms = Session.getCoreManager().getDBMS();
		Statement selectCountStatement = dbms.getStatement();
		try {
			ResultSet selectCountResultSet = selectCountStatement.executeQuery(SELECT_COUNT);
			try {
				// i only numbers the groups in log messages.
				for (int i = 0; selectCountResultSet.next(); i++) {
					// offertime may be null; fillFields then leaves DatePr and the counter year
					// unset.
					Date offertime = timestamp2Date(selectCountResultSet.getTimestamp("offertime"));
					long creatorID = selectCountResultSet.getLong("creatorid");
					String org = selectCountResultSet.getString("org");
					long numberLot = selectCountResultSet.getLong("numberlot");
					// Each group has its own try, so one group's failure (no card, empty lot table
					// and so on) is logged and the loop goes on; those offers keep a null docid
					// and SELECT_COUNT would select them again.
					try {
						Document purchasecard = getPurchasecard(creatorID, org);
						LOG.finest("found purchasecard '" + purchasecard.getId() + "'");
						Document magazine = getMagazine(purchasecard);
						if (magazine == null) {
							LOG.finest("magazine not found");
						} else {
							LOG.finest("found magazine '" + magazine.getId() + "'");
						}
						createAuctionProtocol(creatorID, org, numberLot, offertime, purchasecard, magazine);
					} catch (Exception e) {
						LOG.severe(i + ": org='" + org + "' creatorid='" + creatorID + "' numberlot='" + numberLot + "'", e);
					}
				}
			} finally {
				selectCountResultSet.close();
			}
		} catch (Exception e) {
			// Errors outside a single group, such as a failure of the group query itself, are
			// logged and rethrown.
			LOG.severe("", e);
			throw e;
		} finally {
			selectCountStatement.close();
		}
	}

	private void createAuctionProtocol(long creatorID, String org, long numberLot, Date offertime, Document purchasecard, Document magazine) throws Exception {
		// Order matters: fields and tables are filled before the first save, and the document must
		// be saved before it has an id to link and to write into the offers.
		Document auction = getRepository().getDocs().makeNewDocument("PR_AUCTION");
		fillFields(auction, purchasecard, magazine, offertime);
		fillTables(auction, purchasecard, creatorID, org, numberLot);
		auction.save();
		LOG.finest("created auction '" + auction.getId() + "'");
		auction.getContent().getLinks().makeLink(purchasecard, "PR_AUCTION");
		auction.saveLinks();
		LOG.finest("created link 'PR_AUCTION'");
		int auctionID = auction.getId();
		updateDocID(auctionID, creatorID, org, numberLot);
		LOG.finest("updated DOCID='" + auctionID + "'");
		auction.getDestinations().add(org);
		setFolder(auction);
		LOG.finest("changed folder");
	}

	/**
	 * Возвращает связанную карточку
	 * 
	 * @param creatorID
	 * @param org
	 * @return
	 * @throws SQLException
	 * @throws InternalErrorException
	 */
	private Document getPurchasecard(long creatorID, String org) throws SQLException, InternalErrorException {
		PreparedStatement statement = dbms.prepareStatement(SELECT_LINKED_DOC);
		try {
			statement.setLong(1, creatorID);
			statement.setString(2, org);
			ResultSet resultSet = statement.executeQuery();
			try {
				// Only the first matching doc is used; with none, IllegalArgumentException aborts
				// this group in execute().
				if (resultSet.next()) {
					int id = resultSet.getInt("id");
					return getRepository().getDocs().find(id);
				} else {
					throw new IllegalArgumentException("linked document not found");
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Возвращает ссылку на документ <code>MAGAZINE</code> для карточки, которая
	 * была добавлена последней
	 * 
	 * @param purchasecard
	 *            Карта отбора поставщиков
	 * @return
	 * @throws InternalErrorException
	 */
	private Document getMagazine(Document purchasecard) throws InternalErrorException {
		// With no MAGAZINE children the protocol is built without publication fields.
		List<Document> magazines = ToolsOAPI.getChilds(purchasecard, "MAGAZINE", "MAGAZINE");
		int size = magazines.size();
		if (size == 0) {
			return null;
		} else if (size == 1) {
			return magazines.get(0);
		} else {
			// Larger id counts as more recent: ids 7, 12, 9 sort to 12, 9, 7 and 12 is returned.
			Collections.sort(magazines, new Comparator<Document>() {

				@Override
				public int compare(Document o1, Document o2) {
					return o2.getId() - o1.getId();
				}

			});
			// sorted by descending id, the most recently added one comes first
			return magazines.get(0);
		}
	}

	/**
	 * Заполняет поля в протоколе Аукцион, в зависимости от времени и первых значений 
	 * подходящих полей в карте отбора поставщиков и журнале проведения аукциона
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param purchasecard
	 *            Карта отбора поставщиков
	 * @param magazine
	 *            Журнал проведения аукциона
	 * @param offertime
	 *            Время получение предложения
	 * @throws Exception
	 */
	private void fillFields(Document auction, Document purchasecard, Document magazine, Date offertime) throws Exception {
		// DatePr is the latest offer time plus one hour; Calendar is lenient by default, so 23:30
		// on one day becomes 00:30 on the next.
		Calendar calendar = Calendar.getInstance();
		if (offertime != null) {
			calendar.setTime(offertime);
			calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
			Timestamp t = new Timestamp(calendar.getTime().getTime());
			auction.field("DatePr").setTimestampValue(t);
		}

		// Header fields copied by name from the card; KomitetCode must be copied before the
		// committee lookup below reads it.
		String[] fields = new String[] { "NumberDoc", "DateDoc", "Year", "NumberAgreement", "ReestrNum", "ManagerCode", "ClientCode",
				"PROCNUMBERSYSTEM", "CONSPROCNUMBER", "NamePurchase", "ModePlacing", "KomitetCode", "Client", "Organizer", "OrganizerCode",
				"SpecOrganizer", "SpecOrganizerCode", };
		ToolsOAPI.copyFields(auction, purchasecard, fields);

		// Publication number and date come only from a found magazine; otherwise they stay empty.
		if (magazine != null) {
			fields = new String[] { "NumberPublic", "DatePublic" };
			ToolsOAPI.copyFields(auction, magazine, fields);
		}
		{
			Map<String, String> conditions = new HashMap<String, String>();
			// The committee name is the NAME of the first komitet record whose kod matches the
			// copied KomitetCode.
			conditions.put("kod", auction.field("KomitetCode").getStringValue());
			fillFromDictionary(auction, "Komitet", "komitet", "NAME", conditions);
		}
		{
			String numberValue;
			// Parameters for the DemandCounters counter; the year comes from the latest offer time
			// and is left out when that time is null.
			Map<String, String> values = new HashMap<String, String>();
			values.put("orgname", auction.getAttributes().getOrgOwned());
			values.put("protocol", null);
			values.put("committee", null);
			values.put("docname", auction.getType());
			if (offertime != null) {
				calendar.setTime(offertime);
				values.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
			}

			DictionaryValueDefault counter = new DictionaryValueDefault();
			counter.setDictionary("DemandCounters");
			counter.setField("valuedata");
			counter.setParameters(values);
			numberValue = counter.getCounterValue();

			auction.field("Number").setStringValue(numberValue);
			LOG.finest("Number='" + numberValue + "'");
		}
		{
			// The address is taken from the ORGANIZER_AUCTION model setting, not from the card.
			auction.field("Address").setStringValue(ModelSetting.getValue("ORGANIZER_AUCTION"));
		}
	}

	/**
	 * Заполняет все таблицы в протоколе Аукцион
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param purchasecard
	 *            Карта отбора поставщиков
	 * @param creatorID
	 *            Идентификтор создания коммерческого предложения
	 * @param org
	 *            Организация-источник коммерческого предложения
	 * @param numberLot
	 *            Номер лота
	 * @throws Exception
	 */
	private void fillTables(Document auction, Document purchasecard, long creatorID, String org, long numberLot) throws Exception {
		// Order matters: the lot row must exist first, since AUCTION and AUCTION_SUP are subtables
		// of lot row 0, and the offer table must be filled before fillSupTable copies its rows and
		// RATING values.
		fillLotTable(auction, purchasecard, numberLot);
		fillAuctionTable(auction, creatorID, org, numberLot);
		fillSupTable(auction, creatorID, org, numberLot);
		fillGeneralTable(auction, purchasecard);
	}

	/**
	 * Устанавливает папку для нового протокола
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @throws Exception
	 */
	private void setFolder(Document auction) throws Exception {
		String folderPath = ModelSetting.getValue("NAME_FOLDER_ELAUCTION");
		LOG.finest("NAME_FOLDER_ELAUCTION='" + folderPath + "'");
		// An unset or empty setting leaves the folder unchanged.
		if ((folderPath != null) && (folderPath.length() != 0)) {
			Folder folder = getRepository().getFolders().resolvePath(folderPath);
			auction.getAttributes().setFolder(folder);
		}
	}

	/**
	 * Получает значение из справочника и записывает в поле документа
	 * 
	 * @param document
	 *            Документ, в котором будет сохранено значение из справочника
	 * @param field
	 *            Поле документа
	 * @param dictionary
	 *            Код справочника
	 * @param dictionaryField
	 *            Поле справочника
	 * @param conditions
	 *            Условия отбора записей справочника
	 * @throws Exception
	 */
	private void fillFromDictionary(Document document, String field, String dictionary, String dictionaryField, Map<String, String> conditions)
			throws Exception {
		DictionaryValueDefault dictionaryValue = new DictionaryValueDefault();
		dictionaryValue.setDictionary(dictionary);
		dictionaryValue.setParameters(conditions);
		List<Map<String, String>> values = dictionaryValue.getValues();
		// Only the first record is used; when none matches, the field keeps its value.
		if (!values.isEmpty()) {
			String value = values.get(0).get(dictionaryField);
			document.field(field).setStringValue(value);
			LOG.finest("field " + field + "='" + value + "' from dictionary '" + dictionary + "." + dictionaryField + "'");
		}
	}

	/**
	 * Заполняет таблицу лотов
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param purchasecard
	 *            Карта отбора поставщиков
	 * @param numberLot
	 *            Номер лота
	 * @throws Exception
	 */
	private void fillLotTable(Document auction, Document purchasecard, long numberLot) throws Exception {
		PreparedStatement statement = dbms.prepareStatement(SELECT_LOT_TABLE);
		try {
			// The card id selects its lot rows; the lot number is bound as its decimal text, e.g.
			// 3 as "3".
			statement.setInt(1, purchasecard.getId());
			statement.setString(2, String.valueOf(numberLot));
			ResultSet resultSet = statement.executeQuery();
			try {
				Table table = auction.table("AUCTION_LOT");
				// The query groups by a single lot number, so at most one row is read; an empty
				// result aborts the group.
				if (resultSet.next()) {
					{
						int numberlot = resultSet.getInt("numberlot");
						String namelot = resultSet.getString("namelot");
						BigDecimal limit = resultSet.getBigDecimal("limit");
						BigDecimal volume = resultSet.getBigDecimal("volume");
						String codemeas = resultSet.getString("codemeas");

						// The lot always goes to row 0, which the offer and supplier subtables are
						// keyed on.
						table.addRow(0);
						TableRow row = table.row(0);
						row.cell("NUMBERLOT").setIntValue(numberlot);
						row.cell("NAMELOT").setStringValue(namelot);
						// A null sum, e.g. when every price text is null, leaves LIMIT or VOLUME
						// unset.
						if (limit != null) {
							row.cell("LIMIT").setNumValue(limit);
						}
						if (volume != null) {
							row.cell("VOLUME").setNumValue(volume);
						}
						row.cell("CODEMEAS").setStringValue(codemeas);
					}
				} else {
					throw new IllegalArgumentException("lot table is empty");
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Заполняет таблицу организаций-поставщиков
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param creatorID
	 *            Идентификтор создания коммерческого предложения
	 * @param org
	 *            Организация-источник коммерческого предложения
	 * @param numberLot
	 *            Номер лота
	 * @throws Exception
	 */
	private void fillSupTable(Document auction, long creatorID, String org, long numberLot) throws Exception {
		// Both views are subtables under lot row 0; supplier row i is built from offer row i, so
		// their indexes match until rows are removed below.
		Table auctionT = auction.table("AUCTION");
		auctionT = auctionT.getSubTable(auction.table("AUCTION_LOT"), 0);
		Table supT = auction.table("AUCTION_SUP");
		supT = supT.getSubTable(auction.table("AUCTION_LOT"), 0);
		PreparedStatement statement = dbms.prepareStatement(SELECT_QREF);
		try {
			for (int i = 0; i < auctionT.getCountRows(); i++) {
				supT.addRow(i);
				String inn = auctionT.cell("INN", i).getStringValue();
				supT.cell("INN", i).setStringValue(inn);
				supT.cell("PRICEOFFER", i).setValue(auctionT.cell("PRICEOFFER", i).getValue());
				supT.cell("NUMBER_SUP", i).setValue(auctionT.cell("NUMBER_SUP", i).getValue());
				// NUMBER_ROW takes the RATING set by fillAuctionTable: 1, 2 or empty.
				supT.cell("NUMBER_ROW", i).setValue(auctionT.cell("RATING", i).getValue());
				// The statement is reused for each row with a new INN; with no match the detail
				// cells stay empty.
				statement.setString(1, inn);
				ResultSet resultSet = statement.executeQuery();
				try {
					if (resultSet.next()) {
						supT.cell("PROPERTY_KIND", i).setStringValue(resultSet.getString("property_kind"));
						supT.cell("POSTADDRESS", i).setStringValue(resultSet.getString("postaddress"));
						supT.cell("KPP", i).setStringValue(resultSet.getString("kpp"));
						supT.cell("SUPPLIER", i).setStringValue(resultSet.getString("supplier"));
						supT.cell("REALADDRESS", i).setStringValue(resultSet.getString("realaddress"));
						supT.cell("PHONE", i).setStringValue(resultSet.getString("phone"));
						supT.cell("EMAIL", i).setStringValue(resultSet.getString("email"));
					}
				} finally {
					resultSet.close();
				}
			}
		} finally {
			statement.close();
		}
		// Offer rows are ordered by INN, then MOTION, to find repeated suppliers.
		List<String> sorted = new ArrayList<String>();
		sorted.add("INN");
		sorted.add("MOTION");
		Map<String, Comparator<Object>> comparators = new HashMap<String, Comparator<Object>>(sorted.size());
		comparators.put("INN", new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// A null INN compares as empty text, so it sorts before any other INN.
				String s1 = (o1 == null ? "" : o1.toString());
				String s2 = (o2 == null ? "" : o2.toString());
				return s1.compareTo(s2);
			}
		});
		comparators.put("MOTION", new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				// MOTION is unset for offers without a price; such values count as 0 and sort
				// before motion 1. Text that is not an integer throws, which sortTable logs and
				// treats as a tie on this column.
				Integer motion1 = (o1 == null ? 0 : Integer.valueOf(o1.toString()));
				Integer motion2 = (o2 == null ? 0 : Integer.valueOf(o2.toString()));
				return motion1.compareTo(motion2);
			}
		});
		Integer[] sorted2 = sortTable(auctionT, sorted, comparators);
		List<Integer> todelete = new ArrayList<Integer>(sorted2.length);
		// Walks adjacent pairs from the end; when two neighbours share an INN the earlier one is
		// marked, so each INN keeps only its row with the highest MOTION. Example: rows A/1, B/2,
		// A/3 sort to indexes 0, 2, 1; B and A differ, A/3 and A/1 match, so row 0 is deleted.
		for (int i = sorted2.length - 2; i > -1; i--) {
			String inn1 = supT.row(sorted2[i + 1]).cell("INN").getStringValue();
			String inn2 = supT.row(sorted2[i]).cell("INN").getStringValue();
			inn1 = (inn1 == null ? "" : inn1);
			inn2 = (inn2 == null ? "" : inn2);
			if (inn1.equals(inn2)) {
				todelete.add(sorted2[i]);
			}
		}
		// Descending order, so removing a row never shifts the index of a row still to be removed.
		Collections.sort(todelete, new Comparator<Integer>() {

			@Override
			public int compare(Integer o1, Integer o2) {
				return o2.compareTo(o1);
			}
		});
		for (Integer delete : todelete) {
			supT.removeRow(delete);
		}
		// Offers without a price are dropped only now, after the supplier rows were copied and
		// deduplicated with matching indexes; walking backwards keeps the remaining indexes valid.
		for (int i = auctionT.getCountRows() - 1; i > -1; i--) {
			if (auctionT.cell("PRICEOFFER", i).getValue() == null) {
				auctionT.removeRow(i);
			}
		}
	}

	/**
	 * Заполняет таблицу предложений организаций-поставщиков
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param creatorID
	 *            Идентификтор создания коммерческого предложения
	 * @param org
	 *            Организация-источник коммерческого предложения
	 * @param numberLot
	 *            Номер лота
	 * @throws Exception
	 */
	private void fillAuctionTable(Document auction, long creatorID, String org, long numberLot) throws Exception {
		PreparedStatement statement = dbms.prepareStatement(SELECT_AUCTION_TABLE);
		try {
			statement.setLong(1, creatorID);
			statement.setString(2, org);
			statement.setLong(3, numberLot);
			ResultSet resultSet = statement.executeQuery();
			try {
				Table table = auction.table("AUCTION");
				table = table.getSubTable(auction.table("AUCTION_LOT"), 0);
				// Index of the lowest price so far; -1 while no priced row has been seen.
				int minOfferRow = -1;
				// MOTION numbers priced offers 1, 2, 3 in offer time order; unpriced rows get
				// none.
				int motion = 1;
				for (int i = 0; resultSet.next(); i++) {
					BigDecimal priceoffer = resultSet.getBigDecimal("priceoffer");

					table.addRow(i);
					TableRow row = table.row(i);
					if (priceoffer != null) {
						row.cell("PRICEOFFER").setNumValue(priceoffer);
						row.cell("MOTION").setIntValue(motion++);
					}
					row.cell("NUMBER_SUP").setIntValue(resultSet.getInt("number_sup"));
					row.cell("INN").setStringValue(resultSet.getString("inn"));
					row.cell("PROPERTY_KIND").setStringValue(resultSet.getString("property_kind"));
					row.cell("SUPPLIER").setStringValue(resultSet.getString("supplier"));
					// The first priced row starts the minimum; a later row replaces it only when
					// strictly lower, so ties keep the earlier offer.
					if ((priceoffer != null) && (minOfferRow == -1)) {
						minOfferRow = i;
					}
					BigDecimal minOffer = ((minOfferRow == -1) ? null : getBigDecimalValue(table.row(minOfferRow).cell("PRICEOFFER")));
					if ((priceoffer != null) && (minOffer != null) && (priceoffer.compareTo(minOffer) < 0)) {
						minOfferRow = i;
					}
				}
				// Example: prices 100, none, 90, 90 give MOTION 1, none, 2, 3 and the minimum at
				// row 2, since row 3 is not lower.
				if (minOfferRow != -1) {
					table.row(minOfferRow).cell("RATING").setIntValue(1);
				}

				// Same scan, skipping the winner: in the example row 0 (100) is taken first, then
				// row 3 (90) replaces it, so row 3 gets RATING 2.
				int secondMinOfferRow = -1;
				for (int rowIndex = 0; rowIndex < table.getCountRows(); rowIndex++) {
					if (rowIndex != minOfferRow) {
						BigDecimal offer = getBigDecimalValue(table.row(rowIndex).cell("PRICEOFFER"));

						if ((offer != null) && (secondMinOfferRow == -1)) {
							secondMinOfferRow = rowIndex;
						}
						BigDecimal minOffer = ((secondMinOfferRow == -1) ? null : getBigDecimalValue(table.row(secondMinOfferRow).cell(
								"PRICEOFFER")));
						if ((offer != null) && (minOffer != null) && (offer.compareTo(minOffer) < 0)) {
							secondMinOfferRow = rowIndex;
						}
					}
				}
				// RATING 2 is set only when there are at least two priced offers.
				if ((minOfferRow != -1) && (secondMinOfferRow != -1)) {
					table.row(secondMinOfferRow).cell("RATING").setIntValue(2);
				}
				// The protocol is saved here already, before the supplier and general tables are
				// filled.
				auction.save();
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Заполняет таблицу с общей информацией
	 * 
	 * @param auction
	 *            Протокол аукциона
	 * @param purchasecard
	 *            Карта отбора поставщиков
	 * @throws Exception
	 */
	private void fillGeneralTable(Document auction, Document purchasecard) throws Exception {
		PreparedStatement statement = dbms.prepareStatement(SELECT_GENERAL_TABLE);
		try {
			statement.setInt(1, purchasecard.getId());
			ResultSet resultSet = statement.executeQuery();
			try {
				Table table = auction.table("AUCTION_GENERAL");

				// Every general row of the card is copied in order; with none the table stays
				// empty.
				for (int i = 0; resultSet.next(); i++) {
					String namepurchase = resultSet.getString("namepurchase");
					table.addRow(i);
					TableRow row = table.row(i);
					row.cell("NAMEPURCHASE").setStringValue(namepurchase);
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	/**
	 * Устанавливает ссылку на протокол аукциона
	 * 
	 * @param auctionID
	 *            Идентификатор созданного протокола аукциона
	 * @param creatorID
	 *            Идентификтор создания коммерческого предложения
	 * @param org
	 *            Организация-источник коммерческого предложения
	 * @param numberLot
	 *            Номер лота
	 * @throws SQLException
	 */
	private void updateDocID(int auctionID, long creatorID, String org, long numberLot) throws SQLException {
		PreparedStatement statement = dbms.prepareStatement(UPDATE_DOC_ID);
		try {
			// The protocol id is written into every pending offer of the group and committed at
			// once, so later runs skip these offers.
			statement.setLong(1, auctionID);
			statement.setLong(2, creatorID);
			statement.setString(3, org);
			statement.setLong(4, numberLot);
			statement.executeUpdate();
			dbms.commitTransaction();
		} finally {
			statement.close();
		}
	}

	/**
	 * Служит для сортировки таблицы в протоколе аукциона
	 * 
	 * @param table
	 *            Таблица
	 * @param columns
	 *            Имена столбцов, по которым нужно отсортировать {@code table}
	 * @param comparators
	 *            Ключ - имя столбца. Значение - компаратор его значений
	 * @return массив номеров строк после сортировки
	 */
	private Integer[] sortTable(final Table table, final List<String> columns, final Map<String, Comparator<Object>> comparators) {
		// Sorts row indexes rather than rows, so the table itself is left in place; the result
		// lists row numbers in sorted order.
		int count = table.getCountRows();
		Integer[] sorted = new Integer[count];
		for (int i = 0; i < count; i++) {
			sorted[i] = i;
		}
		Comparator<Integer> comparator = new Comparator<Integer>() {

			@Override
			public int compare(Integer i1, Integer i2) {
				TableRow r1 = table.row(i1);
				TableRow r2 = table.row(i2);
				return compare(r1, r2);
			}

			public int compare(TableRow r1, TableRow r2) {
				// Columns are compared in list order and the first nonzero result decides. A
				// column missing from comparators or a failing read is logged and counts as equal,
				// so the next column is tried.
				for (String column : columns) {
					try {
						Comparator<Object> comparator = comparators.get(column);
						Object o1 = r1.cell(column).getValue();
						Object o2 = r2.cell(column).getValue();
						int _result = comparator.compare(o1, o2);
						if (_result != 0) {
							return _result;
						}
					} catch (Exception e) {
						LOG.severe("", e);
					}
				}
				return 0;
			}

		};
		// Arrays.sort on objects is stable, so rows equal on all columns keep their original
		// order.
		Arrays.sort(sorted, comparator);
		return sorted;
	}

	/**
	 * Возвращает числовое значение ячейки или null, если значения нет или его
	 * не удалось прочитать
	 */
	private BigDecimal getBigDecimalValue(Cell cell) {
		try {
			// An empty cell returns null before getNumValue is tried; any read error is logged and
			// also gives null.
			if (cell.getValue() == null) {
				return null;
			}
			return cell.getNumValue();
		} catch (Exception e) {
			LOG.severe("", e);
			return null;
		}
	}

	/**
	 * Преобразует {@link Timestamp} в {@link Date}
	 * 
	 * @param timestamp
	 *            Время, сохранённое в базе данных
	 * @return дата
	 */
	private Date timestamp2Date(Timestamp timestamp) {
		// A missing time stays null.
		return (timestamp == null ? null : new Date(timestamp.getTime()));
	}
}
