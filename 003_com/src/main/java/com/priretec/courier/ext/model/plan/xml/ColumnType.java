package com.priretec.courier.ext.model.plan.xml;

/**
 * Holds one column element's attributes. The flags stay false and the strings stay null when the
 * loader finds no matching attribute.
 */
public class ColumnType {
	
	/**
	 * Field localPlan
	 */
	protected java.lang.String localPlan;
	
	/**
	 * Field localContract
	 */
	protected java.lang.String localContract;
	
	/**
	 * Field localSummarize
	 */
	protected boolean localSummarize;
	
	/**
	 * Field localCalculate
	 */
	protected boolean localCalculate;
	
	/**
	 * Auto generated getter method
	 * @return java.lang.String
	 */
	public java.lang.String getPlan() {
		return localPlan;
	}
	
	/**
	 * Auto generated setter method
	 * @param param Plan
	 */
	public void setPlan(java.lang.String param) {
		this.localPlan = param;
	}
	
	/**
	 * Auto generated getter method
	 * @return java.lang.String
	 */
	public java.lang.String getContract() {
		return localContract;
	}
	
	/**
	 * Auto generated setter method
	 * @param param Contract
	 */
	public void setContract(java.lang.String param) {
		this.localContract = param;
	}
	
	/**
	 * Auto generated getter method
	 * @return boolean
	 */
	public boolean isSummarize() {
		// Only a value that Boolean.valueOf reads as true, which is "true" in any letter case,
		// makes this true.
		return localSummarize;
	}
	
	/**
	 * Auto generated setter method
	 * @param param Summarize
	 */
	public void setSummarize(boolean param) {
		this.localSummarize = param;
	}
	
	/**
	 * Auto generated getter method
	 * @return boolean
	 */
	public boolean isCalculate() {
		return localCalculate;
	}
	
	/**
	 * Auto generated setter method
	 * @param param Calculate
	 */
	public void setCalculate(boolean param) {
		this.localCalculate = param;
	}
}
