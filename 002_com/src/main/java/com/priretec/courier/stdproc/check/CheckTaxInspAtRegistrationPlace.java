/*
 * Checks a tax-authority code, but only when ISONEWINDOWS equals "1". The document field named by
 * the inherited fieldName must equal at least one TA_CODE of the taxtable table, after each code
 * is passed through ImportMNSUtil.getTaxCode. Rows with a null TA_CODE are skipped, and the
 * document fails when no row matches. getCorrepondentListAsTax returns the converted codes of
 * every row.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Проверка истинности поля с кодом налогового органа по таблице соответствий.
 * Если в документе ISONEWINDOWS = 1 (true), значение поля сверяем со списком кодов 
 * из таблицы taxtable (TA_CODE).
 */

public class CheckTaxInspAtRegistrationPlace  extends AbstractCheckProc{

	public static final String FIELD_ISONEWINDOW = "ISONEWINDOWS";

	public static final String DOC_TABLE_TAX = "taxtable"; //таблица в которойлежат доп. коды
	public static final String DOC_TABLE_TAX_COLUMN = "TA_CODE";//поле в таблице с доп. кодом
	public static final String DOC_FIELD_TAXCODE = "TAXCODE";//поле в документе с кодом

		
		public CheckTaxInspAtRegistrationPlace() {
			super("Проверка входимости параметра TAXCODE в список зарегистрированных НО-корреспондентов");
		}

		public void checkDoc(DocContent doc) throws ECheckFailed {
			// Only the exact string "1" enables the check, and any other value skips it.
			if (!doc.getField(FIELD_ISONEWINDOW).getValue().equals("1")){
				//если не 1 то пропускаем проверку
				return;
			}
			// fieldName comes from the base class, not from this class's constants.
			String taxCode = doc.getField(this.fieldName).getValue();
			boolean isFound = false;
			IDocTable certabonent = doc.getTable(DOC_TABLE_TAX); 

			Iterator<ITableRow> iterator = certabonent.getRows();
			while (iterator.hasNext()) {
				ITableRow iTableRow = iterator.next();
				if (iTableRow.getValue(DOC_TABLE_TAX_COLUMN) == null) {
					continue;
				}
				String taxTableCode = (String)iTableRow.getValue(DOC_TABLE_TAX_COLUMN);
				taxTableCode = ImportMNSUtil.getTaxCode(taxTableCode);

				// The loop does not stop at the first match, but the result stays true once set.
				if (taxCode.equals(taxTableCode)){
					isFound = true;
				}
			}
			if (!isFound){
				fail(doc, "Код налогового органа по месту учета не совпадает ни с одним из кодов зарегистрированных инспекций");
			}
		}
		
		
		 /**
		  * Unlike checkDoc, this does not skip rows whose TA_CODE is null and passes such values
		  * to getTaxCode unchanged.
		  */
		 public List<String> getCorrepondentListAsTax(DocContent dc){
			 List<String> result = new ArrayList<String>(1);
				IDocTable certabonent = dc.getTable(DOC_TABLE_TAX);
				Iterator<ITableRow> iterator = certabonent.getRows();
				while (iterator.hasNext()) {
					ITableRow iTableRow = iterator.next();
					String taxCode = (String)iTableRow.getValue(DOC_TABLE_TAX_COLUMN);
					taxCode = ImportMNSUtil.getTaxCode(taxCode);
					result.add(taxCode);
				}
				return result;
		 }

		 
	}
