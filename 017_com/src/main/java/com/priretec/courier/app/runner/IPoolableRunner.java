package com.priretec.courier.app.runner;

/**
 * Интерфейс полулабельного (для работы в пулах) исполнителя.
 */
public interface IPoolableRunner
{
	public EnumRunner getType();
	public void execute();
	/**
	 * Called when the runner goes back to the pool. It must drop all state set for the previous
	 * run.
	 */
	public void clear();
}
