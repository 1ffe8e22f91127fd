package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.grouping.ArchPeriod;
import com.priretec.courier.grouping.ArchPeriodByDay;
import com.priretec.courier.grouping.ArchPeriodByMonth;
import com.priretec.courier.grouping.ArchPeriodByWeek;
import com.priretec.courier.grouping.ArchPeriodByYear;
import com.priretec.courier.grouping.ByDayArchPeriod;
import com.priretec.courier.grouping.ByDocState;
import com.priretec.courier.grouping.ByDocType;
import com.priretec.courier.grouping.ByMonthArchPeriod;
import com.priretec.courier.grouping.ByOrgCreated;
import com.priretec.courier.grouping.ByOrgIncomOutcom;
import com.priretec.courier.grouping.ByOwner;
import com.priretec.courier.grouping.ByWeekArchPeriod;
import com.priretec.courier.grouping.ByYearArchPeriod;
import com.priretec.courier.grouping.Grouping;
import com.priretec.courier.grouping.GroupingData;
import com.priretec.courier.grouping.IGroupingCondition;
import com.priretec.courier.grouping.IncomOrgData;
import com.priretec.courier.grouping.OutcomOrgData;
import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * <b>Responsibilities</b><br>
 * Provides accessibility and storing for archive date intervals objects.<br>
 * <br>
 * 
 * @see com.priretec.util.DBMS
 */
public class ArchPeriodProvider extends Provider {
	/**
	 * Creates a {@link ArchPeriod} objects for a given date.
	 * <p>
	 * The method checks if there are required archive objects in the data
	 * storage. If they does not exist create them and save in the data storage.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param d a date for which the periods are created
	 * @throws SQLException
	 */
	public void createPeriods(DBMS dbms, Date d) throws SQLException {
		// The year, month, week and day periods are each looked up on their own and created only
		// when missing, so a repeat call for the same date adds nothing. Any lookup error other
		// than EDBObjectNotFound stops the levels that follow it.
		ArchPeriod period;
		try {
			period = getArchPeriodByDate(dbms, d);
		}
		catch (EDBObjectNotFound ex) {
			period = new ArchPeriodByYear(d);
			save(dbms, period);
		}
		
		try {
			period = getArchPeriodByMonth(dbms, d);
		}
		catch (EDBObjectNotFound ex) {
			period = new ArchPeriodByMonth(d);
			save(dbms, period);
		}
		
		try {
			period = getArchPeriodByWeek(dbms, d);
		}
		catch (EDBObjectNotFound ex) {
			period = new ArchPeriodByWeek(d);
			save(dbms, period);
		}
		
		try {
			period = getArchPeriodByDay(dbms, d);
		}
		catch (EDBObjectNotFound ex) {
			period = new ArchPeriodByDay(d);
			save(dbms, period);
		}
	}

	/**
	 * Adds the object to the data storage.
	 * <p>
	 * The object gets a new id and is added to the data storage through the
	 * <b>dbms</b> object interface.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @throws SQLException
	 */
	public void save(DBMS dbms, ArchPeriod period) throws SQLException {
		// The id is taken and set on the period before the transaction opens, so the period
		// carries it even if the insert fails.
		int dbID = DBCounterFactory.getInstance().getNextValue(dbms,
				"ArchPeriodID");
		period.setDBID(dbID);

		dbms.openTransaction();
		try {
			PreparedStatement statemnt = dbms.getStatement("ArchPeriod.add");
			try {
				// Both period bounds must be non-null. They are bound as timestamps, the type id
				// comes third, and the id comes last.
				statemnt.setTimestamp(1, new Timestamp(period.getDateFrom()
						.getTime()));
				statemnt.setTimestamp(2, new Timestamp(period.getDateTo()
						.getTime()));
				statemnt.setString(3, period.getStrID());
				statemnt.setInt(4, dbID);

				statemnt.executeUpdate();
			}
			finally {
				statemnt.close();
			}
			dbms.commitTransaction();
		}
		finally {
			dbms.closeTransaction();
		}
	}

	/**
	 * Returns a list of the archive intervals of a specified type, limited to
	 * the range of the parent period if one is given.
	 * 
	 * @param <T> a type of the archive period
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param clazz a type of ArchPeriod object
	 * @param parent a parent object to get sub periods objects of the parent
	 *        object
	 * @param typeID a {@code String} type of the archive period
	 * @return a list of archive period objects
	 * @throws EDBException
	 */
	private <T extends ArchPeriod> List<T> getObjectList(DBMS dbms,
			Class<T> clazz, final ArchPeriod parent, final String typeID)
			throws EDBException {
		String subQuery = null;
		Object[] args = null;

		// With no parent, every period of the type is listed. With a parent, only periods of the
		// type that fall within the parent's from/to range are listed. For example, passing a
		// month parent with "DAY" gives the day periods of that month.
		if (parent == null) {
			subQuery = "ByType";
			args = new Object[] { typeID };
		}
		else {
			subQuery = "ByTypeAndRange";
			args = new Object[] {
					typeID,
					new Timestamp(parent.getDateFrom().getTime()),
					new Timestamp(parent.getDateTo().getTime())
			};
		}

		return getFactory().getDBMSObjectList(dbms, clazz, subQuery, args);
	}

	/**
	 * Returns an object from the collection of the archive intervals of a
	 * specified type for an date corresponding to it.
	 * 
	 * @param <T> a type of the archive period
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param clazz a type of the required object
	 * @param d a date that belongs to the period
	 * @param typeID a {@code String} type of the archive period
	 * @return the archive period object for a specified date
	 * @throws SQLException
	 */
	private <T extends ArchPeriod> T getObject(DBMS dbms, Class<T> clazz,
			Date d, final String typeID) throws SQLException {
		// This looks up the period of the given type that contains d. When none is stored,
		// EDBObjectNotFound is thrown, and createPeriods and getGroupingCondition rely on that.
		return getFactory().getDBMSObject(dbms, clazz, "ByDate", new Object[] { new Timestamp(d.getTime()), typeID });
	}

	/**
	 * Returns a day period where a specified date is belong to.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param d a specified date
	 * @return a day period of a specified date
	 * @throws SQLException
	 */
	public ArchPeriodByDay getArchPeriodByDay(DBMS dbms, Date d)
			throws SQLException {
		return getObject(dbms, ArchPeriodByDay.class, d, "DAY");
	}

	/**
	 * Returns a list of day archive period objects, limited to the parent
	 * period if one is given.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param parent a parent period object
	 * @return a list of day archive period objects
	 * @throws EDBException
	 */
	public List<ArchPeriodByDay> getArchPeriodByDayList(DBMS dbms,
			ArchPeriod parent) throws EDBException {
		return getObjectList(dbms, ArchPeriodByDay.class, parent, "DAY");
	}

	/**
	 * Returns a month period where a specified date is belong to.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param d a specified date
	 * @return a month period of a specified date
	 * @throws SQLException
	 */
	public ArchPeriodByMonth getArchPeriodByMonth(DBMS dbms, Date d)
			throws SQLException {
		return getObject(dbms, ArchPeriodByMonth.class, d, "MONTH");
	}

	/**
	 * Returns a list of month archive period objects, limited to the parent
	 * period if one is given.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param parent a parent period object
	 * @return a list of month archive period objects
	 * @throws EDBException
	 */
	public List<ArchPeriodByMonth> getArchPeriodByMonthList(DBMS dbms,
			ArchPeriod parent) throws EDBException {
		return getObjectList(dbms, ArchPeriodByMonth.class, parent, "MONTH");
	}

	/**
	 * Returns a week period where a specified date is belong to.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param d a specified date
	 * @return a week period of a specified date
	 * @throws SQLException
	 */
	public ArchPeriodByWeek getArchPeriodByWeek(DBMS dbms, Date d)
			throws SQLException {
		return getObject(dbms, ArchPeriodByWeek.class, d, "WEEK");
	}

	/**
	 * Returns a year period where a specified date is belong to.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param date a specified date
	 * @return a year period of a specified date
	 * @throws SQLException
	 */
	public ArchPeriodByYear getArchPeriodByDate(DBMS dbms, Date date)
			throws SQLException {
		// This returns the "YEAR" period that contains the date.
		return getObject(dbms, ArchPeriodByYear.class, date, "YEAR");
	}

	/**
	 * Returns a list of all year archive period objects.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @return a list of year archive period objects
	 * @throws EDBException
	 */
	public List<ArchPeriodByYear> getArchPeriodByYearList(DBMS dbms)
			throws EDBException {
		return getObjectList(dbms, ArchPeriodByYear.class, null, "YEAR");
	}

	/**
	 * Returns a grouping data condition (or simple data) for a given document
	 * and grouping.
	 * <p>
	 * The method has two result types if a grouping passes as argument will be
	 * an archive grouping then the method computes an archive period object
	 * which corresponds to the grouping that document data and the argument
	 * grouping. For all others groping the computing data is extracting from a
	 * document object. Grouping data always contains grouping field (or
	 * composite field) corresponding to a given grouping item.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param doc a document
	 * @param nextGrouping a given grouping
	 * @return a grouping condition object
	 * @throws SQLException
	 */
	public IGroupingCondition getGroupingCondition(DBMS dbms, Doc doc,
			Grouping<?> nextGrouping) throws SQLException {
		// The result stays null when the grouping class matches none of the branches below.
		IGroupingCondition result = null;
		final Class<?> clazz = nextGrouping.getClass();

		// A branch matches when the grouping's class is the named type or a supertype of it. The
		// first match wins, so the order of the branches matters.
		if (clazz.isAssignableFrom(ByDayArchPeriod.class)) {
			Date archiveDate = getArchiveDate(doc);
			try {
				result = getArchPeriodByDay(dbms, archiveDate);
			}
			catch (EDBObjectNotFound e) {
				// When no stored period exists, an unsaved period is built for the date instead.
				// Grouping therefore works even if createPeriods never ran, and nothing is written
				// here.
				result = new ArchPeriodByDay(archiveDate);
			}
		}
		else if (clazz.isAssignableFrom(ByWeekArchPeriod.class)) {
			Date archiveDate = getArchiveDate(doc);
			try {
				result = getArchPeriodByWeek(dbms, archiveDate);
			}
			catch (EDBObjectNotFound e) {
				result = new ArchPeriodByWeek(archiveDate);
			}
		}
		else if (clazz.isAssignableFrom(ByMonthArchPeriod.class)) {
			Date archiveDate = getArchiveDate(doc);
			try {
				result = getArchPeriodByMonth(dbms, archiveDate);
			}
			catch (EDBObjectNotFound e) {
				result = new ArchPeriodByMonth(archiveDate);
			}
		}
		else if (clazz.isAssignableFrom(ByYearArchPeriod.class)) {
			Date archiveDate = getArchiveDate(doc);
			try {
				result = getArchPeriodByDate(dbms, archiveDate);
			}
			catch (EDBObjectNotFound e) {
				result = new ArchPeriodByYear(archiveDate);
			}
		}
		else if (clazz.isAssignableFrom(ByDocState.class)) {
			// Plain groupings carry the document's value together with the column name they group
			// on.
			result = new GroupingData<>(doc.getState(), "Doc.State", 0);
		}
		else if (clazz.isAssignableFrom(ByDocType.class)) {
			result = new GroupingData<>(doc.getType(), "Doc.DocType", 0);
		}
		else if (clazz.isAssignableFrom(ByOrgCreated.class)) {
			result = new GroupingData<>(doc.getOrg(), "Doc.Org", 0);
		}
		else if (clazz.isAssignableFrom(ByOwner.class)) {
			result = new GroupingData<>(doc.getOwner(), "Doc.Owner", 0);
		}
		else if (clazz.isAssignableFrom(ByOrgIncomOutcom.class)) {
			// Documents of the current session org count as outgoing and are grouped under a
			// one-element list holding that org; documents of any other org count as incoming.
			if (doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
				List<Org> localOrgList = new ArrayList<>(1);
				localOrgList.add(Session.getSession().getCurrentOrg());
				result = new OutcomOrgData(localOrgList, "Doc.Org");
			}
			else {
				result = new IncomOrgData("Doc.Org");
			}
		}
		return result;
	}

	private Date getArchiveDate(Doc doc) {
		// The archive date is decided by the archive info of the document's type.
		return doc.getType().getArchInfo().getArchDate(doc);
	}

	/**
	 * Returns a collection of conditions (or data) for a collection of
	 * documents and a given grouping item.
	 * 
	 * @param dbms a {@link DBMS} object interface to data storage system
	 * @param docs a collection of documents
	 * @param nextGrouping a given grouping item
	 * @return a collection of conditions or data
	 * @throws SQLException
	 * @see com.priretec.courier.manager.provider.ArchPeriodProvider#getGroupingCondition(DBMS,
	 *      Doc, Grouping)
	 */
	public Collection<IGroupingCondition> getGroupingConditions(DBMS dbms,
			List<Doc> docs, Grouping<?> nextGrouping) throws SQLException {
		// The set collapses documents whose conditions are equal into one entry, and the result
		// keeps no document order. An empty list gives an empty set.
		Collection<IGroupingCondition> result = new HashSet<>();

		for (Doc doc : docs) {
			IGroupingCondition groupingCondition = getGroupingCondition(dbms,
					doc, nextGrouping);
			// Unmatched groupings yield null, and such results are dropped here.
			if (groupingCondition != null)
				result.add(groupingCondition);
		}
		return result;
	}
}
