package ru.priretec.courier.deploy.util;

import com.priretec.courier.util.MNSUtils;

import java.io.File;

/**
 * Сведения файла бухгалтерской отчетности (КНД 0710099): версия формата (ВерсФорм элемента Файл)
 * и отчетный период (Период элемента Документ: 34 - год, 21, 31, 33 - квартал, полугодие, девять
 * месяцев).
 */
public class BuhOtchXMLUtil {
	private final String version;
	private final String period;

	public BuhOtchXMLUtil(File file) throws Exception {
		version = MNSUtils.getAttrValueXMLByStax(file, "Файл", "ВерсФорм");
		period = MNSUtils.getAttrValueXMLByStax(file, "Документ", "Период");
	}

	public boolean isVersion502() {
		return "5.02".equals(version);
	}

	public boolean isVersion503() {
		return "5.03".equals(version);
	}

	public boolean isYearPeriodOtch() {
		return "34".equals(period);
	}

	public boolean isQuarterPeriodOtch() {
		return "21".equals(period) || "31".equals(period) || "33".equals(period);
	}
}
