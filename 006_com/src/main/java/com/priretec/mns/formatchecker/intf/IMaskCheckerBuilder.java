package com.priretec.mns.formatchecker.intf;

/** Интерфейс билдера для чекера */
public interface IMaskCheckerBuilder {

	/** построить чекер по маске */
	public IMaskChecker buildChecker(String mask) throws Exception;
}
