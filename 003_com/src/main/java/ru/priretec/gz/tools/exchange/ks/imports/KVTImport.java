/*
 * Parses a text file line by line into rows of `T_KS_IN_RNK_BO`. A line starting with `№` is a
 * header: it resets and fills the register number, date, sum, contract number and remark. Those
 * values carry over to every following `БО ` line until the next header. Each `БО ` line parses
 * its own number, sum and codes and inserts one row combining them with the current header values;
 * all other lines are ignored. Each insert commits on its own, so rows written before a parse
 * error remain.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class KVTImport extends Import {
    private static final Log LOG = Log.getLogger(KVTImport.class.getName());

	public KVTImport(DBMS targetDB, String sync, List<Table> tables, String prefix, String dateField,
			String packageField, String messageField) {
		super(targetDB, sync, tables, prefix, dateField, packageField, messageField);
	}

	public void doImport(String pakage, File kvtFile) throws Exception {
		LOG.finest("importing KVT: '" + kvtFile + "'");
		int count = 0;
		// `FileReader` decodes with the platform default charset, so the prefix checks only match
		// when the file uses that encoding.
		BufferedReader reader = new BufferedReader(new FileReader(kvtFile));
		try {
			//REESTNUMCON
			String reestNumCon = null;
			//DATEINREESTR
			Date dateInReestr = null;
			//SUMMA
			BigDecimal summa = null;
			//NUMGENCON
			String numGenCon = null;
			//REMARK
			String remark = null;
			//BONUMBER
			String boNumber = null;
			//BOSUMMA
			BigDecimal boSumma = null;
			//ALLCODES
			String allCodes = null;

			String line;
			// `row` counts from zero and is the line index given in error messages.
			for (int row = 0; (line = reader.readLine()) != null; row++) {
				try {
					line = line.trim();
					// The register number runs from after `№` to the first space. A header line
					// with no space makes `substring` throw, and the error is reported with the
					// line index.
					if (line.startsWith("№")) {
						reestNumCon = null;
						dateInReestr = null;
						summa = null;
						numGenCon = null;
						remark = null;
						
						//REESTNUMCON
						int i = line.indexOf(' ');
						reestNumCon = line.substring(1, i);
						line = line.substring(i + 1);
						//DATEINREESTR
						if (line.startsWith("от ")) {
							// Each optional segment is recognized in a fixed order and removed by
							// its prefix length, 3 characters here and 9 for the sum prefix. The
							// date runs to the next space and the sum to the next ", ".
							line = line.substring(3);
							i = line.indexOf(' ');
							dateInReestr = getSQLDate(line.substring(0, i));
							line = line.substring(i + 1);
						}
						//SUMMA
						if (line.startsWith("на сумму ")) {
							line = line.substring(9);
							i = line.indexOf(", ");
							summa = getBigDecimalValue(line.substring(0, i));
							line = line.substring(i + 2);
						}
						//NUMGENCON
						if (line.startsWith("договор №")) {
							line = line.substring(9);
							i = line.indexOf(',');
							i = i < 0 ? line.indexOf(' ') : i;
							i = i < 0 ? line.indexOf('.') : i;
							if (i < 0)
								numGenCon = line.substring(0);
							else {
								numGenCon = line.substring(0, i).trim();
								remark = line.substring(i);
							}
						}
					} else if (line.startsWith("БО ")) {
						//BONUMBER
						boNumber = null;
						//BOSUMMA
						boSumma = null;
						//ALLCODES
						allCodes = null;
						
						// After the 3-character prefix, a leading `№` or `(№` is dropped, and the
						// number then runs to the first space.
						line = line.substring(3);
						if (line.startsWith("№"))
							line = line.substring(1);
						else if (line.startsWith("(№"))
							line = line.substring(2);
						//BONUMBER
						int i = line.indexOf(' ');
						boNumber = line.substring(0, i);
						line = line.substring(i + 1);
						//BOSUMMA
						if (line.startsWith("на сумму ")) {
							line = line.substring(9);
							i = line.indexOf(' ');
							boSumma = getBigDecimalValue(line.substring(0, i));
							line = line.substring(i + 1);
						}
						//ALLCODES
						if (line.startsWith("Код БК ")) {
							line = line.substring(7);
							i = line.indexOf(' ');
							if (i < 0)
								i = line.indexOf(')');
							if (i < 0)
								i = line.length();
							allCodes = line.substring(0, i);
							line = line.substring(Math.min(i + 1, line.length()));
						}
						//REMARK
						String boRemark = remark;
						if (line.trim().length() > 0)
							boRemark = line.trim();
						
						insertKVT(pakage, kvtFile.getName(),
							reestNumCon, dateInReestr, summa, numGenCon, boNumber, boSumma, allCodes, boRemark);
						
						count++;
					}
				} catch (Exception e) {
					throw new Exception(e.getMessage() + " at line " + row, e);
				}
			}
		} finally {
			reader.close();
		}
		LOG.finest("imported T_KS_IN_RNK_BO: " + count + " rows");
	}

	/**
	 * Inserts one row with `MESSAGE_TYPE` fixed at 1; the message column receives whatever the
	 * caller passes, which `doImport` sets to the file name. The statement is built, run and
	 * committed for each row.
	 */
	private void insertKVT(String pakage, String message, String reestNumCon, Date dateInReestr, BigDecimal summa,
			String numGenCon, String boNumber, BigDecimal boSumma, String allCodes, String remark) throws Exception {
		StringBuffer query = new StringBuffer("INSERT INTO T_KS_IN_RNK_BO (IMPORT_DATE, \"");
		query.append(packageField).append("\", \"").append(messageField)
			.append("\", MESSAGE_TYPE, REESTNUMCON, DATEINREESTR, SUMMA, NUMGENCON, BONUMBER, BOSUMMA, ALLCODES, REMARK) ")
			.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		PreparedStatement targetStatement = targetDB.prepareStatement(query.toString());
		try {
			int i = 1;
			//IMPORT_DATE
			targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			//package
			targetStatement.setString(i++, pakage);
			//mesage
			targetStatement.setString(i++, message);
			//MESSAGE_TYPE
			targetStatement.setInt(i++, 1);
			//REESTNUMCON
			targetStatement.setString(i++, reestNumCon);
			//DATEINREESTR
			targetStatement.setDate(i++, dateInReestr);
			//SUMMA
			targetStatement.setBigDecimal(i++, summa);
			//NUMGENCON
			targetStatement.setString(i++, numGenCon);
			//BONUMBER
			targetStatement.setString(i++, boNumber);
			//BOSUMMA
			targetStatement.setBigDecimal(i++, boSumma);
			//ALLCODES
			targetStatement.setString(i++, allCodes);
			//REMARK
			targetStatement.setString(i, remark);
			
			targetStatement.executeUpdate();
			targetDB.commitTransaction();
		} finally {
			targetStatement.close();
		}
	}
}
