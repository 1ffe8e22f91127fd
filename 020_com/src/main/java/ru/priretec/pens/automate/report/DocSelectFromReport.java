/*
 * Selects documents of one type for one organisation whose creation date lies in a range. The
 * constructor registers a single SelectCondition. Both iterator methods pass the base query
 * through the inherited getSelectQuery and bind parameters from index 1 while the db connection is
 * locked. getDocIDIterator reads every ID into a list before releasing the connection, while
 * getDocIterator hands the open statement to a StatementDocIterator.
 */
package ru.priretec.pens.automate.report;

import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdListIterator;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.grouping.StatementDocIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.clf.Log;

public class DocSelectFromReport extends DefaultSelectCriteria {
	private static Log logger = Log.getLogger(DocSelectFromReport.class.getName());

	public DocSelectFromReport(String orgName, String docType,
			Date beforeDate, Date endDate) {
		logger.fine("DocSelectFromReport().DocSelectFromReport(): ");
		addSelectCondition( new SelectCondition(orgName, docType, beforeDate, endDate));
	}

	public DocIterator getDocIDIterator(boolean useCache) throws Exception
	{
		db.lockConnection();
		List idList = new ArrayList();
		try {
			PreparedStatement stmt = db.prepareStatement(getSelectQuery(getQuery()));
			try {
				int index = 1;
				this.setWhereValues(stmt, index);

				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						Integer value = new Integer (rs.getInt(1));
						idList.add(value);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return new DocIdListIterator(db, idList, true, useCache);
	}

	public DocIterator getDocIterator() throws Exception {
		db.lockConnection();
		try {
			String lquery = getQuery();
			lquery = getSelectQuery(lquery);
			PreparedStatement stmt = db.prepareStatement(lquery);
			setWhereValues(stmt, 1);
			// The statement is passed on open and is not closed here; only the connection lock is
			// released.
			return new StatementDocIterator(db, stmt, true);
		} finally {
			db.releaseConnection();
		}
	}

	class SelectCondition implements IDocSelectCondition {

		String docType;
		String orgName;
		Date beforeDate;
		Date endDate;

		SelectCondition(String orgName, String docType, Date beforeDate,
				Date endDate) {
			this.orgName = orgName;
			this.docType = docType;
			this.beforeDate = beforeDate;
			this.endDate = endDate;
		}

		public String getSelectQuery(String query) {
			StringBuffer buf = new StringBuffer(query);
			// Each clause starts with AND, so the extended query must already contain a WHERE
			// clause and the Doc and DocType tables.
			buf
				.append(" AND DocType.SystemName=? ")
				.append(
					" AND Doc.Org=(SELECT ID FROM ORG WHERE ORG.SystemName=?)")
				.append(" AND Doc.CreateDate BETWEEN ? AND ?");
				logger.fine("DocSelectFromReport().getSelectQuery(): buf ="+buf);
			return buf.toString();
		}
		public int setWhereValues(PreparedStatement stmt, int index)
			throws SQLException {
				// The binding order must match the placeholders above. Starting at index 1, this
				// fills 1 to 4 and returns 5, the next free index.
				stmt.setString(index++, docType);
				stmt.setString(index++, orgName);
				// Both dates must be non-null, because getTime is called on each, and BETWEEN
				// includes both ends of the range.
				stmt.setDate(index++, new java.sql.Date(beforeDate.getTime()));
				stmt.setDate(index++, new java.sql.Date(endDate.getTime()));
			return index;
		}
	}

}
