/*
 * A one-stage startup step that reads the plugin description XML, whose path comes from
 * PluginsDesc and defaults to config/plugins.xml. It loads the class named in the className
 * attribute of the first kerneloapi element and calls that class's getInstance method by
 * reflection. If the file is missing, the step does nothing. Any failure is reported through
 * error.
 */
package com.priretec.courier.app;

import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Инициализация OAPI-модуля ядра, описанного в файле подключаемых модулей
 */
public class OAPIInit extends AbstractStint {

    private static final int TOTAL_STAGES = 1;

    /**
     * Свойства программы
     */
    private ConfigProp prop;

    /**
     * Конструктор
     * @param prop свойства программы
     */
    public OAPIInit(ConfigProp prop) {
        this.prop = prop;
    }

    /**
     * Сколько этапов
     * @return количество этапов
     */
    public int totalStages() {
        return TOTAL_STAGES;
    }

    /**
     * Исполнение
     * @throws Exception
     */
    public void execute() throws Exception {
        nextStage("Инициализация подключаемых модулей...", 0);
        File file = new File(prop.getProperty("PluginsDesc", "config/plugins.xml"));
        if (file.exists()) {
            try {
                Document xdoc = DOMTools.createDocument(false, file);
                NodeList nList = xdoc.getElementsByTagName("kerneloapi");
                // With no kerneloapi element, item(0) returns null and the next line throws, which
                // the catch reports.
                Element el = (Element)nList.item(0);
                Class cls = Class.forName(el.getAttribute("className"));
                Method method = cls.getDeclaredMethod("getInstance");
                // For a static method, invoke ignores its target, so passing cls works the same as
                // passing null.
                method.invoke(cls);
            } catch (Exception ex) {
                error("Ошибка инициализации подключаемых модулей", ex);
            }
        }
    }

}
