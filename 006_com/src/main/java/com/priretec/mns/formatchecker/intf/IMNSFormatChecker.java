package com.priretec.mns.formatchecker.intf;

import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;

import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Интерфейс класса, который может проверить ЭД плательщиков на соответствие
 * определенному формату МНС
 */
public interface IMNSFormatChecker extends IMNSBasicFormatChecker {

	/**
	 * Проверить ЭД.
	 *
	 * @param doc
	 *            документ в текстовом виде
	 *
	 * @return ошибки парсинга
	 *
	 * @throws Exception
	 */
	public List<IMNSFormatError> checkDocument(String doc) throws Exception;

	/**
	 * Проверить ЭД из файла
	 */
	public List<IMNSFormatError> checkDocFile(String fileName) throws Exception;

	/**
	 * Проверить ЭД, читая из массива байт
	 * 
	 * @see MNSDocByteArrayReader
	 */
	public List<IMNSFormatError> checkDocument(MNSDocByteArrayReader rdr);

	/**
	 * Обновить описания форматов
	 * 
	 * @throws Exception
	 */
	public void updateFormatDescriptions() throws Exception;

	/**
	 * Выбрать описание формата
	 * 
	 * @param charset
	 *            - тип кодировки
	 * @param curPeriod
	 *            - текущий период
	 */
	public void fetchFormatDescription(String charset, String curPeriod);

	/** Область видимости JavaScript */
	public Scriptable getJsScope();

	/**
	 * Контекст JavaScript
	 */
	public Context getJsContext();

	/**
	 * Папка с xml-описаниями
	 */
	public String getxDescFolder();
}
