/*
 * Fills document address and other fields from the XML attached to the document. init exports the
 * first attachment to a file and maps each configured document field ("doc") to an XML tag name
 * ("key"). execute then parses the file once per field, takes the text of the first matching tag
 * and writes it into the field; street, district and locality fields and their "cb" variants are
 * split into a name part and a type part using the abbreviation lists.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InFillXMLDocField implements InFillProcedureXML{
	public Doc doc = null;
	public MNSXMLParser mns_perser = null;
	/**
	 * Keyed by document field, so if two elements name the same field, the later element's tag is
	 * used.
	 */
	public Map<String, String> docFiledMapParameters = null;
	/**
	 * Stays null when the export fails; every field lookup then fails inside infillDocFields and
	 * is only logged.
	 */
	public File file2Parse = null;

	/**
	 * Comma-separated abbreviations tried left to right by getName and getType; the first one that
	 * matches wins, so the order of the list decides ambiguous cases.
	 */
	public static String type_street = "ул,пр-кт,б-р,пл,аллея,наб,ш,тер,пер,линия,п,проезд,заезд,сад,парк,туп,кольцо,кв-л,уч-к,городок,км";
	public static String type_district = "р-н,обл";
	public static String type_locality = "г,мкр,пгт,п,п/о,рп,нп,д,х,с,сл,аул,ст-ца,ст,ж/д ст,ж/д_ст,ж/д_рзд,ж/д_казарм,ж/д_будка,рзд,п/ст,починок";
	
	@Override
	public void init(Doc doc_, MNSXMLParser mns_perser_, NodeList inFillElements_, IProgressIndicator ip_) {
		this.doc = doc_;
		try {
			this.file2Parse = doc_.getContent().getAttaches().getAttach(0).getData().exportToFile();
		} catch (SQLException e) {
			CommonUtils.logMessage("Ошибка при инициализации выполнения процедуры заполнения полей документа:", e, true);
		} catch (IOException e) {
			CommonUtils.logMessage("Ошибка ппри инициализации выполнения процедуры заполнения полей документа:", e, true);
		}
		this.mns_perser = mns_perser_;
		this.docFiledMapParameters = new HashMap<String, String>( 1 );
		for ( int i = 0; i < inFillElements_.getLength(); i++ ) {
			Element node = (Element) inFillElements_.item( i );
			docFiledMapParameters.put(
					node.getAttribute( "doc" ), node.getAttribute( "key" ));
		}
	}

	@Override
	public void execute() {
		if ( docFiledMapParameters.isEmpty() )
			return;

		// HashMap key order, so fields are filled in no fixed order.
		for ( String aDocField: docFiledMapParameters.keySet())
			infillDocFields( aDocField );
	}

	public void infillDocFields(String field) {
		try{
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not loaded from the attached file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// The attachment is parsed again for every field.
			final Document docXML = builder.parse(file2Parse);
			// When the tag does not occur, the field keeps its previous value.
			NodeList nodes = docXML.getElementsByTagName(this.docFiledMapParameters.get(field));
			if (nodes.getLength() > 0) {
				Element element = (Element) nodes.item( 0 );
				// Names are compared ignoring case: street, district and locality get the name
				// without the abbreviation, the cb variants get only the abbreviation, and any
				// other field gets the raw text.
				if(field.equalsIgnoreCase("street")){
					doc.getField(field).setValue(getName(getCharacterDataFromElement(element), type_street));
				} else if(field.equalsIgnoreCase("cbstreet")){
					doc.getField(field).setValue(getType(getCharacterDataFromElement(element), type_street));
				} else if(field.equalsIgnoreCase("district")){
					doc.getField(field).setValue(getName(getCharacterDataFromElement(element), type_district));
				} else if(field.equalsIgnoreCase("cbdistrict")){
					doc.getField(field).setValue(getType(getCharacterDataFromElement(element), type_district));
				} else if(field.equalsIgnoreCase("locality")){
					doc.getField(field).setValue(getName(getCharacterDataFromElement(element), type_locality));
				} else if(field.equalsIgnoreCase("cblocality")){
					doc.getField(field).setValue(getType(getCharacterDataFromElement(element), type_locality));
				} else {
					doc.getField(field).setValue(getCharacterDataFromElement(element));
				}
			}
		}
		catch ( Exception e ) {
			CommonUtils.logMessage( "Ошибка при выполнении процедуры заполнения полей документа:", e, true );
		}
	}

	/**
	 * Reads only the first child; text or CDATA is returned as is, while an element or comment in
	 * first place, or no children at all, gives an empty string.
	 */
	private String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}

	/**
	 * Strips a leading or trailing abbreviation plus one separator character: "ул Ленина" matches
	 * "ул" at the start and yields "Ленина", and "Ленина ул" yields "Ленина" from the end. Content
	 * without a known abbreviation comes back unchanged, and empty content gives an empty string.
	 */
	public String getName(String content, String type) {
		String tmpName = "";
		StringTokenizer st = new StringTokenizer(type, ",");
		if (content.length() > 0) {
			boolean found = false;
			while (st.hasMoreTokens() && !found) {
				String ftype = st.nextToken();
				if (startsWithType(content.toLowerCase(), ftype)) {
					tmpName = content.substring(content.toLowerCase().indexOf(ftype) + ftype.length() + 1).trim();
					found = true;
				} else if (endsWithType(content.toLowerCase(), ftype)) {
					tmpName = content.substring(0, content.toLowerCase().lastIndexOf(ftype) - 1).trim();
					found = true;
				}
			}
			if (!found)
				tmpName = content;
		}
		return tmpName;
	}

	/**
	 * Returns the first abbreviation found at the start or end of the text, in lower case, or an
	 * empty string when none matches or the text is empty.
	 */
	public String getType(String field, String type) {
		StringTokenizer st = new StringTokenizer(type, ",");
		String tmpType = "";
		if (field.length() > 0) {
			boolean found = false;
			while (st.hasMoreTokens() && !found) {
				String ftype = st.nextToken();
				if (startsWithType(field.toLowerCase(), ftype) || endsWithType(field.toLowerCase(), ftype)) {
					found = true;
					tmpType = ftype.toLowerCase().trim();
				}
			}
			if (!found)
				tmpType = "";
		}
		return tmpType;
	}

	/**
	 * The character after the abbreviation must not be a letter, so "улица" does not count as the
	 * abbreviation "ул".
	 */
	private static boolean startsWithType(String lower, String ftype) {
		return lower.startsWith(ftype)
				&& (lower.length() == ftype.length() || !Character.isLetter(lower.charAt(ftype.length())));
	}

	/**
	 * Same word-boundary rule at the end: the character before the abbreviation must not be a
	 * letter.
	 */
	private static boolean endsWithType(String lower, String ftype) {
		return lower.endsWith(ftype)
				&& (lower.length() == ftype.length() || !Character.isLetter(lower.charAt(lower.length() - ftype.length() - 1)));
	}
}
