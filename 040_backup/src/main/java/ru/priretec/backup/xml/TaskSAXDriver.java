/*
 * Writes a task list as XML through SAX events: a tasklist element with one empty task element per
 * task. Each task element carries the task's short class name and the hex text of its
 * Java-serialized parameters. The task iterator is consumed as elements are emitted.
 */
package ru.priretec.backup.xml;

import com.priretec.util.StringTools;
import com.priretec.util.xml.AbstractSAXDriver;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.backup.task.ITask;

/**
 * Сохранение списка заданий в XML-формате
 */
public class TaskSAXDriver extends AbstractSAXDriver implements TaskXMLTags {

    private Iterator<? extends ITask> taskIterator;

    public TaskSAXDriver(Iterator<? extends ITask> taskIterator) {
        this.taskIterator = taskIterator;
    }

    protected Attributes createTaskAttributes(ITask task) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        String className = task.getClass().getName();
        // Keeps the text after the last dot: a.b.MyTask gives MyTask, and a name with no dot is
        // kept whole because lastIndexOf returns -1.
        attrs.addAttribute("", ATTR_CLASS_NAME, ATTR_CLASS_NAME, "CDATA", className.substring(className.lastIndexOf(".") + 1));
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream out = new ObjectOutputStream(baos);
            try {
                out.writeObject(task.getParams());
                attrs.addAttribute("", ATTR_PARAMS, ATTR_PARAMS, "CDATA", StringTools.toHexString(baos.toByteArray()));
            }
            finally {
                // Closed in finally so the stream is released even when serialization fails.
                out.close();
            }
            return attrs;
        }
        catch (Exception ex) {
            // Any failure is rethrown as a SAXException whose message is the original's toString
            // and whose cause is the original.
            throw (SAXException)new SAXException(ex.toString()).initCause(ex);
        }
    }

    protected void generateTaskElement(ITask task) throws SAXException {
        getContentHandler().startElement("", TAG_TASK, TAG_TASK, createTaskAttributes(task));
        getContentHandler().endElement("", TAG_TASK, TAG_TASK);
    }

    protected void generateDocument() throws SAXException {
        final AttributesImpl attrs = new AttributesImpl();
        getContentHandler().startElement("", TAG_TASK_LIST, TAG_TASK_LIST, attrs);
        while (taskIterator.hasNext()) {
            generateTaskElement(taskIterator.next());
        }
        getContentHandler().endElement("", TAG_TASK_LIST, TAG_TASK_LIST);
    }

}
