/*
 * SAX handler that rebuilds DataHolder objects from XML. A datalist element names the holder
 * class, and each data element after it carries its parameters as a hex string of a serialized
 * map. For each data element a new instance of that class is created, given the map and passed at
 * once to the handler supplied to runParse, so holders arrive one by one in document order.
 */
package ru.priretec.backup.xml;

import com.priretec.util.Msg;
import com.priretec.util.StringTools;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.backup.utils.DataHolder;

/**
 * Класс XMLDataReader - для чтения данных из XML файла
 *
 */
public class XMLDataReader<T extends DataHolder> extends DefaultHandler implements TaskXMLTags{

	private static final String MESSAGE = "Ошибка чтения файла";

	//** Текущий класс объекта
	private Class<T> holderClass;
	
	//** Обработчик данных
	private IDataHandler<T> dataHandler;
	
	/**
	 * Запуск разбора 
	 * @param is - входной поток
	 * @param dataHandler - обработчик прочитанных данных
	 */
	public void runParse(InputStream is, IDataHandler<T> dataHandler) throws Exception{
		// Stored so that startElement can pass each holder on while parsing runs.
		this.dataHandler = dataHandler;
        try{
             SAXTools.parse(this, is);  
        }catch(SAXParseException e){
        	  Msg.logStackTrace(e);
        	  // Parse errors are logged and rethrown with their line and URI, keeping the cause.
        	  // Other exceptions propagate unchanged.
        	  throw (Exception) 
        	  new Exception("** Parsing error, line "+e.getLineNumber()+
                                                  ", uri "+e.getSystemId()+
                                                  "   "+e.getMessage()).initCause(e);
        } 
	}
	
	/**
	 * Обработка начала элемента: список данных или элемент данных 
	 */
	public void startElement(String uri, 
        String localName, String name, Attributes attrs) throws SAXException{
    
	    String elementName = name.toLowerCase(); 
	    
	    try{
		    if("datalist".equals(elementName)){
		    	// Sets the class used by all data elements until the next datalist. A class that
		    	// is not a DataHolder fails in asSubclass and is reported as a SAXException.
		    	holderClass = (Class<T>) Class.forName(attrs.getValue("name")).asSubclass(DataHolder.class);
		    
		    }else if("data".equals(elementName)){
		    	// Чтение параметров
		    	byte[] buf = StringTools.fromHexString(attrs.getValue("params"));
		        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
		        // The PARAMS_FILTER pattern is applied before readObject, so any class it rejects
		        // makes the read fail.
		        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(PARAMS_FILTER));
		        Map<String,Object> params;
		        try{
		           params = (Map<String,Object>)ois.readObject();
		        }finally{
		           ois.close();
		        }
		        // The holder class needs an accessible no-argument constructor.
		        T holder = holderClass.newInstance();
		        holder.setParams(params);
		        dataHandler.register(holder);
		    }
	    }catch(Exception e){
	    	throw new SAXException(MESSAGE, e);
	    }
	}
	
	
	}
