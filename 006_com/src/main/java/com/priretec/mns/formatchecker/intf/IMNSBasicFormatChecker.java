package com.priretec.mns.formatchecker.intf;

import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.doc.SimpleMNSFileInfo;

import java.util.Map;

/**
 * Интерфейс базового валидатора/парсера файлов МНС с основной информацией по
 * файлу.
 */
public interface IMNSBasicFormatChecker {

	/**
	 * Вернуть суммарные реквизиты файла на уровне файла, формы, плательщика и
	 * тд.
	 */
	public SimpleMNSFileInfo getFileDigest();

	/**
	 * Кэш описаний форматов
	 * 
	 * @see MNSFormatCache
	 */
	public MNSFormatCache getSchemaCache();

	/**
	 * Вернуть корневой {@link IMNSFormatChecker}
	 */
	public IMNSFormatChecker getRootChecker();

	/**
	 * Вернуть заголовочную информацию уровня файла
	 */
	public Map<String, String> getFileHeaderInfo();
}
