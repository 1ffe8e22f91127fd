package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import org.w3c.dom.NodeList;

/**
 * Проверка импортируемого файла отчетности; класс и параметры проверки задаются в настройке импорта.
 */
public interface CheckProcedure {

	void init(File file, NodeList params, IProgressIndicator pi, MNSParser parser);

	void initAttachName(String attach);

	/**
	 * @return текст ошибки или null - проверка пройдена
	 */
	String check() throws Exception;
}
