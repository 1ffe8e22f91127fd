/*
 * SAX handler that turns the task elements of an XML file into ITask objects. Each params
 * attribute is decoded from hex and deserialized into a map. AbstractTask.getInstance then creates
 * the task from the name attribute, the task receives the map, and it is appended to the list that
 * getTaskList returns after runParse.
 */
package ru.priretec.backup.xml;

import com.priretec.util.Msg;
import com.priretec.util.StringTools;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.backup.task.AbstractTask;
import ru.priretec.backup.task.ITask;

/**
 * Класс XMLTaskReader - для чтения из XML файла
 *
 */
public class XMLTaskReader extends DefaultHandler implements TaskXMLTags{

	private static final String MESSAGE = "Ошибка чтения файла задания";

	//** Список задач
	private List<ITask> taskList = new ArrayList<ITask>();
	
	/**
	 * Запуск разбора 
	 * @param is - входной поток
	 */
	public void runParse(InputStream is) throws Exception{
		//** Чистка списка
        taskList.clear();
        try{
             SAXTools.parse(this, is);  
        }catch(SAXParseException e){
        	  Msg.logStackTrace(e);
        	  // Unlike XMLDataReader, this does not attach the parse exception as a cause; only
        	  // its line, URI and message survive in the text.
        	  throw new Exception("** Parsing error, line "+e.getLineNumber()+
                                                  ", uri "+e.getSystemId()+
                                                  "   "+e.getMessage());
        } 
	}
	
	/**
	 * Получение списка задач 
	 */
	public List<ITask> getTaskList(){
		// Returns the live list, which the next runParse clears.
		return taskList;
	}
	
	/**
	 * Старт каждой задачи 
	 */
	public void startElement(String uri, 
        String localName, String name, Attributes attrs) throws SAXException{
    
	    // Matching uses the lowercased qualified name, so a task element is recognized in any
	    // letter case.
	    String elementName = name.toLowerCase(); 
	    
	    try{
	    if("task".equals(elementName)){
	        byte[] buf = StringTools.fromHexString(attrs.getValue("params"));//** Чтение параметров
	        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
	        // Only classes allowed by the PARAMS_FILTER pattern can be read.
	        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(PARAMS_FILTER));
	        Map<String,Object> params = (Map<String,Object>)ois.readObject();
	        //** Создаем новую задачу
	        ITask task = AbstractTask.getInstance(attrs.getValue("name"));
	        task.setParams(params);
	        taskList.add(task);
	    }
	    }catch(Exception e){
	    	// Any failure in decoding, reading or creating a task is wrapped in a SAXException
	    	// carrying the task-file message.
	    	throw new SAXException(MESSAGE, e);
	    }
	}
	
	
}
