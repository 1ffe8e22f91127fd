package ru.priretec.courier.doc.generator;

/**
 * Фабрика генераторов
 */
public interface GeneratorFactory
{
	/**
	 * @return boolean
	 */
	public boolean isApplicable();

	/**
	 * @return AbstractGenerator
	 */
	public AbstractGenerator getGenerator();
}
