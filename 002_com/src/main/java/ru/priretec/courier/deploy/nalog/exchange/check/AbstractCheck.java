package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * Base for the file checks. init stores the file, progress indicator and parser, then passes each
 * configured parameter to initParam.
 */
public abstract class AbstractCheck implements CheckProcedure {

    protected java.io.File file;

    /**
     * Идентификатор прогрессора.
     */
    protected IProgressIndicator pi;
    /**
     * Идентификатор парсера.
     */
    protected MNSParser parser;
    /**
     * Имя вложения проверяемого на формат имени.
     */
    protected String attach;

    /**
     * Иницилизация проверяемого файла и параметров проверки.
     *
     * @param file - приверяемый файл
     * @param params - параметры проверки
     * @param pi - прогрессор
     * @param parser - идентификатор парсера
     */
    @Override
    public void init(java.io.File file, NodeList params,
            IProgressIndicator pi, MNSParser parser) {
        this.file = file;
        this.pi = pi;
        this.parser = parser;
        // Only child nodes named "parameter" are used. Each must have both a name and a value
        // attribute, or getNamedItem returns null and init throws.
        for (int i = 0; i < params.getLength(); i++) {
            Node node = params.item(i);
            if (node.getNodeName().equals("parameter")) {
                NamedNodeMap attributes = node.getAttributes();
                initParam(attributes.getNamedItem("name").getNodeValue(), attributes.getNamedItem("value").getNodeValue());
            }
        }
    }

    /**
     * Инициализация имени вложения.
     *
     * @param attach - имя вложения
     */
    @Override
    public void initAttachName(String attach) {
        this.attach = attach;
    }

    /**
     * Fallback for parameter names a subclass does not handle. The parameter is only logged as a
     * warning, so an unknown name does not stop the check.
     */
    protected void initParam(String name, String value) {
        Log.warn(getClass().getName() + " Не обработан параметр проверки " + name + "=" + value);
    }
}
