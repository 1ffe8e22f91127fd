/*
 * Checks that a document's signatures suit its destinations. A destination passes when at least
 * one signature uses the same sign algorithm and sign format as the exchange agreement of the
 * destination's target organization. Results are kept per destination in a map, and
 * checkSignsForCompatible throws ECheckFailed if any destination has no matching signature.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.proc.check.ECheckFailed;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CheckSignsForDestinations {
	public void checkSignsForCompatible(Doc doc) throws SQLException, ECheckFailed {
		checkSignsForCompatible(doc, doc.getDestinations());
	}

	public void checkSignsForCompatible(Doc doc, List destinations) throws SQLException, ECheckFailed {
		Map signCheckResults = getSignCheckResults(doc, destinations);
		boolean result = true;
		// A document with no signatures leaves the map empty, so nothing false is found and the
		// check passes.
		for (Iterator destinstationCheckResultIterator = signCheckResults.values().iterator(); destinstationCheckResultIterator.hasNext();) {
			Boolean entry = (Boolean) destinstationCheckResultIterator.next();
			result &= entry.booleanValue();
		}
		if (!result)	{
			throw new ECheckFailed("Необходимо подписать документ. " + "\n" 
						+ "Использованный алгоритм ЭЦП не совпадает с алгоритмом ЭЦП" + " у выбранных корреспондентов");
		}
	}

	private Map getSignCheckResults(Doc doc, List destinations) {
		Map result  = new HashMap();
        ISignInfo sign;
        for (Iterator signInfoIterator = doc.getContent().getSigns().iterator(); signInfoIterator.hasNext();) {
            sign = (ISignInfo) signInfoIterator.next();
            // Each signature gets a fresh iterator over all destinations, so a later signature can
            // still turn a destination's false into true.
            checkSign(destinations.iterator(), sign, result);
        }
		return result;
	}

	private void checkSign(Iterator destinations, ISignInfo sign, Map signCheckResults) {
		while (destinations.hasNext()) {
			DocDestination docDestination = (DocDestination) destinations.next();
			Boolean checkResult = (Boolean) signCheckResults.get(docDestination);
			// A destination that already has a match is skipped, so a later mismatching signature
			// cannot overwrite its true. Example: if signature A mismatches and B matches
			// destination D, A stores false and B then stores true. In the order B then A, B
			// stores true and A skips D.
			if (checkResult != null && checkResult.booleanValue()) {
				continue;
			}
			ExchangeAgreement exchangeAgreement = docDestination.getTargetOrg().getExchangeAgreement();
			boolean result = sign.getSignAlgorithm().equals(exchangeAgreement.getSignAlgorithm())
					&& sign.getSignFormat().equals(exchangeAgreement.getSignFormat());
			signCheckResults.put(docDestination, result);
		}
	}

}
