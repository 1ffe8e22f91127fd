/*
 * Creates a REGKKON addition with fill type "Copy" for the contract that owns the given one. The
 * addition is linked to that owner contract as an addition and then filled by the
 * "AdditionFromContract" XSLT rule, with the rule initialised from the owner.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.xml.Builder;

public class CreatorAdditionFromContract extends AbstractCreatorDocument {

	private String ruleXSL = "AdditionFromContract";
	
	@Override
	public void execute(Document document) throws Exception {
		Document addition = executeTransfer(document);
		setResultDocument(addition);
	}

	private Document executeTransfer(Document contract) throws Exception {
		ToolsContract toolsContract = createToolsContract();
        Document addition = createAddition();
        // The owner is looked up from the given contract, and the link and rule both use the
        // owner, not the input document.
        Document ownerContract = toolsContract.findOwnerContract(contract);
        
        toolsContract.makeLinkAddition(addition, ownerContract);

		Builder builder = createBuilder();
		builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		
        toolsContract.initRule(builder, ownerContract);
        
        builder.addDocument(addition);
		builder.execute();
		
		return addition;
	}

	private Document createAddition() throws InternalErrorException {
		return createDocument("REGKKON", "Copy");
	}
}
