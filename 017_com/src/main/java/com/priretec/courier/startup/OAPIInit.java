/*
 * One-stage startup step that starts a module named in a plugins description file. execute reports
 * its stage, then asks ConfigHelper for the file given by the "PluginsDesc" property, with
 * "plugins.xml" as the fallback name. If that file exists, execute parses it, reads the className
 * attribute of the first kerneloapi element, loads that class and calls its declared getInstance
 * method through reflection. A missing file skips all of this without a message, and any parse,
 * lookup or invocation failure goes to error().
 */
package com.priretec.courier.startup;

import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Инициализация подключаемых модулей.
 */
public class OAPIInit extends AbstractStint {
	
	// Общее число шагов процесса
	private static final int TOTAL_STAGES = 1;
	
	// Свойства конфигурации программы
	private ConfigProp prop;
	
	/**
	 * Конструктор.
	 * 
	 * @param _prop свойства конфигурации
	 */
	public OAPIInit(ConfigProp _prop) {
		prop = _prop;
	}
	
	/**
	 * Число шагов при выполнении.
	 * 
	 * @return число шагов в процессе иннициализации
	 *
	 * @see com.priretec.util.startup.IStint#totalStages()
	 */
	@Override
	public int totalStages() {
		return TOTAL_STAGES;
	}
	
	/**
	 * Выполняет инициализацию.
	 * 
	 * @throws Exception
	 * 		исключение, возникающее при инициализации
	 *
	 * @see com.priretec.util.startup.IStint#execute()
	 */
	@Override
	public void execute() throws Exception {
		nextStage("\u0418\u043d\u0438\u0446\u0438\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u044f " +
			"\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u043c\u044b\u0445 \u043c\u043e" +
			"\u0434\u0443\u043b\u0435\u0439...", 0);

		File file = ConfigHelper.getInstance().getConfigFile(prop, "PluginsDesc", "plugins.xml");
		
		if (file.exists()) {
			try {
				Document xdoc = DOMTools.createDocument(false, file);
				
				NodeList nList = xdoc.getElementsByTagName("kerneloapi");
				// Only the first kerneloapi element is used; if there is none, item(0) returns
				// null, so getAttribute on the next line throws and control goes to the catch.
				Element el = (Element) nList.item(0);
				
				Class<?> cls = Class.forName(el.getAttribute("className"));
				Method method = cls.getDeclaredMethod("getInstance");
				// This call works only when getInstance is static, because the target argument is
				// then ignored; the returned object is discarded.
				method.invoke(cls);
			} catch (Exception ex) {
				error("\u041e\u0448\u0438\u0431" +
						"\u043a\u0430 \u0438\u043d" +
						"\u0438\u0446\u0438\u0430" +
						"\u043b\u0438\u0437\u0430" +
						"\u0446\u0438\u0438 \u043f\u043e" +
						"\u0434\u043a\u043b\u044e\u0447" +
						"\u0430\u0435\u043c\u044b\u0445" +
						" \u043c\u043e\u0434\u0443\u043b" +
						"\u0435\u0439", ex);
			}
		}
	}
}
