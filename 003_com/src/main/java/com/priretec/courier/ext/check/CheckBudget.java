/*
 * Checks that, for each budget item code and year, the sums entered in a document table plus the
 * sums already recorded in the database stay within the budgeted amount. init builds a CheckTable
 * from XML: the table name, the year column, and per-year CheckYear settings (query name, code and
 * sum columns, message format, info columns). checkDoc resolves the table and calls checkTable.
 * checkTable turns each accepted row into a Data, merges rows with the same code and year, runs
 * one parameterised query per year to fill in the budget and other-document sums, and then formats
 * messages. The shared msg buffer is rebuilt on each checkTable call, and ECheckFailed is thrown
 * when it is not empty.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.impl.search.SearchImpl;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

/**
 * Проверка сумм статей бюджета.
 * 
 * Строки с пустым кодом статьи бюджета или кодом <text>0</text> не проверяются.
 */
public class CheckBudget extends AbstractCheckProc 
{
	/**
	 * Fallback for sums that cannot be parsed, and the starting value of sumOther and sumBudget.
	 */
	private static final BigDecimal ZERO = new BigDecimal(0);
    private transient Log logger = Log.getLogger(SearchImpl.class.getName());
	/**
	 * A DOM getAttribute returns an empty string for a missing attribute, so after init this is
	 * true only when the "exceed" attribute reads "true" in any letter case.
	 */
	private boolean exceedBudget = true;
	/**
	 * Row filter: setDocContent must be called before setRow, and setRow before isGood.
	 */
	private CheckConditions checker = new CheckConditions();
	/**
	 * Error text shared by checkTable, addError and checkData; entries are separated by newlines.
	 */
	private StringBuffer msg;
	private CheckTable checkTable;

	public CheckBudget() 
	{
		super("Проверка сумм статей бюджета");
	}
	
	/**
	 * Creates an empty CheckTable lazily so that addCheckYear works before init; init replaces it
	 * with the one built from XML.
	 */
	public CheckTable getCheckTable()
	{
		if (checkTable == null) checkTable = new CheckTable();
		return checkTable;
	}
	
	public CheckYear createCheckYear()
	{
		return new CheckYear();
	}
	
	public void addCheckYear(CheckYear checkYear)
	{
		getCheckTable().add(checkYear);
	}
	
	/**
	 * Resolves through CheckTable.get, so a year with no settings of its own may receive the
	 * settings of an earlier configured year.
	 */
	public CheckYear getCheckYear(int year)
	{
		return getCheckTable().get(year);
	}
	
	public void setExceedBudget(boolean exceedBudget) {
		this.exceedBudget = exceedBudget;
	}

	public boolean isExceedBudget() {
		return exceedBudget;
	}
	
	/**
	 * The factory reads the same element after super.init and before the checker is configured.
	 */
	public void init(Element xnode)
	{
		super.init(xnode);
		CheckFactory factory = new CheckFactory();
		this.checkTable = factory.createCheck(xnode);
		
		setExceedBudget(Boolean.valueOf(xnode.getAttribute("exceed")));
		
		checker.init(xnode);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.proc.check.AbstractCheckProc#checkDoc(com.priretec.courier.doc.DocContent)
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed 
	{
		checker.setDocContent(doc);
		
		int docID = doc.getOwnedDoc().getDBID();
		String tableName = getCheckTable().getTableName();
		IDocTable docTable = doc.getTable(tableName);
		if (docTable == null) 
		{
			throw new ECheckFailed("Неправильно указано название таблицы \""+tableName+"\"");
		}
		// A row index of -1 selects whole-table mode.
		checkTable(docID, docTable, -1);
	}

	/**
	 * If rowCheck lies in [0, count), only rows sharing that row's budget code are totalled and
	 * every group is reported. Otherwise all rows are checked and only groups with a negative
	 * balance are reported. For example, with count 5, rowCheck 7 falls back to whole-table mode.
	 */
	public void checkTable(int docId, IDocTable table, int rowCheck) throws ECheckFailed 
	{
		Map<String, Data> mapData = new LinkedHashMap<String, Data>();
		int count = table.getRowCount();
		boolean fullMessage = ((rowCheck >= 0) && (rowCheck < count));
		msg = new StringBuffer();
		
		// проверить таблицу
		if (fullMessage)
		{
			// для строки в редакторе
			Data checkData = createData(table, rowCheck);
			// The edited row supplies only the code to match; its own sum enters the totals
			// through the loop, and only if that row passes the checker.
			if (checkData.ignore) return;

			// все данные по коду статьи бюджета
			for (int row = 0; row < count; row++) 
			{
				checker.setRow(row);
				if (!checker.isGood()) continue;
				Data data = createData(table, row);
				if (data.ignore) continue;
				// Only the code is compared, so rows with the same code in different years still
				// form separate code-year groups.
				if (!checkData.codeBudget.equals(data.codeBudget)) continue;

				addData(mapData, data);
			}
		}
		else
		{
			// для всей таблицы
			for (int row = 0; row < count; row++) 
			{
				checker.setRow(row);
				if (!checker.isGood()) continue;
				Data data = createData(table, row);
				if (data.ignore) continue;

				addData(mapData, data);
			}
		}

		// нечего проверять
		if (mapData.isEmpty()) return;
		
		// запросить данные из БД
		loadQuery(mapData, docId);
		
		// проверить полученную таблицу
		checkData(mapData.values().iterator(), fullMessage);
		
		// сообщить о нарушении
		if (msg.length() > 0)
			throw new ECheckFailed(msg.toString()); 
	}

	/**
	 * Adds a newline only between entries, never before the first one.
	 */
	private void addError(String error) 
	{
		if (msg.length() > 0) msg.append('\n');
		msg.append(error);
	}

	/*
	 * итоги, накопленные по данным документа
	 */
	private void addData(Map<String, Data> mapData, Data data) 
	{
		if (data.ignore) return;
		// Rows are merged on the key code-year, and later rows only add their sumDoc to the first
		// Data. Rows A/2021 = 100 and A/2021 = 50 give one entry with sumDoc 150, carrying the
		// info columns of the first row.
		Data old = mapData.get(data.getKey());
		if (old == null)
			mapData.put(data.getKey(), data);
		else
			old.sumDoc = old.sumDoc.add(data.sumDoc);
	}

	/**
	 * Runs one query per distinct year. The template's {0} receives one "?" per code, {1} the
	 * document id and {2} the year; the codes are then bound in list order. For codes [A, B],
	 * docID 17 and year 2021, the arguments are "?,?", "17" and "2021".
	 */
	private void loadQuery(Map<String, Data> mapData, int docID) throws ECheckFailed 
	{
		if (mapData.isEmpty()) return;
		
		// сгруппировать по годам
		Set<Integer> years = getYears(mapData);
		
		// последовательность вызова запроса по годам
		Iterator<Integer> itYear = years.iterator();
		while (itYear.hasNext()) {
			int year = itYear.next();
			// фильтр по году
			Map<String, Data> mapFilter = getFilterDataByYear(mapData, year);
			
			// список статей бюджета
			List<String> codes = new ArrayList<String>(mapFilter.keySet());
			// The placeholder count matches codes.size(), and the loop below binds codes in the
			// same order.
			String rowCodes = getParameterList(codes.size());
			// название запроса по году
			String queryName = getCheckYear(year).getQueryName();
			try 
			{
				// запрос во всех данных по коду статьи бюджета
				DBMS db = Session.getCoreManager().getDBMS();
				// The nested finally blocks close the result set, then the statement, and release
				// the locked connection even when a step throws.
				db.lockConnection();
				try 
				{
					// format sql
					String query = db.getQuery(queryName);
					// Single quotes in the stored query act as MessageFormat quote characters, so
					// literal SQL quotes must be written doubled.
					MessageFormat format = new MessageFormat(query);
					// docID and year are passed as strings so that MessageFormat does not apply
					// number grouping, such as turning 2021 into "2,021".
					String sql = format.format(new Object[] { rowCodes, ""+docID, ""+year} );
					PreparedStatement stmt = db.prepareStatement(sql);
					try 
					{
						for (int i = 0; i < codes.size(); i++)
						{
							stmt.setString(i + 1, codes.get(i));
						}
						ResultSet rs = stmt.executeQuery();
						try 
						{
							while (rs.next()) 
							{
								// Each result row is expected to hold the code in column 1, the
								// budget sum in column 2 and the other-document sum in column 3.
								loadResultSet(mapFilter, rs);
							}
						} finally { rs.close(); }
					} finally { stmt.close(); }
				} finally { db.releaseConnection(); }
			} 
			catch (Exception exc) {
				// Any failure, whether in the query lookup, the preparation or the execution, is
				// rethrown as ECheckFailed with the original as its cause.
				throw new ECheckFailed(exc.getMessage(), exc);
			}
		} // while (itYear.hasNext())
		
		StringBuffer rowCodes = new StringBuffer ();
		Iterator<Data> it = mapData.values().iterator();
		while (it.hasNext()) {
			Data data = it.next();
			rowCodes.append(data.codeBudget); 
			if (it.hasNext()) rowCodes.append(',');
		}
	}

	/**
	 * Looks up the Data by code within one year's filter map. If several result rows share a code,
	 * the budget sum is replaced by the last one and the other sums are added together.
	 */
	private void loadResultSet(Map<String, Data> mapData, ResultSet rs) throws SQLException 
	{
		// код статьи бюджета
		String codeBudget = rs.getString(1);
		// загрузить данные в Data из resultSet
		Data data = mapData.get(codeBudget);
		data.loadData(rs, 2);
	}

	/**
	 * In full mode every group is reported; otherwise only groups whose budget is below their
	 * total.
	 */
	private void checkData(Iterator<Data> it, boolean fullMessage) 
	{
		while (it.hasNext()) 
		{
			Data data = it.next();
			// для всей таблицы - только отрицательное сальдо
			if (fullMessage || data.isNegative())
				addError(data.toString());
		}
	}
	
	/*
	 * отдельные годы из mapData
	 */
	private Set<Integer> getYears(Map<String, Data> map) 
	{
		Set<Integer> result = new HashSet<Integer>();
		Iterator<Data> it = map.values().iterator();
		while (it.hasNext()) {
			Data data = it.next();
			int year = data.year;
			result.add(new Integer(year));
		}
		return result;
	}

	/*
	 * фильтр для данных по году
	 */
	private Map<String, Data> getFilterDataByYear(Map<String, Data> map, int year) 
	{
		Map<String, Data> result = new HashMap<String, Data>();
		Iterator<Data> it = map.values().iterator();
		while (it.hasNext()) {
			Data data = it.next();
			if (data.year == year) result.put(data.codeBudget, data);
		}
		return result;
	}

	/*
	 * собрать коды статей бюджета из mapFilterByYear через запятую
	 */
	private String getCollectionCodeBudget(Map<String, Data> mapFilterByYear) 
	{
		StringBuffer result = new StringBuffer();
		Iterator<Data> it = mapFilterByYear.values().iterator();
		while (it.hasNext()) {
			Data data = it.next();
			if (result.length() > 0) result.append(',');
			result.append(data.codeBudget);
		}
		return new String(result);
	}

	/*
	 * список параметров запроса через запятую
	 */
	private String getParameterList(int count)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) result.append(',');
			result.append('?');
		}
		return result.toString();
	}
	
	/**
	 * Fails early when no settings resolve for the row's year. With years 2019 and 2021
	 * configured, 2020 uses the 2019 settings, while 2018 throws.
	 */
	private Data createData(IDocTable table, int row) throws ECheckFailed
	{
		Object value = table.getValue(row, getCheckTable().getColumnYear());
		int year = getYear(value != null ? value.toString() : "");
		if (getCheckYear(year) == null)
			throw new ECheckFailed("Не найдены настройки проверки для года " + year);
		return new Data(table, row);
	}

	/**
	 * Empty or non-numeric text, including text with surrounding spaces, gives year 0.
	 */
	private int getYear(String text)
	{
		try 
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException exc) 
		{
			return 0;
		}
	}

	/*
	 * данные для проверки: параметры +
	 * итоги всех данных по коду статьи бюджета,
	 * подсчитанные по данным из запроса
	 */
	private class Data
	{
		List<String> listInfo = new ArrayList<String>();
		String codeBudget;
		int year;
		boolean ignore; // item not in checking
		BigDecimal sumDoc;
		BigDecimal sumOther;
		BigDecimal sumBudget;
		Data(IDocTable table, int row) 
		{
			// The year is parsed the same way as in createData, so getCheckYear has already been
			// shown to return settings here.
			year = getYear(getString(table, row, getCheckTable().getColumnYear()));
			CheckYear checkYear = getCheckYear(year);
			codeBudget = getString(table, row, checkYear.getColumnBudget());
			sumDoc = getSum(table, row, checkYear.getColumnSum());
			sumOther = ZERO;
			sumBudget = ZERO;
			
			// загрузить значения параметров
			loadInfo(table, row);
			// признак игнорирования строки
			ignore = codeBudget == null || codeBudget.length() == 0 || codeBudget.equals("0");
			
			logger.finest("create Data "+this);
		}
		
		/**
		 * Stores the configured info column values in order, with "" for a missing value; they
		 * become message arguments {5}, {6} and so on.
		 */
		private void loadInfo(IDocTable table, int row) 
		{
			CheckYear checkYear = getCheckYear(year);
			Iterator<String> it = checkYear.getInfoColumns().iterator();
			while (it.hasNext())
			{
				String column = it.next();
				String value = getString(table, row, column);
				listInfo.add(value);
			}
		}

		/**
		 * With index 2, this reads the budget from column 2 and the payments from column 3; the
		 * budget replaces the previous value while payments accumulate.
		 */
		void loadData(ResultSet rs, int index) throws SQLException 
		{
			BigDecimal sumBudget = getSum(rs, index++);
			// суммы по документам
			BigDecimal sumPay = getSum(rs, index++);
			this.sumBudget = sumBudget;
			sumOther = sumOther.add(sumPay);
		}
		
		/**
		 * A SQL NULL gives a null string, which the BigDecimal constructor rejects; that and any
		 * other exception yield ZERO.
		 */
		private BigDecimal getSum(ResultSet rs, int index) 
		{
			try 
			{
				String value = rs.getString(index);
				return translate(value);
			}
			catch (Exception ignore) 
			{
				return ZERO;
			}
		}

		private String getString(IDocTable table, int row, String column) 
		{
			Object value = table.getValue(row, column);
			return value != null ? value.toString() : "";
		}
		
		private BigDecimal getSum(IDocTable table, int row, String column) 
		{
			String value = getString(table, row, column);
			return translate(value);
		}

		/**
		 * Text that BigDecimal cannot parse, such as "" or "1 000,50", becomes ZERO.
		 */
		private BigDecimal translate(String text) 
		{
			try 
			{
				return new BigDecimal(text);
			}
			catch (Exception exc) 
			{
				return ZERO;
			}
		}

		// отрицательное сальдо: сумма по бюджету меньше суммы по документам
		public boolean isNegative() 
		{
			// With budget 1000, other 700 and document 400, the total 1100 exceeds 1000, so this
			// returns true; an equal total returns false.
			BigDecimal sumCheck = sumOther.add(sumDoc);
			int result = sumBudget.compareTo(sumCheck);
			logger.finest("isNegative ("+codeBudget+") "+sumBudget+" and "+sumCheck+" is "+(result < 0));
			return result < 0;
		}

		// форматированные данные:
		// сумма в текущем документе -
		// полная сумма по статье бюджета -
		// сумма по бюджету -
		// невязка -
		// год -
		// дополнительные поля
		public String toString() 
		{
			BigDecimal sum = sumOther.add(sumDoc); 
			BigDecimal sub = sumBudget.subtract(sum); 
			Object data[] = new Object[listInfo.size() + 5];
			int i = 0;
			data[i++] = sumDoc;
			data[i++] = sum;
			data[i++] = sumBudget;
			data[i++] = sub;
			data[i++] = new Integer(year);
			
			Iterator<String> it = listInfo.iterator();
			while (it.hasNext())
			{
				String value = it.next();
				data[i++] = value;
			}
			String text = getCheckYear(year).getMessageFormat();
			return new MessageFormat(text).format(data);
		}
		
		protected String getKey()
		{
			// Code "A" in year 2021 gives the key "A-2021".
			return codeBudget+'-'+year;
		}
	}
	
	/**
	 * Фабрика проверки суммы по статье бюджета
	 */
	class CheckFactory
	{
		// заголовки тегов 
		private static final String TAG_CHECK = "budget";
		private static final String TAG_FORMAT = "format";
		private static final String TAG_INFO_COLUMNS = "infoColumns";

		// имена атрибутов
		private static final String ATTR_YEAR = "year";
		private static final String ATTR_QUERY = "query";
		private static final String ATTR_TABLE = "table";
		private static final String ATTR_COLUMN_CODE = "columnCode";
		private static final String ATTR_COLUMN_YEAR = "columnYear";
		private static final String ATTR_COLUMN_SUM = "columnSum";
		
		// значения по умолчанию
		private static final String DEFAULT_QUERY = "Check.Budget";
		
		CheckTable createCheck(Element xNode) 
		{
			CheckTable checkTable = createCheckTable(xNode);
			
			NodeList xList = xNode.getElementsByTagName(TAG_CHECK);
			int countCheck = xList.getLength();
			for (int i = 0; i < countCheck; i++) 
			{
				Element xCheck = (Element)xList.item(i);
				CheckYear checkYear = createCheckYear(xCheck);
				checkTable.add(checkYear);
			} 

			return checkTable;
		}

		/**
		 * Missing attributes become empty strings.
		 */
		private CheckTable createCheckTable(Element xCheck) 
		{
			CheckTable check = new CheckTable();
			// имя таблицы
			check.setTableName(xCheck.getAttribute(ATTR_TABLE));
			// колонка с годом
			check.setColumnYear(xCheck.getAttribute(ATTR_COLUMN_YEAR));
			return check;
		}

		/**
		 * An unparsable year attribute gives year 0. Only the first format element is used, while
		 * all infoColumns elements are concatenated in document order.
		 */
		private CheckYear createCheckYear(Element xCheck) 
		{
			CheckYear check = new CheckYear();
			// год
			check.setYear(getYear(xCheck.getAttribute(ATTR_YEAR)));
			// имя запроса
			check.setQueryName(xCheck.getAttribute(ATTR_QUERY));
			// поле с кодом статьи бюджета
			check.setColumnBudget(xCheck.getAttribute(ATTR_COLUMN_CODE));
			// поле с суммой
			check.setColumnSum(xCheck.getAttribute(ATTR_COLUMN_SUM));
			// формат выдачи сообщений
			NodeList xList = xCheck.getElementsByTagName(TAG_FORMAT);
			// Without a format element, the message format stays null.
			if (xList.getLength() > 0)
			{
				Element xFormat = (Element)xList.item(0);
				String text = XMLTools.getNodeText(xFormat);
				check.setMessageFormat(text);
			}
			// дополнительные поля
			List<String> columns = new ArrayList<String>();
			xList = xCheck.getElementsByTagName(TAG_INFO_COLUMNS);
			for (int i = 0; i < xList.getLength(); i++) 
			{
				Element xColumns = (Element)xList.item(i);
				String text = XMLTools.getNodeText(xColumns);
				columns.addAll(getColumns(text));
			}
			check.setInfoColumns(columns);
			
			initDefault(check);
			return check;
		}

		/**
		 * Splits on spaces and commas, so "a, b  c" gives [a, b, c].
		 */
		private Collection<String> getColumns(String columns) {
			StringTokenizer st = new StringTokenizer(columns, " ,");
			Collection<String> result = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				result.add(st.nextToken().trim());
			}
			return result;
		}

		private void initDefault(CheckYear check)
		{
			// A missing query attribute arrives as "", so the default query name is applied.
			if (check.getQueryName().length() == 0) check.setQueryName(DEFAULT_QUERY);
		}
	}
	
	/**
	 * таблица
	 */
	public class CheckTable
	{
		private String tableName;
		private String columnYear;
		/**
		 * A TreeMap, so entries are sorted by ascending year, which get relies on.
		 */
		private Map<Integer, CheckYear> mapCheckYear;
		
		public String getTableName() 
		{
			return tableName;
		}

		public void setTableName(String tableName) 
		{
			this.tableName = tableName;
		}

		public String getColumnYear() {
			return columnYear;
		}

		public void setColumnYear(String columnYear) {
			this.columnYear = columnYear;
		}

		public Map<Integer, CheckYear> getMapCheckYear()
		{
			if (mapCheckYear == null) mapCheckYear = new TreeMap<Integer, CheckYear>();
			return mapCheckYear;
		}
		
		public void add(CheckYear checkYear)
		{
			getMapCheckYear().put(new Integer(checkYear.getYear()), checkYear);
		}
		
		/**
		 * Tries the exact year first, then walks the years in descending order and returns the
		 * first one not greater than the requested year. With keys 2019 and 2021, get(2020)
		 * returns 2019, get(2025) returns 2021 and get(2018) returns null. With a single entry,
		 * that entry is returned for any year.
		 */
		public CheckYear get(int year)
		{
			Map<Integer, CheckYear> map = getMapCheckYear();
			Integer key = new Integer(year);
			CheckYear checkYear = map.get(key);
			if (checkYear != null) return checkYear;
			
			List<Map.Entry<Integer, CheckYear>> list = new ArrayList<Map.Entry<Integer, CheckYear>>(map.entrySet());
			Collections.reverse(list);
			Iterator<Map.Entry<Integer, CheckYear>> it = list.iterator();
			while (it.hasNext())
			{
				Map.Entry<Integer, CheckYear> entry = it.next();
				key = entry.getKey();
				checkYear = entry.getValue();
				/* ближайший год, не больше анализируемого, или единственная запись */
				if ((year >= key.intValue()) || (map.size() == 1)) return checkYear;
			}
			return null;
		}
	}

	/**
	 * проверяемые данные
	 */
	public class CheckYear
	{
		private int year;
		private String queryName;
		private String messageFormat;
		private String columnBudget;
		private String columnSum;
		private List<String> infoColumns;

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public String getQueryName() {
			return queryName;
		}

		public void setQueryName(String queryName) {
			this.queryName = queryName;
		}

		public String getMessageFormat() {
			return messageFormat;
		}

		public void setMessageFormat(String messageFormat) {
			this.messageFormat = messageFormat;
		}

		public String getColumnBudget() {
			return columnBudget;
		}

		public void setColumnBudget(String columnBudget) {
			this.columnBudget = columnBudget;
		}

		public String getColumnSum() {
			return columnSum;
		}

		public void setColumnSum(String columnSum) {
			this.columnSum = columnSum;
		}

		public List<String> getInfoColumns() {
			return infoColumns;
		}

		public void setInfoColumns(List<String> infoColumns) {
			this.infoColumns = infoColumns;
		}
	}
}
