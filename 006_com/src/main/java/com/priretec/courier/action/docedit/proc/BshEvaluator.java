/*
 * Runs BeanShell scripts from XML configuration against the document being edited, in three
 * stages. init reads one bsh-script element holding the main script text and its ignore-condition
 * and check-condition children. setDocContent binds the document to the script variable document.
 * evaluate then runs the ignore conditions, then the check conditions, then the main script, all
 * on one shared Interpreter. Between scripts the namespace is cleared and document is bound again,
 * and every outcome and script error is returned in a Result rather than thrown.
 */
package com.priretec.courier.action.docedit.proc;

import bsh.EvalError;
import bsh.Interpreter;

import com.priretec.courier.doc.DocContent;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Класс инициализации и выполнения скриптов BSH
 * <br> Класс определяет стадии BSH-проверок
 * <pre>
 *       1. Проверка условий игнорирования (ignore-condition)
 *       2. Проверка условий корректности (check-condition)
 *       3. Запуск выполнения скрипта
 * </pre>
 */
public class BshEvaluator {
    private DocContent docContent;

    /**
     * One interpreter serves every stage of every evaluate call, which is why reset runs after
     * each script.
     */
    private Interpreter bshInterpreter = new Interpreter();

    /**
     * Conditions are kept in configuration order, and a Boolean true from any one of them marks
     * the document as ignored.
     */
    private List<String> listIgnore = new ArrayList<String>();

    /**
     * Pairs a check condition with the message reported when that condition evaluates to false.
     * The message stays null when the configuration gives no message element.
     */
    private class Check {
        public String scriptCondition;
        public String message;

    }

    private List<Check> listCheck = new ArrayList<Check>();

    /**
     * Holds null when the bsh-script element has only blank text, and evaluate then runs an empty
     * string in its place.
     */
    private String script = null;

    /**
     * Инициализирует объект по XML-конфигурации
     * @param xnode XML-конфигурация класса
     * @throws InitException
     */
    public void init(Element xnode) throws InitException {
        // Only direct element children named bsh-script are read. The lists are appended to rather
        // than replaced, so a second call to init adds to what the first call loaded.
        NodeList childNodes = xnode.getChildNodes();
        boolean multiBsh = false;
        Node childNode;
        for (int i = 0; i < childNodes.getLength(); i++) {
            childNode = childNodes.item(i);
            if (Node.ELEMENT_NODE == childNode.getNodeType()) {
                if (childNode.getNodeName().equals("bsh-script")) {
                    // A second bsh-script element aborts init, but the conditions already read
                    // from the first one stay in the lists.
                    if (multiBsh) throw new InitException("Найдено более одного описания скрипта");
                    multiBsh = true;
                    String line = XMLTools.getNodeText((Element)childNode).trim();
                    // line.matches("\\s*") is true for empty or whitespace-only text, and such
                    // text leaves script null.
                    script = (line != null && !line.matches("\\s*")) ? line : null;
                    NodeList childNodsCfg = childNode.getChildNodes();
                    for (int j = 0; j < childNodsCfg.getLength(); j++) {
                        Node childNodCfg = childNodsCfg.item(j);
                        if (Node.ELEMENT_NODE == childNodCfg.getNodeType()) {
                            if (childNodCfg.getNodeName().equals("ignore-condition")) {
                                String lineIgnore = XMLTools.getNodeText((Element)childNodCfg).trim();
                                if (lineIgnore != null && !lineIgnore.matches("\\s*")) {
                                    listIgnore.add(lineIgnore);
                                }
                            }
                            if (Node.ELEMENT_NODE == childNodCfg.getNodeType()) {
                                if (childNodCfg.getNodeName().equals("check-condition")) {
                                    Check addLineCheck = new Check();
                                    String lineCheck = XMLTools.getNodeText((Element)childNodCfg).trim();
                                    if (lineCheck != null && !lineCheck.matches("\\s*")) {
                                        addLineCheck.scriptCondition = lineCheck;
                                    }
                                    // The text of every message child is joined with no separator,
                                    // so messages "A" and "B" are stored as "AB".
                                    NodeList childNodesMessages = childNodCfg.getChildNodes();
                                    StringBuilder sb = new StringBuilder();
                                    for (int m = 0; m < childNodesMessages.getLength(); m++) {
                                        Node childNodeMessage = childNodesMessages.item(m);
                                        if (Node.ELEMENT_NODE == childNodeMessage.getNodeType()) {
                                            if (childNodeMessage.getNodeName().equals("message")) {
                                                String message = XMLTools.getNodeText((Element)childNodeMessage).trim();
                                                if (message != null) sb.append(message);
                                            }
                                        }
                                    }
                                    if (sb.length() > 0) {
                                        addLineCheck.message = sb.toString();
                                    }
                                    // A check whose condition text is blank is dropped, even when
                                    // it has messages.
                                    if (addLineCheck.scriptCondition != null) {
                                        listCheck.add(addLineCheck);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Устанавливает текущий корректируемый документ
     * @param docContent текущий актуальный документ
     * @throws InitException
     */
    public void setDocContent(DocContent docContent) throws InitException {
        // With null, no binding is made here, so after reset clears the namespace, document stays
        // unbound.
        this.docContent = docContent;
        if (this.docContent != null) {
            try {
                // Загружаем переменные проверяемого документа
                bshInterpreter.set("document", docContent);
            } catch (EvalError e) {
                // The EvalError from binding is wrapped so that callers handle a single exception
                // type.
                throw new InitException(e);
            }
        }
    }

    protected void reset() throws EvalError{

        // BeanShell's clear() command removes the variables, methods and imports a script defined,
        // so nothing carries over into the next script. document is bound again because clear
        // removes it too.
        bshInterpreter.eval("clear();");

        if (docContent != null) {
            bshInterpreter.set("document", this.docContent);
        }
    }
    /**
     * Выполнение скрипта
     */
    public Result evaluate() {
        Result result = new Result();

        // An EvalError is recorded and the loop continues. Because reset comes after eval inside
        // the try, a failing script leaves its namespace state in place for the next condition.
        for (String ignoreScript : listIgnore) {
            try {
                Object eval = bshInterpreter.eval(ignoreScript);

                // Only a Boolean true counts, so null, false or any other value lets the next
                // condition run.
                if (eval instanceof Boolean && true == (Boolean)eval) {

                    result.setIgnore(true);

                    // Returning here skips both the check conditions and the main script.
                    return result;
                }

                reset();

            } catch (EvalError e) {
                result.addException(e);
            }
        }

        for (Check check : listCheck) {
            try {
                Object eval = bshInterpreter.eval(check.scriptCondition);
                // Only a Boolean false fails a check, so a condition that returns a non-Boolean
                // value passes. Each failing check adds its message, which may be null, and the
                // later checks still run.
                if (eval instanceof Boolean && false == (Boolean)eval) {
                    result.addCheckMessage(check.message);
                }

                reset();

            } catch (EvalError e) {
                result.addException(e);
            }
        }

        // Any failed check keeps the main script from running, whereas script errors from earlier
        // stages do not.
        if (true == result.isIgnore || false == result.getCheckMessages().isEmpty())  {
            return result;
        }

        try {
            bshInterpreter.eval(script == null ? "" : script);

            reset();

        } catch (EvalError e) {
            // Errors from the main script go into the same list as errors from the conditions.
            result.addException(e);
        }

        return result;
    }

    public class InitException extends Exception {
        private static final long serialVersionUID = 6165074290818165250L;

        public InitException() {
            super();
        }

        public InitException(String message, Throwable cause) {
            super(message, cause);
        }

        public InitException(String message) {
            super(message);
        }

        public InitException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Результат проверки
     */
    public class Result {
        private boolean isIgnore = false;
        private List<Exception> errors = new ArrayList<Exception>();
        private List<String> checkMessages = new ArrayList<String>();

        public Result() {
        }

        public boolean isIgnore() {
            return isIgnore;
        }

        public void setIgnore(boolean isIgnore) {
            this.isIgnore = isIgnore;
        }

        /**
         * Returns a copy, so callers cannot change the recorded errors. getCheckMessages, by
         * contrast, returns the live list.
         */
        public List<Exception> getErrors() {
            ArrayList<Exception> result = new ArrayList<Exception>();
            result.addAll(errors);
            return result;
        }

        public void addException(Exception exceptionToAdd) {
            errors.add(exceptionToAdd);
        }

        public List<String> getCheckMessages() {
            return checkMessages;
        }

        public void addCheckMessage(String checkMessage) {
            checkMessages.add(checkMessage);
        }
    }
}
