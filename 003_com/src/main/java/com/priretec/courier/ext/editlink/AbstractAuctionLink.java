/*
 * Provides shared auction arithmetic and rating bookkeeping for link classes that edit a lot row,
 * a stake table and a supplier table of a document. The lot price is derived from LIMIT and
 * REDUCTION by calcCosts. calcPrice, nextStep and reduceStep differ only in how they choose the
 * reduction and step before savePrice writes whichever cells changed. Ratings mark the current
 * leading stake with 1 and the previous one with 2. changeRating sets them on stakes, its
 * two-table overload mirrors them onto suppliers, and showLastStake copies those two stakes into
 * document fields.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class AbstractAuctionLink extends AbstractLinkOAPI {
	protected static final String COLUMN_PRICEOFFER = "PRICEOFFER";
	protected static final String COLUMN_STEP = "STEP";
	protected static final String COLUMN_REDUCTION = "REDUCTION";
	protected static final String COLUMN_MOTION = "MOTION";
	protected static final String COLUMN_RATING = "RATING";
	protected static final String COLUMN_NUMBER_SUP = "NUMBER_SUP";
	protected static final String COLUMN_NUMBER_INN = "INN";
	protected static final String COLUMN_SUPPLIER = "SUPPLIER";
	protected static final String COLUMN_LIMIT = "LIMIT";
	protected static final String COLUMN_PRICE = "PRICE";
	protected static final String COLUMN_ADMITTED = "ADMITTED";

	private HashMap<String, String> mapLotColumns;
	private HashMap<String, String> mapSupplierColumns;
	private HashMap<String, String> mapCurentStake;
	private HashMap<String, String> mapParentStake;
	private HashMap<String, String> mapNextPrice;
	private HashMap<String, String> mapStekeToSupplier;
	/**
	 * Step rule setting, read on the first reduceStep call and then kept for the life of the
	 * instance.
	 */
	private String ruleStep;
	
	protected final BigDecimal zero = new BigDecimal(0);
	protected final BigDecimal hundred = new BigDecimal(100);
	protected final BigDecimal startStep = new BigDecimal(5);
	protected final BigDecimal startReduction = new BigDecimal(5);
	/**
	 * startStep and startReduction are passed as the read defaults for STEP and REDUCTION, both in
	 * percent. offset is the 0.5 unit the step rules work in.
	 */
	protected final BigDecimal offset = new BigDecimal(0.5);

	protected AbstractAuctionLink(String desc) {
		super(desc);
	}
		
	/**
	 * Price is LIMIT scaled by (100 - reduction) percent and rounded to two decimals half-even, so
	 * LIMIT 1000 with reduction 5 gives 1000 * 95 / 100 = 950.00.
	 */
	private BigDecimal calcCosts(TableRow rowLot, BigDecimal reduction) throws Exception {
		BigDecimal costs = rowLot.cell(COLUMN_LIMIT).getNumValue(zero); 
		return costs.multiply(hundred.subtract(reduction)).divide(hundred, 2, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Recomputes the price for the stored reduction without moving it. A non-positive result, such
	 * as when LIMIT is zero, leaves the row untouched.
	 */
	protected void calcPrice(TableRow rowLot) throws Exception {
		BigDecimal step = rowLot.cell(COLUMN_STEP).getNumValue(startStep);
		BigDecimal reduction = rowLot.cell(COLUMN_REDUCTION).getNumValue(startReduction);
		BigDecimal price = calcCosts(rowLot, reduction);
		if (price.compareTo(zero) > 0) {
			savePrice(rowLot, price, reduction, step);
		}
	}

	/**
	 * Swaps the step already included in REDUCTION for the rule's new step. With reduction 10,
	 * step 5 and the first rule, the step becomes 4.5 and the reduction 10 - 5 + 4.5 = 9.5. When
	 * the rule keeps the step, nothing is written.
	 */
	protected void reduceStep(TableRow rowLot) throws Exception {
		BigDecimal oldStep = rowLot.cell(COLUMN_STEP).getNumValue(startStep);
		BigDecimal newStep = reduceStepByRule(oldStep);
		if (newStep.compareTo(oldStep) != 0) {
			BigDecimal oldReduction = rowLot.cell(COLUMN_REDUCTION).getNumValue(startReduction); 
			BigDecimal newReduction = oldReduction.subtract(oldStep).add(newStep);
			BigDecimal price = calcCosts(rowLot, newReduction);
			savePrice(rowLot, price, newReduction, newStep);
		}
	}

	/**
	 * A rule value other than the two recognised ones returns the step unchanged, which makes
	 * reduceStep write nothing.
	 */
	private BigDecimal reduceStepByRule(BigDecimal oldStep) {
		if (ruleStep == null) {
			ruleStep = ModelSetting.getValue("AUCTION_RULE_STEP");
		}
		
		return isRediuceStepByFZ(ruleStep)?reduseSpepByFZ(oldStep):
									isRediuceStepBySPB(ruleStep)? reduseSpepBySPB(oldStep): 
									oldStep;
	}

	private boolean isRediuceStepByFZ(String rule) {
		return "ФЗ".equals(rule);
	}

	private boolean isRediuceStepBySPB(String rule) {
		return "СПб".equals(rule);
	}
	
	/**
	 * Lowers the step by 0.5 while it is above 1; at or below 1 it becomes 0.5. So 5 goes to 4.5
	 * and 1 goes to 0.5.
	 */
	private BigDecimal reduseSpepByFZ(BigDecimal oldStep) {
		BigDecimal newStep;
		if (oldStep.compareTo(offset.add(offset)) <= 0) {
			newStep = offset;
		} else {
			newStep = oldStep.subtract(offset);
		}
		return newStep;
	}

	/**
	 * Drops the step to 0.5 only when it equals 5 by compareTo, so 5.00 also matches. Any other
	 * step comes back unchanged.
	 */
	private BigDecimal reduseSpepBySPB(BigDecimal oldStep) {
		BigDecimal newStep;
		if (oldStep.compareTo(startStep) == 0) {
			newStep = offset;
		} else {
			newStep = oldStep;
		}
		return newStep;
	}

	/**
	 * Advances one step: the reduction grows by the unchanged step. Reduction 5 with step 5
	 * becomes 10, giving price LIMIT * 90 / 100.
	 */
	protected void nextStep(TableRow rowLot) throws Exception {
		BigDecimal step = rowLot.cell(COLUMN_STEP).getNumValue(startStep);
		BigDecimal oldReduction = rowLot.cell(COLUMN_REDUCTION).getNumValue(startReduction); 
		BigDecimal newReduction = oldReduction.add(step);
		BigDecimal price = calcCosts(rowLot, newReduction);
		savePrice(rowLot, price, newReduction, step);
	}
		
	/**
	 * Each cell is written only when its value differs by compareTo from the row's value, which is
	 * read with 0.0 as default. A null argument skips its cell.
	 */
	private void savePrice(TableRow rowLot, BigDecimal price, BigDecimal reduction, BigDecimal step) throws Exception {
		if (price != null && price.compareTo(rowLot.cell(COLUMN_PRICE).getNumValue(0.0)) != 0) {
			rowLot.cell(COLUMN_PRICE).setNumValue(price);
		} 
		if (reduction != null && reduction.compareTo(rowLot.cell(COLUMN_REDUCTION).getNumValue(0.0)) != 0) {
			rowLot.cell(COLUMN_REDUCTION).setNumValue(reduction);
		}
		if (step != null && step.compareTo(rowLot.cell(COLUMN_STEP).getNumValue(0.0)) != 0) {
			rowLot.cell(COLUMN_STEP).setNumValue(step);
		}
	}

	protected void showNextPrice(Document document, TableRow rowLot) throws Exception {
		ToolsOAPI.copyFields(document, rowLot, getMapNextPrice());
	}

	/**
	 * The stake rated 2 fills the BLAST fields and the stake rated 1 fills the LAST fields. If
	 * either rating is absent, fillFields blanks that group.
	 */
	protected void showLastStake(Document document, Table tableStake) throws Exception {
		int indexParentLastStake = findStakeByRating(tableStake, 2);
		int indexCurrentLastStake = findStakeByRating(tableStake, 1);
		fillFields(document, tableStake, indexParentLastStake, getMapParentStake());
		fillFields(document, tableStake, indexCurrentLastStake, getMapCurentStake());
	}

	/**
	 * Returns the index of the first row whose NUMBER_SUP equals the number, or -1. A negative
	 * number returns -1 without scanning.
	 */
	protected int findSupplierByNumber(Table tableSupplier, int numberSupplier) {
		if (numberSupplier >= 0) {
			for (int i=0; i<tableSupplier.getCountRows(); i++) {
				int test = tableSupplier.cell(COLUMN_NUMBER_SUP, i).getIntValue(-1);
				if (test == numberSupplier) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Unlike findSupplierByNumber, this returns the matching row's NUMBER_SUP value, not its
	 * index, or -1. An exception on one row is printed and the scan goes on.
	 */
	protected int findSupplierByInn(Table tableSupplier, String supplierInn) {
		if (supplierInn != null) {
			for (int i=0; i<tableSupplier.getCountRows(); i++) {
				String test = null;
				try {
					test = tableSupplier.cell(COLUMN_NUMBER_INN, i).getStringValue();
					if (test != null && test.equals(supplierInn)) {
						return tableSupplier.cell(COLUMN_NUMBER_SUP, i).getIntValue();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	protected int findStakeByRating(Table tableStake, int rating) {
		for (int i=0; i<tableStake.getCountRows(); i++) {
			if (tableStake.cell("RATING", i).getIntValue(0) == rating) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A negative index means no such stake, so every document field named by a map key is set to
	 * an empty string instead.
	 */
	private void fillFields(Document document, Table tableStake, int indexStake, Map<String, String> mapFields)
			throws Exception {
		if (indexStake < 0) {
			Iterator<String> it = mapFields.keySet().iterator();
			while (it.hasNext()) {
				String name = it.next();
				document.field(name).setStringValue("");
			}
		} else {
			ToolsOAPI.copyFields(document, tableStake.row(indexStake), mapFields);
		}
	}

	protected Map<String, String> getMapSupplierColumns() {
		if (mapSupplierColumns == null) {
			mapSupplierColumns = new HashMap<String, String>();
			mapSupplierColumns.put(COLUMN_NUMBER_SUP, COLUMN_NUMBER_SUP);
			mapSupplierColumns.put(COLUMN_NUMBER_INN, COLUMN_NUMBER_INN);
			mapSupplierColumns.put("PROPERTY_KIND", "PROPERTY_KIND");
			mapSupplierColumns.put(COLUMN_SUPPLIER, COLUMN_SUPPLIER);
		}
		return mapSupplierColumns;
	}
	
	protected Map<String, String> getMapLotColumns() {
		if (mapLotColumns == null) {
			mapLotColumns = new HashMap<String, String>();
			mapLotColumns.put(COLUMN_STEP, COLUMN_STEP);
			mapLotColumns.put(COLUMN_PRICEOFFER, COLUMN_PRICE);
			mapLotColumns.put(COLUMN_REDUCTION, COLUMN_REDUCTION);
		}
		return mapLotColumns;
	}
	
	protected Map<String, String> getMapCurentStake() {
		if (mapCurentStake == null) {
			mapCurentStake = new HashMap<String, String>();
			mapCurentStake.put("V_PRICEOFFER_LAST", COLUMN_PRICEOFFER);
			mapCurentStake.put("V_STEP_LAST", COLUMN_STEP);
			mapCurentStake.put("V_REDUCTION_LAST", COLUMN_REDUCTION);
			mapCurentStake.put("V_NUMBER_SUP_LAST", COLUMN_NUMBER_SUP);
			mapCurentStake.put("V_SUP_LAST", COLUMN_SUPPLIER);
		}
		return mapCurentStake;
	}
	
	protected Map<String, String> getMapParentStake() {
		if (mapParentStake == null) {
			mapParentStake = new HashMap<String, String>();
			mapParentStake.put("V_PRICEOFFER_BLAST", COLUMN_PRICEOFFER);
			mapParentStake.put("V_STEP_BLAST", COLUMN_STEP);
			mapParentStake.put("V_REDUCTION_BLAST", COLUMN_REDUCTION);
			mapParentStake.put("V_NUMBER_SUP_BLAST", COLUMN_NUMBER_SUP);
			mapParentStake.put("V_SUP_BLAST", COLUMN_SUPPLIER);
		}
		return mapParentStake;
	}
	
	protected Map<String, String> getMapNextPrice() {
		if (mapNextPrice == null) {
			mapNextPrice = new HashMap<String, String>();
			mapNextPrice.put("V_PRICEOFFER", COLUMN_PRICE);
			mapNextPrice.put("V_REDUCTION", COLUMN_REDUCTION);
			mapNextPrice.put("V_STEP", COLUMN_STEP);
		}
		return mapNextPrice;
	}

	protected Map<String, String> getMapStakeToSupplier() {
		if (mapStekeToSupplier == null) {
			mapStekeToSupplier = new HashMap<String, String>();
			mapStekeToSupplier.put(COLUMN_PRICEOFFER, COLUMN_PRICEOFFER);
		}
		return mapStekeToSupplier;
	}

	/**
	 * The rating rule is read on every call, unlike the cached step rule. Only the value logic
	 * selects changeRatingByLogic; anything else, including no value, uses changeRatingByStep.
	 */
	protected void changeRating(Table tableStake) throws Exception {
		String ruleRating = ModelSetting.getValue("AUCTION_RULE_RAITING");
		if ("logic".equals(ruleRating)) {
			changeRatingByLogic(tableStake);
		} else {
			changeRatingByStep(tableStake);
		}
	}
	
	/**
	 * Promotes the second-to-last stake and then the last. Afterwards the last row holds 1, the
	 * one before it 2 and all others 0; a single row ends with 1.
	 */
	private void changeRatingByStep(Table tableStake) throws Exception {
		int size = tableStake.getCountRows();
		if (size > 0) {
			if (size-1 > 0) {
				changeRating(tableStake, size-2);
			}
			changeRating(tableStake, size-1);
		}
	}

	/**
	 * Gives 1 to the last stake and 2 to the latest earlier stake from a different supplier, so
	 * suppliers 3, 7, 7 end rated 2, 0, 1. If all stakes share one supplier, only the last is
	 * promoted and the previous holder of 1 becomes 2.
	 */
	private void changeRatingByLogic(Table tableStake) throws Exception {
		int size = tableStake.getCountRows();
		if (size > 0) {
			int indexParentStake = size - 1;
			int indexCurrentStake = indexParentStake;
			int currentSupplier = tableStake.cell(COLUMN_NUMBER_SUP, indexCurrentStake).getIntValue(0);
			int parentSupplier = currentSupplier;
			// walk back to the latest stake made by a different supplier
			while (parentSupplier == currentSupplier && --indexParentStake>=0) {
				parentSupplier = tableStake.cell(COLUMN_NUMBER_SUP, indexParentStake).getIntValue(0);
			}
			if (indexParentStake >= 0 && indexParentStake != indexCurrentStake) {
				changeRating(tableStake, indexParentStake);
			}
			changeRating(tableStake, indexCurrentStake);
		}
	}

	/**
	 * Sets the given row to 1, turns an old 1 into 2 and any other rating, empty included, into 0.
	 * A cell is written only when its rating changes.
	 */
	private void changeRating(Table tableStake, int indexStake) throws Exception {
		for (int i=0; i<tableStake.getCountRows(); i++) {
			int oldRating = tableStake.cell(AbstractAuctionLink.COLUMN_RATING, i).getIntValue(-1);
			int newRating = 0;
			if (i == indexStake) {
				newRating = 1;
			} else if (oldRating == 1) {
				newRating = 2;
			} else if (oldRating > 1) {
				newRating = 0;
			}
			if (oldRating != newRating) {
				tableStake.cell(AbstractAuctionLink.COLUMN_RATING, i).setIntValue(newRating);
			}
		}
	}

	/**
	 * Mirrors stake ratings onto suppliers through their NUMBER_ROW column. The current stake's
	 * supplier gets 1 plus that stake's PRICEOFFER, the parent's supplier gets 2, and all others
	 * get 0. When both stakes come from one supplier, 1 wins because it is tested first.
	 */
	protected void changeRating(Table tableSupplier, Table tableStake) throws Exception {
		int parent = findStakeByRating(tableStake, 2);
		int current = findStakeByRating(tableStake, 1);
		int parentSupplier = parent<0?-1:tableStake.cell(COLUMN_NUMBER_SUP, parent).getIntValue(-1);
		int currentSupplier = current<0?-1:tableStake.cell(COLUMN_NUMBER_SUP, current).getIntValue(-1);
		for (int i=0; i<tableSupplier.getCountRows(); i++) { 
			int supplier = tableSupplier.cell(COLUMN_NUMBER_SUP, i).getIntValue(-1);
			int oldRating = tableSupplier.cell("NUMBER_ROW", i).getIntValue(0);
			int newRating = 0;
			if (current >= 0 && currentSupplier == supplier) {
				newRating = 1;
				BigDecimal price = tableStake.cell("PRICEOFFER", current).getNumValue(0.0);
				tableSupplier.cell("PRICEOFFER", i).setNumValue(price);
			} else if (parent >= 0 && parentSupplier == supplier) {
				newRating = 2;
			}
			if (oldRating != newRating) {
				tableSupplier.cell("NUMBER_ROW", i).setIntValue(newRating);
			}
		}
	}

	/**
	 * Resets every stake rating to 0, writing only cells not already 0.
	 */
	protected void clearRating(Table tableStake) throws Exception {
		for (int i=0; i<tableStake.getCountRows(); i++) {
			int oldRating = tableStake.cell(AbstractAuctionLink.COLUMN_RATING, i).getIntValue(-1);
			if (oldRating != 0) {
				tableStake.cell(AbstractAuctionLink.COLUMN_RATING, i).setIntValue(0);
			}
		}
	}
}
