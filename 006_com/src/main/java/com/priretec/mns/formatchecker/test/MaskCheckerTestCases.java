package com.priretec.mns.formatchecker.test;

import com.priretec.mns.formatchecker.MNSDocSchema;
import com.priretec.mns.formatchecker.MNSFormatCache;
import com.priretec.mns.formatchecker.intf.IRequisite;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс проверки масок требований формата.
 * <p>
 * Данный класс разбирает тестовый Xml. Реквизиты, описанные тегами
 * <code>fmt</code>, собираются в таблицу по имени. Пример тестовых тегов:
 * <pre>
 * {@code
 * <testmask prop="КНД" value="1011000" matches="yes" />
 * <testmask prop="РегНомПредст" value="211065" matches="no" />
 * }
 * </pre>
 * <p>
 * Для каждого тега <code>testmask</code> производится проверка корректности
 * значения (атрибут <code>value</code>) реквизита (атрибут <code>prop</code>)
 * по его маске. Если результат проверки не совпадает с ожидаемым
 * (атрибут <code>matches</code>), выводится сообщение об ошибке.
 *
 */
@SuppressWarnings("deprecation")
public class MaskCheckerTestCases extends MNSDocSchema {
	
	/**
	 * Requisites gathered from fmt tags, keyed by their exact name. A testmask can only find
	 * requisites declared earlier in the file.
	 */
	protected Map<String,IRequisite> map;
	
	public MaskCheckerTestCases(String filename, MNSFormatCache schemaCache) 
	{
		this.filename = filename;
		this.schemaCache = schemaCache;
	}
		
	public void test()
	{
	    try {
            // Recreated on every run so that requisites from an earlier parse do not remain.
            map = new HashMap<String,IRequisite>(111);
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    // Needed because startElement compares localName, which may be empty from a parser
		    // that is not namespace-aware.
		    spf.setNamespaceAware(true);
	      	SAXParser saxParser = spf.newSAXParser();
		    	
	        File file = new File(filename);
	        saxParser.parse(file, this);
	    }    
        catch (Exception e) {
   		    System.err.println("Не удалось создать парсер заголовка: "+e.getMessage());
   		    e.printStackTrace();
        }
	}
	
	@Override
	public void startElement (String namespaceURI,
			   String localName,
	           String qName,
	           Attributes attributes
	           ) throws SAXException 
	{
	    // The superclass handler runs first, and the fmt branch below stores whatever currReq
	    // holds after it.
	    super.startElement(namespaceURI, localName, qName, attributes);

	    if (localName.equals("fmt") && currReq!=null)
	    	// Нашли очередной реквизит; добавим его в таблицу
	    	map.put(currReq.getName(), currReq);

	    if (localName.equals("testmask"))
	    {
	    	String prop = attributes.getValue("prop");
	    	String value = attributes.getValue("value");
	    	String matches = attributes.getValue("matches");
	    	// Any value other than "yes", in any case, means a mismatch is expected. A missing
	    	// matches attribute throws here and ends the whole parse.
	    	boolean shouldMatch = matches.equalsIgnoreCase("yes");
	    	IRequisite req = map.get(prop);
	    	if (req==null)
	    	{
	    		System.err.println("Реквизит "+prop+" не найден!");
	    		return;
	    	}
            boolean result = false;
            String err = "";
   		    System.out.println("-----------------------------------------");
   		    System.out.println("Реквизит '"+prop+"' маска '"+req.getMask()+"' значение '"+value+"'");
   		    try {
   		    	// A value passes only if checkValue returns normally. Any exception counts as a
   		    	// mismatch, and its message is printed.
   		    	req.checkValue(value, null, 0);
   		    	result = true;
           		System.out.println("[+]Значение соответствует маске");
   		    }
   		    catch (Exception e) {
   		    	err = e.getMessage();
           		System.out.println("[-]"+err);
   		    }
   		    
   		    // Only results that disagree with the expected one go to standard error, with the test
   		    // file line taken from the locator.
   		    if (result!=shouldMatch)
   		    	System.err.println("Строка "+docLocator.getLineNumber()+": некорректный результат проверки реквизита '"+prop+"', значение '"+value+"'");
	    }
	}
}
