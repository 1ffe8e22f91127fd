/*
 * Checks a document by running the script file named in the script attribute through
 * ScriptInvoker. Each call builds a new RouteScript and invoker. A missing file fails the check,
 * ECheckFailed thrown by the script passes through unchanged, and any other exception is logged
 * and wrapped with the script's name.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.RouteScript;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

public class CheckScript extends AbstractCheckProc {

    private String fileName;

    public CheckScript() {
        super("Проверка документа с помощью BSH скрипта и Courier Ext OAPI");
    }

    public void init(Element xnode) {
        super.init(xnode);
        // Under DOM rules, an absent attribute leaves fileName as an empty string.
        fileName = xnode.getAttribute("script");
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {

            RouteScript script = new RouteScript(fileName);

            if (!script.isFileExists()) {
                throw new ECheckFailed("Не найден файл сценария \"" + script.getName() + "\".");
            }

            ScriptInvoker invoker = new ScriptInvoker();
            try {
                invoker.init(script);
                invoker.execute(dc);
            } catch (ECheckFailed exc) {
                throw exc;
            } catch (Exception exc) {
                Msg.logStackTrace(exc);
                throw new ECheckFailed("Ошибка обработки сценария \"" + script.getName() + "\".", exc);
            }

    }

}
