/*
 * Checks rows and RNK, then the owner contract and agreement number only when creating an
 * agreement, then documents.
 */
package com.priretec.courier.ext.contest;

class ValiadatorAgreement extends AbstractValidator 
{
	@Override
	protected void check() throws Exception 
	{
		checkRowsAndRNK();
		if (isCreateContractAgreement())
		{
			checkOwnerContract();
			checkNumberAgreement();
		}
		checkDocuments();
	}
}
