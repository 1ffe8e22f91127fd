/*
 * Builds a DOM tree that describes an update run and writes it as XML to a PrintStream when the
 * update finishes. updateStarted must be called first, because it creates the document and the
 * root "upgrade" element that every later event uses. targetElement and taskElement hold the
 * section and task that are currently open. Each one is attached to its parent only in its
 * finished event, and the root is attached to the document last, so nothing is written before
 * updateFinished.
 */
package com.priretec.rupdate.si.logger;

import com.priretec.rupdate.pd.project.UpdateEvent;
import com.priretec.rupdate.pd.project.UpdateListenerAdapter;
import com.priretec.util.xml.DOMTools;

import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class XmlLogger extends UpdateListenerAdapter {

    private PrintStream out;
    /**
     * This is the highest priority number that is kept. Messages with a larger number are not
     * added to the tree.
     */
    private int msgLevel;
    /**
     * This is an optional stylesheet href. Null or empty means no processing instruction is
     * written.
     */
    private String xsl;
    /**
     * This is set only at construction and is not reset in updateStarted, so the reported time
     * counts from when the logger was created.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * One builder is shared by all instances and is created when the class loads.
     */
    private static DocumentBuilder builder = getDocumentBuilder();

    private Document doc;
    private Element updateElement;
    private Element targetElement;
    private Element taskElement;

    /**
     * Конструктор.
     * @param out - поток вывода
     * @param msgLevel - уровень обрабатываемых сообщений
     */
    public XmlLogger(PrintStream out, int msgLevel, String xsl) {
        this.out = out;
        this.msgLevel = msgLevel;
        this.xsl = xsl;
    }

    public void updateStarted(UpdateEvent event) {
        this.doc = builder.newDocument();
        if (xsl != null && !xsl.equals("")) {
            // This is appended before the root, so the xml-stylesheet instruction comes before the
            // "upgrade" element in the output.
            ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + xsl + "\"");
            doc.appendChild(pi);
        }
        updateElement = doc.createElement("upgrade");
        String name = event.getProject().getName();
        if (name != null)
            updateElement.setAttribute("name", name);
        updateElement.setAttribute("startTime", formatCurrentDateTime());
        updateElement.setAttribute("upgradeDir", event.getProject().getUpgradeFileName());
        updateElement.setAttribute("description", event.getProject().getDescription());
    }

    public void updateFinished(UpdateEvent event) {
        long totalTime = System.currentTimeMillis() - startTime;
        updateElement.setAttribute("time", formatTime(totalTime));
        if (event.getException() != null) {
            updateElement.setAttribute("error", event.getException().toString());
        }
        doc.appendChild(updateElement);
        try { DOMTools.save(doc, out, "Cp866"); } catch (Exception eee) {};
    }

    public void targetStarted(UpdateEvent event) {
        targetElement = doc.createElement("target");
        targetElement.setAttribute("startTime", formatCurrentDateTime());
        targetElement.setAttribute("name", event.getTarget().getName());
    }

    public void targetFinished(UpdateEvent event) {
        updateElement.appendChild(targetElement);
        // Clearing this makes later tasks and messages attach to the root until the next section
        // starts.
        targetElement = null;
    }

    public void taskStarted(UpdateEvent event) {
        taskElement = doc.createElement("task");
        taskElement.setAttribute("startTime", formatCurrentDateTime());
        taskElement.setAttribute("name", event.getTask().getTaskName());
        String descr = event.getTask().getDescription();
        if (descr != null)
            taskElement.setAttribute("description", descr);
    }

    public void taskFinished(UpdateEvent event) {
        // A task that finishes while no section is open is attached directly to the root.
        if (targetElement != null)
            targetElement.appendChild(taskElement);
        else
            updateElement.appendChild(taskElement);
        taskElement = null;
    }

    public void messageLogged(UpdateEvent event) {
        Element messageElement = doc.createElement("message");
        // Lower numbers are more severe. For example, with msgLevel 2, priorities 0, 1 and 2 are
        // kept, while 3 and 4 are dropped.
        if (event.getPriority() <= msgLevel) {
            String rangMsg = "info";
            // Priority 2, and any value not listed, keeps the default "info".
            switch (event.getPriority()) {
                case 0 : rangMsg = "error"; break;
                case 1 : rangMsg = "warning"; break;
                case 3 : rangMsg = "verbose"; break;
                case 4 : rangMsg = "debug"; break;
            }
            messageElement.setAttribute("priority", rangMsg);
            Text messageText = doc.createTextNode(event.getMessage());
            messageElement.appendChild(messageText);
            messageElement.setAttribute("startTime", formatCurrentDateTime());

            // The message goes to the innermost open element: the current task, otherwise the
            // current section, otherwise the root.
            if (taskElement != null)  {
                taskElement.appendChild(messageElement);
            } else if (targetElement != null) {
                targetElement.appendChild(messageElement);
            } else {
                updateElement.appendChild(messageElement);
            }                    
        }
    }

    private static DocumentBuilder getDocumentBuilder() {
        try {
            return DOMTools.defaultBuilder(false);
        } catch (ParserConfigurationException ex) {
            // This runs from the static field initializer, so a builder configuration failure
            // stops the class from loading.
            throw new ExceptionInInitializerError(ex);
        }
    }
}
