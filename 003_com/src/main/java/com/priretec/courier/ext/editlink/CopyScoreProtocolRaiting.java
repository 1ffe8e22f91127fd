package com.priretec.courier.ext.editlink;

/**
 * Перенос балньной оценки для каждого заявленного лота участником конкурса из первичного документа.
 * 
 *
 */
public class CopyScoreProtocolRaiting extends CopyScoreProtocolOpening {

	/**
	 * The same copy as the opening protocol, aimed at the rating tables through the PR_RAITING
	 * link.
	 */
	@Override
	protected String getTargetNameTableLot() {
		return "RATING_LOT";
	}
	
	@Override
	protected String getTargetNameTableScore() {
		return "RATING_SCORE";
	}
	
	@Override
	protected String getLinkType() {
		return "PR_RAITING";
	}
}
