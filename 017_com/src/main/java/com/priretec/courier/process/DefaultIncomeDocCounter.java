/*
 * Tallies incoming documents: accepted and wrong count up from zero, while nonprinted starts from
 * setNonprinted and counts down with each addPrinted.
 */
package com.priretec.courier.process;

/**
 * Класс для подсчета кол-ва принятых документов
 */
public class DefaultIncomeDocCounter implements IIncomeDocCounter {

	private int accepted;
	private int wrong;
	private int nonprinted;
	
	public void addAccepted() {
		accepted++;
	}

	public void addWrong() {
		wrong++;
	}

	public int getAccepted() {
		return accepted;
	}

	public int getNonprinted() {
		return nonprinted;
	}

	public int getWrong() {
		return wrong;
	}

	public void addPrinted() {
		// No lower bound is kept, so the count can drop below zero.
		nonprinted--;
	}

	public void setNonprinted(int nonprinted) {
		this.nonprinted = nonprinted;
	}

		
}
