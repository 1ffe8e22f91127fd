/*
 * Contract for one scoring method: the factory sets the per-supplier rows and the group flag, then
 * calls the calc methods for a criterion.
 */
package com.priretec.courier.ext.process.protocol.calc;

import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;
import java.util.List;

public interface ICalcScore {

	public List<List<TableRow>> getListScoreRowsBySupplier();
	public void setListScoreRowsBySupplier(List<List<TableRow>> listScoreRowsBySupplier);
	public boolean isCalcByGroup();
	public void setCalcByGroup(boolean calcByGroup);
	public void calcCriteria(Criteria criteria) throws Exception;
	public void calcMainCriteria(Criteria criteria) throws Exception;
	/**
	 * The factory reads one value per supplier from the result.
	 */
	public List<BigDecimal> calcItogCriteria(Criteria criteria) throws Exception;
	
}
