/*
 * Exports the contracts behind one register number into finance tables. The reader gathers the
 * contracts and builds the register map, the payment rows and their grouped account rows, then
 * sums the price. The writer then stores all three in one transaction. Reader and writer are
 * created lazily and kept on the instance, so the writer's data is replaced on each call.
 */
package com.priretec.courier.ext.process.exchange.finance;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentListProcess;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;

public class ContractExport extends AbstractDocumentListProcess {
	private ContractsReader reader;
	private ContractWriter writer;
	
	public void execute(Document document) throws Exception {
		String numberRNK = document.field("ReestNumCon").getStringValue();
		try {
			execute(numberRNK);
		} catch (Exception e) {
			Log logger = Log.getLogger(getClass().getName());
			logger.severe("ContractExport error", e);
			throw e;
		}
	}
	
	/**
	 * Order matters here: createLS links each payment to its account row, and calcSumRNK needs
	 * those rows, so both must run before the writer is filled.
	 */
	public void execute(String numberRNK) throws Exception {
		Collection<Document> contracts = getReader().findContracts(numberRNK);
		Map<String, Object> mapRNK = getReader().createRNK(contracts);
		List<Map<String, Object>> listPayments = getReader().createPayments(contracts);
		List<Map<String, Object>> listLS = getReader().createLS(listPayments);
		getReader().calcSumRNK(mapRNK, listLS);
		getWriter().setDb(Session.getCoreManager().getDBMS());
		getWriter().setMapRNK(mapRNK);
		getWriter().setListLS(listLS);
		getWriter().setListPayments(listPayments);
		getWriter().write();
	}
	
	public ContractsReader getReader() {
		if (reader == null) {
			reader = new ContractsReader();
			reader.setFactory(getFactory());
		}
		return reader;
	}
	
	public ContractWriter getWriter() {
		if (writer == null) {
			writer = new ContractWriter();
			writer.setDb(Session.getCoreManager().getDBMS());
		}
		return writer;
	}
}
