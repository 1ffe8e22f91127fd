/*
 * Mutable holder for a named process and its six move steps. The configuration reader fills it
 * through the setters while parsing one process element, then registers it in Config under its
 * name. Each move slot stays null until its element is read, and a repeated element replaces the
 * earlier step.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.IMoveProcess;
import com.priretec.courier.ext.process.consolidation.config.IProcess;

class ProcessImpl implements IProcess {

	private String name;
	
	private IMoveProcess moveCurrent;
	private IMoveProcess moveCopy;
	private IMoveProcess moveOld;
	private IMoveProcess moveSpecificationByCurrent;
	private IMoveProcess moveSpecificationByCopy;
	private IMoveProcess moveSpecificationByOld;

	public ProcessImpl(String processName) {
		this.name = processName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Config keys processes by the name they have when addProcess is called, so renaming one
	 * afterwards does not change the key it is found under.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public IMoveProcess getMoveCurrent() {
		return moveCurrent;
	}

	public void setMoveCurrent(IMoveProcess moveCurrent) {
		this.moveCurrent = moveCurrent;
	}

	public IMoveProcess getMoveCopy() {
		return moveCopy;
	}

	public void setMoveCopy(IMoveProcess moveCopy) {
		this.moveCopy = moveCopy;
	}

	public IMoveProcess getMoveOld() {
		return moveOld;
	}

	public void setMoveOld(IMoveProcess moveOld) {
		this.moveOld = moveOld;
	}

	public IMoveProcess getMoveSpecificationByCurrent() {
		return moveSpecificationByCurrent;
	}

	public void setMoveSpecificationByCurrent(IMoveProcess moveSpecificationByCurrent) {
		this.moveSpecificationByCurrent = moveSpecificationByCurrent;
	}

	public IMoveProcess getMoveSpecificationByCopy() {
		return moveSpecificationByCopy;
	}

	public void setMoveSpecificationByCopy(IMoveProcess moveSpecificationByCopy) {
		this.moveSpecificationByCopy = moveSpecificationByCopy;
	}

	public IMoveProcess getMoveSpecificationByOld() {
		return moveSpecificationByOld;
	}

	public void setMoveSpecificationByOld(IMoveProcess moveSpecificationByOld) {
		this.moveSpecificationByOld = moveSpecificationByOld;
	}

}
