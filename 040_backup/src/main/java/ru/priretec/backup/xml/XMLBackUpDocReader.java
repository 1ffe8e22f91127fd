package ru.priretec.backup.xml;

import com.priretec.courier.app.Session;
import com.priretec.courier.format.xml.XMLDocReader;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.backup.utils.DocumentsDataHolder;

/**
 * Класс XMLBackUpDocReader расширяет класс {@link XMLDocReader}, для чтения и сохранения
 * дополнительной информации в документе
 * 
 */
public class XMLBackUpDocReader extends XMLDocReader implements ExtendedDocXMLTags{

	/**
	 * Пакеты, с которыми пришли документы (по DBID документа)
	 */
	Map<Integer, String> receivePackets = new HashMap<Integer, String>();

	/**
	 * Параметры отчета по документу
	 */
	Map<Integer, DocumentsDataHolder> docParameters = new HashMap<Integer, DocumentsDataHolder>();
	
	
	/**
     * Создание документа на основании переданных аргументов
     */
    protected void createDoc(Attributes attrs) throws Exception{
        
        super.createDoc(attrs); 
        String value;
        
        value = attrs.getValue("dbID");
        try{
        	doc.setDBID(Integer.parseInt(value));
        }catch(NumberFormatException e){}
        
        value = attrs.getValue("state");
		try {
			doc.setState(  Session.getCoreManager().getStateManager().getDocStateBySystemName(value), 
					attrs.getValue("stateReason") );
			value = attrs.getValue("folder");
			doc.setFolder( Session.getCoreManager().getFolderManager()
					           .getFolder( Integer.parseInt(value) ) );
			value = attrs.getValue("owner");
			doc.setOwner(  Session.getCoreManager().getUserManager()
					           .getUser( Integer.parseInt(value) )  );
			value = attrs.getValue("lastModify");
			if( value.length() != 0 ) 
				  doc.setLastModifyDate( df.parse(value) );
			
			value = attrs.getValue("archDate");
			if( value.length() != 0 ) 
				  doc.setArchDate( df.parse(value) );
			
			value = attrs.getValue("lastCheck");
			if( value.length() != 0 )
				doc.setLastCheckDate( df.parse(value) );
			
			value = attrs.getValue("lastPrint");
			if( value.length() != 0 )
			       doc.setLastPrintDate( df.parse(value) );
			
			value = attrs.getValue("lastExport");
			if( value.length() != 0 )
			       doc.setLastExportDate( df.parse(value) );
			
			value = attrs.getValue("sealed");
			doc.setSealed( Boolean.valueOf(value) );
			
			value = attrs.getValue("name");
			doc.setName(value);
			
			value = attrs.getValue("readOnly");
			doc.setReadOnly( Boolean.valueOf(value) );
			//** Пакет, с которым пришел документ
			value = attrs.getValue("reseivePacket");
			if(value!=null && value.length()!=0)
				receivePackets.put(new Integer(doc.getDBID()), 
					     value);
			//** Параметры отчета по документу
			DocumentsDataHolder holder = new DocumentsDataHolder(
					doc.getDBID(), attrs.getValue("checked"),
					attrs.getValue("printed"), attrs.getValue("exported"), 
					attrs.getValue("imported"), attrs.getValue("linked"));
			docParameters.put(new Integer(holder.getDbID()), 
					holder);
			
		}catch(ParseException ex){
			throw (SAXException) 
                         new SAXException("Некорректное значение даты: "+value).
                         initCause(ex);
		}catch(EDBObjectNotFound ex){
			throw (SAXException) 
                new SAXException("Статус с именем "+value+" не найден!").initCause(ex);
		} catch (SQLException e) {
			throw (SAXException) 
	                 new SAXException(e.getMessage()).initCause(e);
		}
    }

	public Map<Integer, String> getReceivePackets() {
		return receivePackets;
	}

	public Map<Integer, DocumentsDataHolder> getDocParameters() {
		return docParameters;
	}	
	
	
}
