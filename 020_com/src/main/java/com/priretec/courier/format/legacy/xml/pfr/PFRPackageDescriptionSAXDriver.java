/*
 * Writes a PFRPacketOut as a packet-description XML tree through SAX events sent to the inherited
 * content handler. generateDocument opens the packet element with version, identifiers, types and
 * the current time. It then nests, in fixed order, a crypto element, the sender, the sender
 * system, the correspondent and one element per document, and closes the packet. Each document
 * element holds an optional content element and one element per signature. The create* helpers
 * build attribute sets from the packet or a document, except createCryptoAttributes, which emits
 * its element itself and so must run while the packet element is open.
 */
package com.priretec.courier.format.legacy.xml.pfr;

import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.util.xml.AbstractSAXDriver;

import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import ru.priretec.pens.PensUtil;

/**
 * Класс, предназначенный для создания XML данных для пакета типа ПФР
 * 
 */
public class PFRPackageDescriptionSAXDriver
    extends AbstractSAXDriver
    implements PFRTags
{
    /**
     * Конструктор PFRPackageDescriptionSAXDriver
     * 
     * @param packet Пакет, для которого создается описание
     */
    public PFRPackageDescriptionSAXDriver(PFRPacketOut packet)
    {
        // Stored as is; the packet, its sender, correspondent and document list are all
        // dereferenced in generateDocument, so none of them may be null by then.
        this.packet = packet;
    }

	/* (non-Javadoc)
	 * @see com.priretec.util.xml.AbstractSAXDriver#generateDocument()
	 */
	protected void generateDocument() throws SAXException
	{
	    // <пакет>
        Attributes attrs = createMainAttributes();
        // The same string is passed as local and qualified name; PFRPackageDescriptionReader
        // matches on the qualified name.
        getContentHandler().startElement("", "\u043f\u0430\u043a\u0435\u0442", "\u043f\u0430\u043a\u0435\u0442", attrs);
                
            // Must follow the packet start tag: the crypto element is written straight to the
            // handler and becomes the packet's first child.
            createCryptoAttributes();
            
            // <отправитель>
            attrs = createSubjectAttributes(
                packet.getSender().getSystemName(),
                packet.getSender().getType());
                // Opened and closed at once, so the sender element has no children; its identifier
                // is the sender's system name and its type the sender's type.
                getContentHandler().startElement("", "\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c",
                    "\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c", attrs);                
                getContentHandler().endElement("", "\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c",
                    "\u043e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044c");
            
            // <системаОтправителя>
            attrs = createSubjectAttributes(
                packet.getSender().getSenderSystemName(),
                packet.getSender().getSystemType());
                // Built from different sender getters (sender system name and system type) but
                // with the same attribute names; PFRPackageDescriptionReader has no branch for
                // this element name and skips it when reading.
                getContentHandler().startElement("",
                    "\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f",
                    "\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f",
                    attrs);
                getContentHandler().endElement("",
                    "\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f",
                    "\u0441\u0438\u0441\u0442\u0435\u043c\u0430\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u0435\u043b\u044f");
                
            // <получатель>    
            attrs = createSubjectAttributes(
                packet.getCorrespondent().getSystemName(),
                packet.getCorrespondent().getType());        
    	    // The correspondent's system name and type fill the same two subject attributes; the
    	    // reader stores them into a PFRCorrespondent.
    	    getContentHandler().startElement("", "\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c",
    	        "\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c", attrs);
    	    getContentHandler().endElement("", "\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c",
    	        "\u043f\u043e\u043b\u0443\u0447\u0430\u0442\u0435\u043b\u044c");
	    
        	// Добавлдяем все документы
            Iterator it = packet.getDocuments().iterator();
            // Documents are written in the list's iteration order; an entry that is not a
            // PFRDocumentOut throws ClassCastException at the cast below.
            while (it.hasNext())
            {
                PFRDocumentOut d = (PFRDocumentOut)it.next();
                // Calls the overload taking a document, not this no-argument method again.
                generateDocument(d);
            }        
        // </пакет>
    	getContentHandler().endElement("", "\u043f\u0430\u043a\u0435\u0442", "\u043f\u0430\u043a\u0435\u0442");
	}

     /**
     * Создает тэг документа. XML имеет следующий формат:<br>
     * <pre>    
     * <документ идентификаторДокумента="iiiiii" типДокумента="iiiiiii" 
     *           типСодержимого="iiiii" сжат="true" зашифрован="true">
     * 
     * <содержимое имяФайла="mDoc1">
     * <подпись имяФайла="mSign1" роль="ppp"/>
     * <подпись имяФайла="mSign2" роль="ppp"/> 
     * </документ>
     * </pre>
     * 
     * @param document Документ, для которого необходимо создать тэг
     */
	protected void generateDocument(PFRDocumentOut document) 
        throws SAXException
    {
        // Attributes are built before the emptiness check and simply dropped when the document is
        // skipped.
        Attributes attrs = createDocumentAttribute(document);
        
        // <документ идентификаторДокумента="iiiiii" типДокумента="iiiiiii" 
        //           типСодержимого="iiiii" сжат="true" зашифрован="true">
        
        // Файл не должен быть пустым, то есть должны быть либо 
        // некий контет либо подписи
        if ((document.getContent() != null && document.getContent().length != 0) ||
            document.getSigns().size() != 0)
        {
            // Reached only when the content is non-empty or at least one signature exists;
            // otherwise nothing is written for the document, not even its identifier. For example,
            // zero-length content with an empty signature list gives no output, while the same
            // document with one signature gives a document element holding only that signature.
            getContentHandler().startElement("", "\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442",
                "\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442", attrs);
            
                // <содержимое имяФайла="mDoc1">
                attrs = createContentAttribute(document);  
                // A null result means no content element; PFRPackageDescriptionReader then finds
                // no file name and marks the document as a signature.
                if (attrs != null)
                {
        		    getContentHandler().startElement("", "\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435",
        		        "\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435", attrs);
        		    getContentHandler().endElement("", "\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435",
        		        "\u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435");
	            }
        		
        		// Signatures follow the content element, in list order, each as an empty element.
        		Iterator it = document.getSigns().iterator();
        		while (it.hasNext())
        		{
        			PFRSign sign = (PFRSign)it.next();
        			// The file name and role become the signature element's only attributes, which
        			// the reader loads into a PFRSign.
        			attrs = createSignAttribute(sign.getFileName(), sign.getType());
        		    getContentHandler().startElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c",
        		        "\u043f\u043e\u0434\u043f\u0438\u0441\u044c", attrs);
        		    getContentHandler().endElement("", "\u043f\u043e\u0434\u043f\u0438\u0441\u044c",
        		        "\u043f\u043e\u0434\u043f\u0438\u0441\u044c");
        		}
        	getContentHandler().endElement("", "\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442",
        	    "\u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442");
        }                
    }
    
    /**
     * Создает атрибуты тэга вида:
     * <код>
     *      <подпись имяФайла="mSign1" роль="ppp"/>
     * </код>
     * 
     * @param signFile Имя подписи
     * @param signType Роль владельца подписи
     */
    protected Attributes createSignAttribute(String signFile, String signType)
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430",
            "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "CDATA", signFile);
        attrs.addAttribute("", "\u0440\u043e\u043b\u044c", "\u0440\u043e\u043b\u044c", "CDATA", signType);
        
        return attrs;
    }
    
    /**
     * Создает атрибуты тэга содержимого документа, имеющего вид:
     * <код>                                     
     * <содержимое имяФайла="mDoc1">
     * </код>
     * 
     * @param document Документ, для которого создается тэг
     * @return атрибуты или null, если у документа нет содержимого
     */
    protected Attributes createContentAttribute(PFRDocumentOut document)
    {
        // Uses the same emptiness test as generateDocument(PFRDocumentOut); only the file name is
        // written, never the content bytes themselves.
        if (document.getContent() == null || document.getContent().length == 0)
            return null;
            
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430",
            "\u0438\u043c\u044f\u0424\u0430\u0439\u043b\u0430", "CDATA", document.getFileName());
        
        return attrs;
    }
    
    /**
     * Создает атрибуты тэга вида:                                     
     * <код>
     * <документ идентификаторДокумента="iiiiii" типДокумента="iiiiiii" 
     *           типСодержимого="iiiii" сжат="true" зашифрован="true">
     * </код>
     * 
     * @param document Документ, для которого создается тэг
     */
    protected Attributes createDocumentAttribute(PFRDocumentOut document)
    {
        AttributesImpl attrs = new AttributesImpl();
           
        // Boolean.toString gives "true" or "false", which PFRPackageDescriptionReader's
        // Boolean.valueOf turns back into the same flag; the zipped flag below works the same way.
        attrs.addAttribute("", "\u0437\u0430\u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d",
            "\u0437\u0430\u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043d", "CDATA",
            Boolean.toString(document.isCrypted()));
        // The document identifier, type and content type are copied unchanged from the document's
        // getters.
        attrs.addAttribute("",
            "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430",
            "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430",
            "CDATA", document.getId());
        attrs.addAttribute("", "\u0441\u0436\u0430\u0442", "\u0441\u0436\u0430\u0442", "CDATA",
            Boolean.toString(document.isZipped()));
        attrs.addAttribute("", "\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430",
            "\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430", "CDATA", document.getType());
        attrs.addAttribute("", "\u0442\u0438\u043f\u0421\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0433\u043e",
            "\u0442\u0438\u043f\u0421\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0433\u043e", "CDATA",
            document.getContentType());
        
        return attrs;
    }
    
    /**
     * Создает атрибуты элементов, описывающих субъект (идентификатор и тип).
     * Пример такого элемента - "получатель"
     * 
     * @param subjectID Идентификатор субъекта
     * @param subjectType Тип субъекта
     * @return Атрибут
     */
    protected Attributes createSubjectAttributes(String subjectID,
                                                 String subjectType)
    {
        // Shared by the sender, sender-system and correspondent elements: identifier first, then
        // type.
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("",
            "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430",
            "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430",
            "CDATA", 
            subjectID);
        attrs.addAttribute("", "\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430",
            "\u0442\u0438\u043f\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u0430", "CDATA", 
            subjectType);
        
        return attrs;
    }
    
    /**
     * Создает тэг СКЗИ в следующем формате:
     * <код>     
     * <СКЗИ типСКЗИ="..."/>
     * </код>                                     
     * 
     */
    protected void createCryptoAttributes()
        throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        // The single attribute takes the packet's crypto type.
        attrs.addAttribute("", "\u0442\u0438\u043f\u0421\u041a\u0417\u0418",
            "\u0442\u0438\u043f\u0421\u041a\u0417\u0418", "CDATA", 
            packet.getCryptoType());
            
        // Written directly here, unlike the other create* methods, which only return attributes;
        // PFRPackageDescriptionReader has no branch for this element name.
        getContentHandler().startElement("", "\u0421\u041a\u0417\u0418", "\u0421\u041a\u0417\u0418", attrs);     
        getContentHandler().endElement("", "\u0421\u041a\u0417\u0418", "\u0421\u041a\u0417\u0418");               
    }
	
	/**
     * Создает атрибуты пакета, имеющего следующий вид:
     * <код>
     * <пакет версияФормата="..." идентификаторДокументооборота="id1" типДокументооборота="..." 
     * 		  типТранзакции="..." датаВремяПоступления="...">
     * </код>
     * 
     * @return Атрибут вышеописаного вида
     */
    protected Attributes createMainAttributes()
    {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "\u0432\u0435\u0440\u0441\u0438\u044f\u0424\u043e\u0440\u043c\u0430\u0442\u0430",
            "\u0432\u0435\u0440\u0441\u0438\u044f\u0424\u043e\u0440\u043c\u0430\u0442\u0430", "CDATA",						  
            packet.getVersion());
    	// The packet's document id goes into the attribute that PFRPackageDescriptionReader stores
    	// as the packet id.
    	attrs.addAttribute("",
    	    "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430",
    	    "\u0438\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430",
    	    "CDATA",
        	packet.getDocId());
    	attrs.addAttribute("",
    	    "\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430",
    	    "\u0442\u0438\u043f\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u043e\u0431\u043e\u0440\u043e\u0442\u0430",
    	    "CDATA",	  
        	packet.getTypeExchange());
        attrs.addAttribute("", "\u0442\u0438\u043f\u0422\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438",
            "\u0442\u0438\u043f\u0422\u0440\u0430\u043d\u0437\u0430\u043a\u0446\u0438\u0438", "CDATA",	  
        	packet.getTransactionType());
		// The arrival time is the moment of generation, not a value kept in the packet;
		// PFRPackageDescriptionReader exposes it through getDateTime.
		attrs.addAttribute("",
		    "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f",
		    "\u0434\u0430\u0442\u0430\u0412\u0440\u0435\u043c\u044f\u041f\u043e\u0441\u0442\u0443\u043f\u043b\u0435\u043d\u0438\u044f",
		    "CDATA", 
		    PensUtil.ATTR_DATE_TIME_XML.format(new Date(System.currentTimeMillis())));
            
        return attrs;    
    }
    
    /**
     * Пакет-источник 
     */
    private PFRPacketOut packet;
}
