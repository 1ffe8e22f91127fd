package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.List;
import java.util.Map;

/**
 * Checks a contract-registration demand before a contract is created from it.
 */
public class ValidatorContractFromDemand {
	/**
	 * Заявка на регистрацию контракта
	 */
	private Document demand;

	Document getDemand() {
		return demand;
	}

	void setDemand(Document demand) {
		this.demand = demand;
	}

	/**
	 * Always returns true. Any failure is reported only by an exception.
	 */
	boolean validate() throws FindException, Exception {
		check();
		return true;
	}

	/**
	 * The parameters are ignored.
	 */
	void init(Map<String, ?> parameters) {
	}

	/**
	 * Проверки:
	 * <ul>
	 * <li> 1. Контракт на основании заявки на регистрацию контракта еще не был
	 * порожден;
	 * <li> 2. Первичный документ (решение) найден, если на него есть ссылка.
	 * </ul>
	 * 
	 * @throws FindException
	 *             если документ не удовлетворяет условиям.
	 */
	private void check() throws FindException, Exception {
		// The duplicate-contract check runs first, so its message wins over a missing decision.
		checkContract(getDemand());
		checkDecisionFinal(getDemand());
	}

	/**
	 * Проверить, что контракт из заявки еще не был создан.
	 * 
	 * @param demand
	 *            заявка на регистрацию контракта
	 * @throws FindException
	 *             если контракт уже создан
	 */
	private void checkContract(Document demand) throws FindException,
			Exception {
		List<Document> contracts = ToolsOAPI.getChilds(demand, "REGKKON",
				"REGKKON");
		// Any REGKKON child means a contract was already created from this demand.
		if (!contracts.isEmpty()) {
			throw new FindException("Нельзя повторно создать контракт из заявки.");
		}
	}

	/**
	 * Вернуть первичный документ (решение) для заявки.
	 * 
	 * @param demand
	 *            заявка на регистрацию контракта
	 * @return первичный документ или null
	 * @throws InternalErrorException
	 */
	private Document getDecisionFinal(Document demand)
			throws InternalErrorException {
		return ToolsOAPI.getFatherDocument(demand,
				"ISDFDEMANDREGKKON", "DECISIONFINAL");
	}

	/**
	 * Проверить, что первичный документ найден, если на него есть ссылка.
	 * 
	 * @param demand
	 *            заявка на регистрацию контракта
	 * @throws FindException
	 *             если первичный документ не найден
	 */
	private void checkDecisionFinal(Document demand) throws FindException,
			Exception {
		Document decisionFinal = getDecisionFinal(demand);
		// A missing decision fails only when the demand has an ISDFDEMANDREGKKON father link whose
		// document was not found. A demand with no such link passes.
		if (decisionFinal == null) {
			List<Link> links = demand.getContent().getLinks()
					.getFathersByLinkType("ISDFDEMANDREGKKON");
			if (links != null && !links.isEmpty()) {
				DocType docType = DocType.getTypeForSystem("DECISIONFINAL");
				throw new FindException("Не найден первичный документ \""
						+ docType + "\"");
			}
		}
	}
}
