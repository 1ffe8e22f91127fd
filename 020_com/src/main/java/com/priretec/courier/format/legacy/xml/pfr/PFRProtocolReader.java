package com.priretec.courier.format.legacy.xml.pfr;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс парсинга протокола, приходящего от ПФР. Является 
 * наследником класса <code>PFRAnswerDocReader</code> так
 * как имеет с ним много общего.
 * 
 */
public class PFRProtocolReader
    extends PFRAnswerDocReader
{
    /**
     * @see com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocReader#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException
    {        
	     String tagName = name.toLowerCase();
	     // The superclass handles every element first, so its own state is updated regardless of
	     // this check.
	     super.startElement(uri, localName, name, attrs);
	      	     
	     // Only raises a flag; the element's text arrives in the next characters call.
	     if ("\u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f\u041f\u043e\u043b\u043e\u0436\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u043c"
	             .equalsIgnoreCase(tagName))
	     	tagValidate = true;
    }
    
    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] buf, int offset, int len) 
    throws SAXException
    {  
        super.characters(buf, offset, len);
        if (tagValidate)
    	{ 
    		StringBuffer data = new StringBuffer();
    		data.append(buf, offset, len);
    		// Only the first text chunk after the start tag is checked; anything other than
    		// "true", in any case, gives false.
    		isValidate = data.toString().equalsIgnoreCase("true");
    		// Cleared so later text cannot overwrite the result.
    		tagValidate = false;
    	}        
    }  
    
    /**
     * Возвращает список документов, прошедших проверку
     */
    public List getIdFiles()
    {
        return super.getIdFiles();
    }
    
    /**
     * Возвращает признак прохождения всеми документами 
     * контрольных преобразований
     * 
     * @return true - проверка контрольных соотношений пройдена успешно;<br>
     *         false - проверка контрольных соотношений не пройдена для документа.
     */
    public boolean isValidate()
    {
        // False until that element has been read with the text "true".
        return isValidate;
    }
    
    private boolean tagValidate = false;
    private boolean isValidate = false;
}
