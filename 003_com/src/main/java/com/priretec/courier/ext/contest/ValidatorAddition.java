/*
 * Validates an addition. Rows and RNK are always checked. When an agreement is requested, an
 * agreement that already exists must carry the same procedure, and only if none exists are the
 * owner contract and agreement number checked. Documents are checked last.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.contract.xml.FindException;
import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;

class ValidatorAddition extends AbstractValidator 
{
	protected void check() throws Exception 
	{
		checkRowsAndRNK();
		if (isCreateContractAgreement())
		{
			if (!checkProcedure())
			{
				checkOwnerContract();
				checkNumberAgreement();
			}
		}
		checkDocuments();
	}

	/**
	 * Finds the agreement by contract and agreement number and compares its PROCNUMBERSYSTEM with
	 * getNumberProc(). A mismatch throws FindException, a match returns true, and no agreement
	 * returns false.
	 */
	private boolean checkProcedure() throws Exception
	{
		ToolsContract tc = createToolsContract();
		Document agreement = tc.findContract(getNumberContract(), getNumberAgreement());
		if (agreement != null)
		{
			String id = agreement.getField("PROCNUMBERSYSTEM").getStringValue();
			String value = getNumberProc();
			if (!value.equals(id))
				throw new FindException(MessagesGZ.getString("contest.ValidatorContract.errorOtherProcedure"));
			return true;
		}
		return false;
	}
}
