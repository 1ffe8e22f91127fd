/*
 * Exposes a named process as six move steps: current, copy and old, each with a matching
 * specification variant.
 */
package com.priretec.courier.ext.process.consolidation.config;

/**
 * Алгоритм перемещения листа голосования
 *
 */
public interface IProcess {

	public String getName();

	public IMoveProcess getMoveCurrent();
	
	public IMoveProcess getMoveCopy();
		
	public IMoveProcess getMoveOld();

	public IMoveProcess getMoveSpecificationByCurrent();
	
	public IMoveProcess getMoveSpecificationByCopy();
		
	public IMoveProcess getMoveSpecificationByOld();

}
