import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocSAXDriver;

import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PFRProtocolSAXDriver3_0  extends PFRAnswerDocSAXDriver{
	private final boolean validate;
	private Date dateOut;
	/**
	 * 
	 * @param documenInfoList список журналов, которые описаны в протоколе
	 * @param dateIn дата принятия протокола на сервис курьера
	 * @param dateOut дата и время отправки протокола
	 * @param orgSystemName системное имя организаци, отправителя протоколов.
	 * @param validate флаг, указывающий, является ли пакет положительным
	 */
	public PFRProtocolSAXDriver3_0(List documenInfoList, Date dateIn, Date dateOut, String orgSystemName, boolean validate) 
	{
		super(documenInfoList, dateIn, orgSystemName);
		this.validate = validate;
		this.dateOut = dateOut;	
	}

    /**
     * The base class output is nested inside the "протокол" root. The send time and the positive
     * flag are written before it, in that order.
     */
    @Override
    protected void generateDocument() throws SAXException 
    {
    	// The same empty attribute set is shared by every element written here.
    	Attributes attrs = new AttributesImpl();
    	getContentHandler().startElement("","протокол","протокол",attrs);
    	
    	getContentHandler().startElement("","датаВремяОтправки","датаВремяОтправки",attrs);
    	String dateString = ExportUtils.ATTR_DATE_TIME_XML.format(dateOut);
    	getContentHandler().characters(dateString.toCharArray(),0,dateString.toCharArray().length);
    	getContentHandler().endElement("","датаВремяОтправки","датаВремяОтправки");
    	
    	// The flag is written as the text "true" or "false".
    	Boolean value = Boolean.valueOf(validate);
    	getContentHandler().startElement("","являетсяПоложительным","являетсяПоложительным",attrs);
    	getContentHandler().characters(value.toString().toCharArray(),0,value.toString().toCharArray().length);
    	getContentHandler().endElement("","являетсяПоложительным","являетсяПоложительным");
    	
    	super.generateDocument();

    	getContentHandler().endElement("","протокол","протокол");
    }
}
