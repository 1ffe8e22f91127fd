/*
 * Validates a demand: rows and RNK, then any request to create an agreement is refused with
 * FindException, then documents.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.contract.xml.FindException;

class ValidatorCDemand extends AbstractValidator 
{
	protected void check() throws Exception
	{
		checkRowsAndRNK();
		if (isCreateContractAgreement()) 
			throw new FindException(MessagesGZ.getString("contest.ValidatorCDemand.errorAdditionContract"));
		checkDocuments();
	}
}
