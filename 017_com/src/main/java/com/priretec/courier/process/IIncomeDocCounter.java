/*
 * Tallies incoming documents as accepted, wrong or printed, and sets the non-printed count
 * directly.
 */
package com.priretec.courier.process;

public interface IIncomeDocCounter {

	void addAccepted();

	void addWrong();

	void addPrinted();

	void setNonprinted(int length);

	int getAccepted();

	int getNonprinted();

	int getWrong();

}
