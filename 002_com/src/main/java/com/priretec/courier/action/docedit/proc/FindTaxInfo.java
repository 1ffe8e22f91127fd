/*
 * Replaces the document's tax authority settings with records fetched for the document's region
 * and tax code. It reuses FindPostInfo's fields and showMessage, but init stores only the database
 * name and path and reads no ini file. invoke checks the code, queries the settings, clears
 * taxtable and cert_taxtable, and refills both from the result.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class FindTaxInfo extends FindPostInfo {

	public void init(Element xnode) {
		taxBaseName = xnode.getAttribute("taxBaseName");
		taxBasePath = xnode.getAttribute("taxBasePath");
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		this.docContent = dc;

		String taxCode = dc.getField("TAXCODE").getValue();
		boolean isOneWindow = ImportMNSUtil.isOneWindow(dc);
		String regionCode = ImportMNSUtil.getRegionCode(dc);
		// The 4-character check applies only in one-window mode; otherwise any tax code, even a
		// null one, goes on to the query.
		if ((taxCode == null || taxCode.length() != 4) && isOneWindow) {
			showMessage("Неверно указан код НО\n"
					+ " Код НО должен содержать 4 цифры", null);
		} else {
			List<Map<String, String>> taxInfo = null;
			try {
				taxInfo = ImportMNSUtil
						.getTaxInfo(taxBaseName, taxBasePath,
								regionCode, ImportMNSUtil.isOneWindow(docContent), taxCode);
				if (taxInfo == null || taxInfo.isEmpty()) {
					showMessage("Отсутствуют настройки НО для инспекции: "
					+ taxCode 
					+ "\nНастройки не изменены!\n" 
					+ "Выполните настройки вручную или обратитесь в службу тех. поддержки", null);
					return;
				}
				IDocTable taxDocTable = this.docContent.getTable("taxtable");
				// Both tables are cleared first, so the new records replace earlier settings
				// instead of being added to them.
				ImportMNSUtil.clearTable(taxDocTable);
				IDocTable cert_taxtable = this.docContent.getTable("cert_taxtable");
				ImportMNSUtil.clearTable(cert_taxtable);
				ImportMNSUtil.addTaxOrgPropertyToDocTable(taxInfo, taxDocTable, cert_taxtable);
			} catch (Exception e) {
				// Any exception from the query or the table updates lands here; the message names
				// the database file as path, backslash, name and .mdb.
				showMessage("Ошибка получения данных из БД с настройками НО: " 
				+ taxBasePath 
				+ "\\"
				+ taxBaseName 
				+ ".mdb", e);
				return;
			}
		// Reached only after the data loaded without error, since the empty-result and error paths
		// return early.
		ImportMNSUtil.reloadMSCertificateStore();
		showMessage("Загружены настройки НО для инспекции: " + taxCode, null);
		}
	}
}
