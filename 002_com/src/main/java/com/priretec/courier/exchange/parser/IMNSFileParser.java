package com.priretec.courier.exchange.parser;

/**
 * Разбор файла налоговой отчетности: сведения налогоплательщика и его уполномоченного представителя.
 */
public interface IMNSFileParser {

	void setCoding(String coding);

	boolean parse() throws Exception;

	String getINN();

	String getKPP();

	String getFirstNameUP();

	String getLastNameUP();

	String getOtchestvoUP();
}
