/*
 * Finds, in a rule XML file, the document element that describes how a rule treats a document. The
 * file path comes from the session config property "RuleXML", defaulting to config/rule.xml. The
 * parsed DOM is held in a static SoftReference and reparsed whenever it has been cleared.
 * getInstructions walks every rule element whose name attribute matches the rule's name ignoring
 * case. It returns the first document element under it whose type, folder and state equal the
 * document type and the rule's folder and state before. getRuleNode wraps this and throws when
 * nothing matches.
 */
package com.priretec.courier.ext.stdproc;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.ext.tools.FolderTools;
import com.priretec.courier.ext.tools.XMLInclude;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class RuleXML {
    private static String TAG_RULE = "rule";
    private static String TAG_DOCUMENT = "document";

    private static String ATTR_NAME = "name";
    private static String ATTR_TYPE = "type";
    private static String ATTR_STATE= "state";
    private static String ATTR_FOLDER= "folder";

    /**
     * Static, so every instance shares one parsed document; the garbage collector may clear it,
     * after which getDocument parses the file again.
     */
    private static SoftReference<Document> softXml;

    IRule rule;

    /*
        Возвращает корневой элемент для правила (rule)
            или null если описания нет
     */
    public Element getInstructions( IRule rule, DocType docType ) throws Exception {
        Document xDoc = getDocument();
        // A missing rule file yields null rather than an error.
        if( xDoc == null ) return null;
        // Rules are tried in document order, and the first one holding a matching document element
        // wins.
        Iterator it = getRule( rule, xDoc.getDocumentElement() ).iterator();
        while( it.hasNext() ) {
            Element xRule = (Element)it.next();
            Element xDocument = getDocument( rule, docType, xRule );
            if( xDocument != null ) {
                return xDocument;
            }
        }
        return null;
    }

    /*
        Унифицирует получение правил для разных типов
        входных параметров
     */
    public Element getRuleNode( IRule rule, Doc doc ) throws Exception {
        Element xRootNode = getInstructions( rule, doc.getType() );
        if( xRootNode == null ) throw new Exception("Нет правил обработки документа дл текущей операции.");
        return xRootNode;
    }
    /**
     * Same as the Doc overload, but the type is first resolved from its name through
     * DocType.getTypeForSystem.
     */
    public Element getRuleNode( IRule rule, String docType ) throws Exception {
        DocType type = DocType.getTypeForSystem( docType );
        Element xRootNode = getInstructions( rule, type );
        if( xRootNode == null ) throw new Exception("Нет правил обработки документа дл текущей операции.");
        return xRootNode;
    }

    /*
        Возвращает открытый документ с правилами
     */
    private Document getDocument() throws Exception {
        Document xDoc = (softXml != null ? softXml.get() : null);
        try {
            if( xDoc != null ) return xDoc;

            String fileName = Session.getSession().getConfig().getProperty("RuleXML", "config/rule.xml");
            File file = new File( fileName );
            if( file.exists() ) {
                xDoc = DOMTools.createDocument( true, file );
                softXml = new SoftReference<Document>( xDoc );
                return xDoc;
            } else return null;
        } catch( SAXParseException ex ) {
            Msg.logStackTrace( ex );
            throw new Exception( "** Parsing error, line " + ex.getLineNumber() + ", uri " + ex.getSystemId() +
                    "   " + ex.getMessage() );
        }
    }

    private List<Element> getRule( IRule rule, Element xNode ) {
        //получить все правила
        NodeList xList = xNode.getElementsByTagName( TAG_RULE );
        int len = xList.getLength();
        List<Element> list = new ArrayList<Element>();
        for( int i=0; i<len; i++ ) {
            Element xRule = (Element)xList.item( i );
            //проверить имя в поиске
            String name = xRule.getAttribute( ATTR_NAME );
            if( rule.getName().equalsIgnoreCase( name ) ) list.add( xRule );
        }
        return list;
    }

    private Element getDocument( IRule rule, DocType docType, Element xRule ) throws Exception {
        // Document elements are likewise found at any depth under the rule.
        NodeList xList = xRule.getElementsByTagName( TAG_DOCUMENT );
        int len = xList.getLength();
        for( int i=0; i<len; i++ ) {
            Element xDoc = (Element)xList.item( i );
            String typeName = xDoc.getAttribute( ATTR_TYPE );
            String stateCode = xDoc.getAttribute( ATTR_STATE );
            String folderPath = xDoc.getAttribute( ATTR_FOLDER );
            DocType type=null;
            Folder folder=null;
            DocState state=null;

            // DOM returns "" for an absent attribute, so the length check treats absent and empty
            // alike; an unknown type name skips the element entirely.
            if( typeName != null && typeName.length() > 0 ) {
                try{
                    type = DocType.getType( typeName );
                } catch( EUnknownDocType exc ) { continue; }
            }

            if( folderPath!= null && folderPath.length()> 0 ) {
                // If the path lacks the native separator, the other slash is swapped for it: with
                // '/' native, "In\Done" becomes "In/Done". A path that already contains the native
                // separator is left unchanged.
                if( folderPath.indexOf( java.io.File.separatorChar ) == - 1 ) {
                    char separator=java.io.File.separatorChar == '/' ? '\\': '/';
                    folderPath = folderPath.replace( separator,java.io.File.separatorChar );
                }
                folder = new FolderTools().getFolderFromPath(  folderPath );
            }

            if( stateCode!= null && stateCode.length()> 0 ) {
                try{
                    // A non-numeric state is ignored, leaving state null.
                    int code = Integer.parseInt( stateCode );
                    state =  Session.getCoreManager().getStateManager().getDocStateByID( code );
                } catch( NumberFormatException exc ) { }
            }

            // An empty attribute is not a wildcard: an element without a type matches only a null
            // docType, and one without a folder or state matches only when the rule has none
            // before.
            boolean equalsType = (type==null && docType==null) || (type!=null && type.equals( docType ) );
            boolean equalsFolder = (folder==null && rule.getFolderBefore()==null) || (folder!=null && folder.equals( rule.getFolderBefore() ) );
            boolean equalsState = (state==null && rule.getStateBefore()==null) || (state!=null && state.equals( rule.getStateBefore() ) );
            if( equalsType && equalsFolder && equalsState ) return xDoc;
        }
        return null;
    }

    /**
     * Delegates to a fresh XMLInclude for each call.
     */
    public Element loadInclude( Element xInclude, String nameTag ) throws Exception {
        XMLInclude tools = new XMLInclude();
        return tools.loadInclude(xInclude,  nameTag);
    }

}
