package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

/**
 * проверка на номер пачки<br>
 * класс расчитан на проверку по справочнику qref_Packs
 *
 */
public class CheckNumberPack extends AbstractCheckProc {

	/**
	 * Table name for the pack ranges. It is put into the SQL text directly; only the year and the
	 * bounds are bound parameters.
	 */
	private String qref;

	final static DBMS db = DBMS.getSystemDBMS();

	public CheckNumberPack() {
		super("Проверка номера пачки по справочнику");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		qref = xnode.getAttribute("qref");
		// DOM getAttribute returns "" for an absent attribute, so the empty check is what selects
		// the default table.
		if (qref == null || qref.equals("")) {
			qref = "qref_Packs";
		}
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		DocAttachContent docAttachContent = dc.getAttaches();

		if (docAttachContent.size() <= 0) {
			return; // вложений нет
		}

		// Only the first attachment is parsed for the pack number and the period.
		DocAttach docAtt = docAttachContent.getAttach(0); // берем первое вложение

		// разбор файла пачки
		IPensFileParser pensFileParser = null;
		try {
			pensFileParser = PensUtil.getParser(CommonUtils.getAttachDataFile(docAtt));
			if (!pensFileParser.parse()) {
				fail(dc, "Ошибка при чтении файла с данными !");
			}
		} catch (Exception ex) {
			fail(dc, "Ошибка при чтении файла с данными !");
		}

		String year = pensFileParser.getPeriod();
		if (year == null || year.length() == 0) {
			fail(dc, "Отсутствует отчетный период!");
		}

		// получаем границы из qref
		List packs = getQrefPacks(year);
		if (packs == null) {
			fail(dc, "Ошибка при чтении справочника номеров пачек!");
		}
		// Each matching row adds two entries; with no row for the year a new row with default
		// bounds is created, otherwise the first row is used.
		if (packs.size() < 2) {
			packs = createPacket(year);
			if (packs.size() < 2) {
				fail(dc, "Не удалось определить диапазон номеров пачек за " + year + " год!");
			}
		}

		String pack = pensFileParser.getNumberPack();
		// A missing pack number becomes -1, which fails any range whose lower bound is 0 or more.
		int packNo = (pack != null && pack.length() > 0) ? Integer.parseInt(pack) : -1;
		int perIn = Integer.parseInt((String) packs.get(0));
		int perOut = Integer.parseInt((String) packs.get(1));
		if (packNo < perIn || packNo > perOut) {
			fail(dc, "Значение номера пачки (" + pack + ") выходит за диапозон разрешенных за " + year + " год");
		}
	}

	private List createPacket(String year) {
		List result = new ArrayList();
		// MAX(ID) + 1 computes the new key inside the same statement.
		String query = "INSERT INTO " + qref + " (ID, Year, PackIn, PackOut) SELECT MAX(ID) + 1, ?, ?, ? FROM "
				+ qref;
		try {
			db.openTransaction();
			try {
				PreparedStatement stmt = db.prepareStatement(query);
				try {
					stmt.setString(1, year);
					// Default range is 1000 numbers per year: year 2005 gives 9000..9999.
					int packIn = (Integer.parseInt(year) - 1996) * 1000;
					stmt.setString(2, Integer.toString(packIn));
					stmt.setString(3, Integer.toString(packIn + 999));
					// The bounds are added before the insert runs; the list is cleared if the
					// insert fails, and a non-numeric year leaves it empty.
					result.add(Integer.toString(packIn));
					result.add(Integer.toString(packIn + 999));
					stmt.executeUpdate();
				} finally {
					stmt.close();
				}
				db.commitTransaction();
			} finally {
				db.closeTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			result.clear();
		}
		return result;
	}

	private List getQrefPacks(String year) {
		List result = new ArrayList();
		String query = "SELECT * FROM " + qref + " WHERE Year = ?";
		try {
			// Lock and release are paired in finally so the shared connection is freed even when
			// the query throws. Errors are printed and null is returned to the caller.
			db.lockConnection();
			try {
				PreparedStatement stmt = db.prepareStatement(query);
				try {
					stmt.setString(1, year);
					ResultSet rs = stmt.executeQuery();
					try {
						while (rs.next()) {
							result.add(rs.getString("PackIn"));
							result.add(rs.getString("PackOut"));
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
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			return null;
		}
		return result;
	}
}
