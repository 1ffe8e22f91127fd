/*
 * Holds the header of an XML report document, filled from the SAX attributes of its document
 * element. setDocParams reads the date, KND, reporting year and correction number, falling back to
 * other attribute names or defaults when one is missing. It then calls setDocPeriod, which turns
 * the period code into a period number and type. It also builds the readable period text through
 * MNSPeriodHelper, using the year already stored.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.util.MNSPeriodHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

public class MNSXML40DocHeader {

	protected String knd = "";
	protected String formatVersion = "";
	protected String idDoc = "";
	protected Date docDate = null;
	protected int corrNum = 1;
	protected String period = "Неизвестный период";
	protected int periodNum = 1;
	protected String periodCodeFormatXML = "34";
	protected int periodType = 1;

	protected String periodYear = "";

	protected String payerINN = "";
	protected String payerKPP = "";
	protected String payerName = "";

	protected SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Period type given to any code that no other branch of setDocPeriod matches.
	 */
	public static final int XML_STUPID_CUSTOM_TYPE = 99;

	public MNSXML40DocHeader() {
	}

	public MNSXML40DocHeader(String aIdDoc) {
		idDoc = aIdDoc;
	}

	public String getKND() {
		return knd;
	}

	public void setKND(String aKND) {
		knd = aKND;
	}

	public Date getDocDate() {
		return docDate;
	}

	public void setDocDate(Date aDocDate) {
		docDate = aDocDate;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String aPeriod) {
		period = aPeriod;
	}

	public int getPeriodNum() {
		return periodNum;
	}

	public void setPeriodNum(int aPeriodNum) {
		periodNum = aPeriodNum;
	}

	public int getPeriodType() {
		return periodType;
	}

	public void setPeriodType(int aPeriodType) {
		periodType = aPeriodType;
	}

	public String getPeriodYear() {
		return periodYear;
	}

	public void setPeriodYear(String aPeriodYear) {
		periodYear = aPeriodYear;
	}

	public String getPayerINN() {
		return payerINN;
	}

	public void setPayerINN(String aPayerINN) {
		payerINN = aPayerINN;
	}

	public String getPayerKPP() {
		return payerKPP;
	}

	public void setPayerKPP(String aPayerKPP) {
		payerKPP = aPayerKPP;
	}

	public int getCorrNum() {
		return corrNum;
	}

	public void setCorrNum(int aCorrNum) {
		corrNum = aCorrNum;
	}

	public String getIdDoc() {
		return idDoc;
	}

	public void setIdDoc(String aIdDoc) {
		idDoc = aIdDoc;
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(String aFormatVersion) {
		formatVersion = aFormatVersion;
	}

	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String aPayerName) {
		payerName = aPayerName;
	}

	public void setDocParams(Attributes aAttrs) {
		try {
			// Any parse failure, including a missing attribute, falls back to the current date.
			setDocDate(sdf.parse(MNSXMLFile.getAttrValueSafe(aAttrs, "ДатаДок")));
		} catch (Exception ex) {
			setDocDate(new Date());
		}
		setKND(MNSXMLFile.getAttrValueSafe(aAttrs, "КНД"));
		String year = MNSXMLFile.getAttrValueSafe(aAttrs, "ГодПериодОтч");
		if (year.length() == 0)
			year = MNSXMLFile.getAttrValueSafe(aAttrs, "ОтчетГод");
		// With no year attribute the previous calendar year is used, except for KND "1176004",
		// which gets the current year.
		if (year.length() == 0) {
			GregorianCalendar gc = new GregorianCalendar();
			if (!knd.equals("1176004"))
				gc.add(Calendar.YEAR, -1);
			year = "" + gc.get(Calendar.YEAR);
		}
		setPeriodYear(year);
		int corr = MNSXMLFile.getAttrIntValueSafe(aAttrs, "ВидДок");
		if (corr == 0)
			corr = MNSXMLFile.getAttrIntValueSafe(aAttrs, "НомКорр");
		// The stored number is one more than the attribute, so ВидДок 0 with НомКорр 0 gives
		// corrNum 1.
		setCorrNum(corr + 1);

		// Must run after setPeriodYear, because setDocPeriod(Attributes) reads the year from
		// periodYear.
		setDocPeriod(aAttrs);

	}

	public void setDocPeriod(String aPeriod, String aYear) {
		setPeriod(aYear);
		periodCodeFormatXML = aPeriod;
		if ((aPeriod.equals("")) || (aPeriod.equals("34"))) {
			setPeriodNum(1);
			setPeriodType(0);
		} else if (aPeriod.startsWith("0")) {
			int num = Integer.parseInt(aPeriod.substring(1));
			setPeriodNum((num > 0) ? num : 1);
			setPeriodType(1);
		} else if (aPeriod.startsWith("1")) {
			int num = Integer.parseInt(aPeriod);
			setPeriodNum((num > 0) ? num : 1);
			setPeriodType(1);
		} else if (aPeriod.startsWith("2")) {
			int num = Integer.parseInt(aPeriod.substring(1));
			setPeriodNum((num > 0) ? num : 1);
			setPeriodType(3);
		} else if ((aPeriod.equals("30")) || (aPeriod.equals("31"))) {
			setPeriodNum(1);
			setPeriodType(6);
		} else if (aPeriod.equals("32")) {
			setPeriodNum(2);
			setPeriodType(6);
		} else if (aPeriod.equals("33")) {
			setPeriodNum(1);
			setPeriodType(9);
		} else {
			// Other codes such as "35" keep their numeric value; a non-numeric code is reported
			// and leaves number 0.
			int nper = 0;
			try {
				nper = Integer.parseInt(aPeriod);
			} catch (Exception e) {
				System.err.println("Ошибка парсинга кода периода отчетности '" + aPeriod + "'");
			}
			setPeriodNum(nper);
			setPeriodType(XML_STUPID_CUSTOM_TYPE); // отличное от 0 значение
		}
		String pn = new Integer(getPeriodNum()).toString();
		String pt = new Integer(getPeriodType()).toString();
		// Number and type are passed as decimal strings, so "32" with year "2020" gives
		// getReadablePeriod("2", "6", "2020").
		setPeriod(MNSPeriodHelper.getReadablePeriod(pn, pt, aYear));
	}

	public void setDocPeriod(Attributes aAttrs) {
		// ПериодОтч takes precedence over Период; an empty result falls into the type 0 branch of
		// setDocPeriod.
		String per = MNSXMLFile.getAttrValueSafe(aAttrs, "ПериодОтч");
		if (per.length() == 0)
			per = MNSXMLFile.getAttrValueSafe(aAttrs, "Период");
		setDocPeriod(per, getPeriodYear());
	}

	public String getPeriodCodeFormatXML() {
		return periodCodeFormatXML;
	}

}
