/*
 * Creates a DEMANDREGKKON document, numbers its DemandRegKKonPS stage rows, shows it and changes
 * the source status when the shown document has a nonzero id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание заявки на договор
 * 
 * 
 */

class CreatorDemandContract extends AbstractCreator {

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValidatorDemandContract();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document demand = createDocument("DEMANDREGKKON");
		demand.table("DemandRegKKonPS").getTools().autoNumeric("T_PS_NumberStage");
		demand.show();
		if(demand.getId() != 0) {
			changeStatus("в процессе");
		}
	}

}	// CreatorDemandContract
