package com.priretec.mns.db;

import java.util.Map;

/**
 * Запись о форме налоговой отчетности, собранная из заголовка формы (см. MNSPayer.getFormInfo).
 */
public interface IMNSTaxDeclaration {

	Map<String, String> fillRecord(Object declId, String declName, String declCode, String formFormat,
			Integer declVar, Integer declType, String periodCode, Integer periodType, String periodYear,
			String okei, String progName, int formNumber, String kno);
}
