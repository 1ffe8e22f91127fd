package com.priretec.courier.exchange;

import com.priretec.util.StringTools;

public class FileProperty {
	private String codeForm;
	private String periodType;
	private String okpo;
	private String year;
	private String period;

	/**
	 * @return the codeForm
	 */
	public String getCodeForm() {
		return codeForm;
	}
	
	/**
	 * @return the periodType
	 */
	public String getPeriodType() {
		return periodType;
	}
	/**
	 * @return the okpo
	 */
	public String getOkpo() {
		return okpo;
	}
	
	/**
	 * @return the year
	 */
	public String getYear() {
		return year;
	}
	
	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	public void setCodeForm(String codeForm) {
		this.codeForm = codeForm;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public void setOkpo(String okpo) {
		this.okpo = okpo;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public FileProperty() {
	}

	/**
	 * @param filename - "<Код формы>_<Отчетный период>_<Код отчетности>_<ОКПО>_<Отчетный год>_<Отчетный период>.xml"
	 * или "<Код формы>_<тип отчетности><отчетный период>_ОКПО_<ОКПО>_<отчетный год>_<отчетный период>.xml"
	 */
	public FileProperty(String filename) {
		init(filename);
	}
	/**
	 * @param filename - имя файла в формате xml
	 */
	private void init(String filename) {
		// The two name forms are told apart only by part count: four parts means the compact form,
		// and any other count needs at least six parts.
		String[] split = filename.split("_"); 
		if (split.length == 4) {//<Код формы><отчетный период>_<ОКПО>_<отчетный год>_<отчетный период>.xml
			// The first part must hold at least six characters. With ten, codeForm keeps the first
			// four and periodType the last three.
			codeForm = split[0].substring(0, split[0].length() - 6);
			periodType = split[0].substring(split[0].length() - 3);
			okpo = split[1];
			year = split[2];
			period = split[3];
		}
		else {
			codeForm = split[0];
			periodType = split[2];
			okpo = split[3];
			year = split[4];
			period = split[5];
		}
		// Cuts the extension off at the first dot of the last part.
		if (period.indexOf(".") != -1)
			period = period.substring(0, period.indexOf("."));
		codeForm = StringTools.padLeft(codeForm, 7, '0');
	}
}
