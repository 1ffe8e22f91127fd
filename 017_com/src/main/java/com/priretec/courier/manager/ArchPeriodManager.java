package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.ArchPeriod;
import com.priretec.courier.grouping.ArchPeriodByDay;
import com.priretec.courier.grouping.ArchPeriodByMonth;
import com.priretec.courier.grouping.ArchPeriodByWeek;
import com.priretec.courier.grouping.ArchPeriodByYear;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.IGroupingCondition;
import com.priretec.courier.manager.provider.ArchPeriodProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Класс предоставляет доступ к методам таблицы архивных периодов
 */
public class ArchPeriodManager extends Manager
{
	/**
	 * One provider per manager. Every call passes the DBMS current at call time, so setDBMS must
	 * have run before any lookup.
	 */
	private ArchPeriodProvider provider=new ArchPeriodProvider();
	
	/**
	 * Создание структуры архивных периодов для такой группировки, как "по архивному периоду"
	 */
	public void createPeriods(Date date) throws SQLException
	{
		provider.createPeriods(getDBMS(),date);
	}
	
	/**
	 * Writes the period through the provider using this manager's current DBMS.
	 */
	public void save(ArchPeriod p) throws SQLException
	{
		provider.save(getDBMS(),p);
	}

	public ArchPeriodByDay getArchPeriodByDay(Date date) throws SQLException
	{
		return provider.getArchPeriodByDay(getDBMS(), date);
	}

	/**
	 * List lookups declare EDBException, while single-period lookups and the condition methods
	 * declare SQLException.
	 */
	public List<ArchPeriodByDay> getArchPeriodByDayList(ArchPeriod parent) throws EDBException {
		return provider.getArchPeriodByDayList(getDBMS(), parent);
	}

	public ArchPeriodByMonth getArchPeriodByMonth(Date date) throws SQLException
	{
		return provider.getArchPeriodByMonth(getDBMS(), date);
	}

	public List<ArchPeriodByMonth> getArchPeriodByMonthList(ArchPeriod parent) throws EDBException {
		return provider.getArchPeriodByMonthList(getDBMS(), parent);
	}

	public ArchPeriodByWeek getArchPeriodByWeek(Date date) throws SQLException {
		return provider.getArchPeriodByWeek(getDBMS(), date);
	}

	/**
	 * Despite the name, this returns the year-level period, ArchPeriodByYear, for the given date.
	 */
	public ArchPeriodByYear getArchPeriodByDate(Date date) throws SQLException {
		return provider.getArchPeriodByDate(getDBMS(), date);
	}

	public List<ArchPeriodByYear> getArchPeriodByYearList() throws EDBException {
		return provider.getArchPeriodByYearList(getDBMS());
	}

	/**
	 * Возвращает условие для следующей за перданной в аргументе группировки
	 * @param doc
	 * @param nextGrouping
	 * @return
	 * @throws SQLException
	 */
	public IGroupingCondition getGroupingCondition(Doc doc, Grouping<?> nextGrouping) throws SQLException{
		return provider.getGroupingCondition(getDBMS(), doc, nextGrouping);
	}


	/**
	 * Возвращает коллекцию условий для документов для заданной группировки
	 * @param docList
	 * @param nextGrouping
	 * @return возвращаемый список может содержать null
	 * @throws SQLException
	 */
	public Collection<IGroupingCondition> getGroupingConditions(List<Doc> docList, Grouping<?> nextGrouping) throws SQLException{
		return provider.getGroupingConditions(getDBMS(), docList, nextGrouping);
	}


}
