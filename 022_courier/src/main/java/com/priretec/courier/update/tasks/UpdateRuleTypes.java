/*
 * Reads an XML settings file from the project's upgrade.dir and, for every "add" element, creates
 * and saves a RuleTitle for each "rule" element and then a RouteType for each "ruleroutetype"
 * element. Each bean's properties are filled by processBean from the "param" elements under its
 * element.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.rule.RouteType;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.ICreationAccess;
import com.priretec.util.xml.DOMTools;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateRuleTypes extends BeanUpdateTask{

    public static final String TAG_RULE = "rule";

    public static final String TAG_RULE_ROUTE_TYPE = "ruleroutetype";

	public void transactionExecute() throws Exception {
		
        File configFile = new File(project.getProperty("upgrade.dir"), this.configFileName);
        log("Конфигурационный файл: "+ configFile);
        if (!configFile.exists()) throw new UpdateException("Не удалось найти файл настроек - " + configFile);

        Document xdoc = DOMTools.createDocument(false, configFile);

        NodeList list = xdoc.getElementsByTagName("add");
        // Unlike the missing-file case, this throws a plain Exception rather than UpdateException.
        if (list.getLength() == 0) throw new Exception("Нет настроек!");

        for (int i = 0; i < list.getLength(); i++){
        	Element xRoot = (Element)list.item(i);
        	load(RuleTitle.class, xRoot, TAG_RULE);
            load(RouteType.class, xRoot, TAG_RULE_ROUTE_TYPE);
        }
	}

	private void load(Class<?> beanClass, Element xRoot, String tagName) throws Exception { 
		log("Обработка: " + tagName);

		NodeList xList = xRoot.getElementsByTagName(tagName);
		int count = xList.getLength();
		for (int i = 0; i < count; i++){
            // The class needs a public no-argument constructor and must implement ICreationAccess,
            // or the cast fails.
            ICreationAccess bean = (ICreationAccess) beanClass.newInstance();
            loadBean(bean, (Element)xList.item(i));
            log("Задали параметры для: " + bean);
			bean.save();
			log("Сохранили: " + bean);
		}
	}

	private void loadBean(Object bean, Element xRoot) throws Exception {
		processBean(bean, xRoot.getElementsByTagName("param"));
	}
}
