/*
 * Reads session-key settings from each descendant fieldMap element whose typeOperation attribute
 * is "InputKeysSettings". These settings are the key length, a document table name, a row-count
 * field name, a next-value reference, and four names from a nested "fields" element: a key
 * reference and its system-name, number and key columns. Each value comes from
 * Utils.setDefaultValue, with the literal passed as its third argument. When several elements
 * match, the later ones overwrite earlier values. When none match, the fields keep their declared
 * empty or zero values.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <br>-----------------------------------------------------------
 * <br>настройки для ключей
 * <br>	<fieldMap typeOperation="InputKeysSettings">
 * <br>		<docTableName>TABLE_SESSION_KEYS</docTableName>
 * <br>		<iKeysSize>6</iKeysSize>
 * <br>		<doc_add_row_number>CCJE_SESSION_KEYS_NUMBER</doc_add_row_number>
 * <br>		<qrefSessionKeyLASTNUM>Qref_Org_Session_Key_NEXTVAL</qrefSessionKeyLASTNUM>
 * <br>		<fields>
 * <br>			<qrefSessionKey>Qref_Org_Session_Key</qrefSessionKey>
 * <br>			<qrefSessionKey_SYSTEMNAME>SYSTEMNAME</qrefSessionKey_SYSTEMNAME>
 * <br>			<qrefSessionKey_NUM>NUM</qrefSessionKey_NUM>
 * <br>			<qrefSessionKey_KEY>[KEY]</qrefSessionKey_KEY>
 * <br>		</fields>
 * <br>	</fieldMap>
 * </br>-----------------------------------------------------------
 */
class InputKeysSettings {

    /**
     * @param xnode - нода с данными
     */
    public InputKeysSettings(Element xnode) {
        String main_teg_name = "fieldMap";
        String main_teg_attrib_name="typeOperation";
        final String inner_teg_attrib_name="InputKeysSettings";
        String inner_teg_name="fields";

        // getElementsByTagName searches all descendants in document order, not only the direct
        // children of xnode.
        NodeList _nodelist = xnode.getElementsByTagName(main_teg_name);
        for (int i = 0; i < _nodelist.getLength(); i++) {
            Element element = (Element) _nodelist.item(i);
            NodeList _nod = element.getChildNodes();

            if (inner_teg_attrib_name.equals(element.getAttribute(main_teg_attrib_name))) {
                // Integer.parseInt is applied without trimming, so a configured value such as " 6"
                // throws NumberFormatException and the constructor fails.
                iKeysSize = Integer.parseInt(Utils.setDefaultValue(element,"iKeysSize","6"));
                docTableName = Utils.setDefaultValue(element,"docTableName","TABLE_SESSION_KEYS");
                doc_add_row_number = Utils.setDefaultValue(element,"doc_add_row_number","CCJE_SESSION_KEYS_NUMBER");
                qrefSessionKeyLASTNUM = Utils.setDefaultValue(element,"qrefSessionKeyLASTNUM","Qref_Org_Session_Key_NEXTVAL");
                for (int j = 0; j < _nod.getLength(); j++) {
                    Node elem = _nod.item(j);
                    // Only direct children of the matched fieldMap are tested; text nodes are
                    // named "#text" and never match, so the casts to Element below hold.
                    if (inner_teg_name.equals(elem.getNodeName())) {
                        //Установить значения полей
                        qrefSessionKey = Utils.setDefaultValue((Element) elem,"qrefSessionKey","Qref_Org_Session_Key");
                        qrefSessionKey_SYSTEMNAME = Utils.setDefaultValue((Element) elem,"qrefSessionKey_SYSTEMNAME","SYSTEMNAME");
                        qrefSessionKey_NUM = Utils.setDefaultValue((Element) elem,"qrefSessionKey_NUM","NUM");
                        // The fallback keeps its square brackets, in the same bracketed style as
                        // the SQL identifiers in this package's queries.
                        qrefSessionKey_KEY = Utils.setDefaultValue((Element) elem,"qrefSessionKey_KEY","[KEY]");
                    }
                }
            }
        }
    }

    /**
     * Имя группы "Counters", выводится в toString
     */
    final String Counters = "Counters";

    /**
     * Java runs field initialisers before the constructor body, so these values remain only where
     * the constructor assigns nothing; iKeysSize then stays 0.
     */
    String docTableName = "";
    int iKeysSize = 0;
    String doc_add_row_number = "";
    String qrefSessionKey = "";
    String qrefSessionKey_SYSTEMNAME = "";
    String qrefSessionKey_NUM = "";
    String qrefSessionKey_KEY = "";
    String qrefSessionKeyLASTNUM = "";

    public String toString() {
        // The class name in the text is a fixed literal, not read from getClass(), so it does not
        // follow a rename of this class.
        return "com.priretec.courier.action.docedit.proc.newclient.GeneratePinAndKeyValues.InputKeysSettings" + '{' +
                "Counters=\'" + Counters + "\'" +
                ", docTableName=\'" + docTableName + "\'" +
                ", iKeysSize=" + iKeysSize +
                ", doc_add_row_number=\'" + doc_add_row_number + "\'" +
                ", qrefSessionKey=\'" + qrefSessionKey + "\'" +
                ", qrefSessionKey_SYSTEMNAME=\'" + qrefSessionKey_SYSTEMNAME + "\'" +
                ", qrefSessionKey_NUM=\'" + qrefSessionKey_NUM + "\'" +
                ", qrefSessionKey_KEY=\'" + qrefSessionKey_KEY + "\'" +
                ", qrefSessionKeyLASTNUM=\'" + qrefSessionKeyLASTNUM + "\'" +
                '}';
    }
}
