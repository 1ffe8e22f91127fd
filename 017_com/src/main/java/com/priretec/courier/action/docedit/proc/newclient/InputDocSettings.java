/*
 * Reads confirmation and error texts, a show-messages flag and two field names from each
 * descendant fieldMap element whose typeOperation attribute is "InputDocSettings". Each value
 * comes from Utils.setDefaultValue, with the literal passed as its third argument. When several
 * elements match, the later ones overwrite earlier values. When none match, the fields keep their
 * declared empty or false values.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <br>---------------------------------------------------------------------
 * <br>настройки документа
 * <br> <fieldMap typeOperation="InputDocSettings">
 * <br> 		<MSG_STRING></MSG_STRING>
 * <br> 		<MSG_STRING_CLEAR></MSG_STRING_CLEAR>
 * <br> 		<MSG_TITLE></MSG_TITLE>
 * <br> 		<MSG_TITLE_ERROR></MSG_TITLE_ERROR>
 * <br> 		<showMSG></showMSG> - показывать ли сообщения
 * <br> 		<fields>
 * <br> 			<doc_field_systemname></doc_field_systemname>
 * <br> 			<doc_feature></doc_feature>
 * <br> 		</fields>
 * <br> 	</fieldMap>
 * <br>---------------------------------------------------------------------
 */
class InputDocSettings {
    /**
     * @param xnode - ноля с настройками
     */
    public InputDocSettings(Element xnode) {
        String main_teg_name = "fieldMap";
        String main_teg_attrib_name="typeOperation";
        final String inner_teg_attrib_name="InputDocSettings";
        String inner_teg_name="fields";

        // getElementsByTagName searches all descendants in document order, not only the direct
        // children of xnode.
        NodeList _nodelist = xnode.getElementsByTagName(main_teg_name);
        for (int i = 0; i < _nodelist.getLength(); i++) {
            Element element = (Element) _nodelist.item(i);
            // Child nodes include text and whitespace nodes; a text node's name is "#text", so
            // only an element can match "fields" below, and the cast to Element there holds.
            NodeList _nod = element.getChildNodes();

            if (inner_teg_attrib_name.equals(element.getAttribute(main_teg_attrib_name))) {
                //Установить значение сообщения
                strMSG_STRING = Utils.setDefaultValue(element,"MSG_STRING","Действительно хотите автоматически заполнить секцию 'Телефония'?");
                strMSG_STRING_CLEAR = Utils.setDefaultValue(element,"MSG_STRING_CLEAR","Действительно хотите автоматически обнулить секцию 'Телефония'?");
                strMSG_TITLE = Utils.setDefaultValue(element,"MSG_TITLE","Запрос на подтверждение.");
                MSG_TITLE_ERROR = Utils.setDefaultValue(element,"MSG_TITLE_ERROR","Ошибка");
                // Only the text TRUE, in any letter case and with surrounding spaces ignored,
                // turns messages on; the fallback "CCJE_PIN" never equals TRUE, so whenever that
                // fallback is used the flag is false.
                isNeed2ShowMSG = "TRUE".equals(Utils.setDefaultValue(element,"showMSG","CCJE_PIN").trim().toUpperCase());
                for (int j = 0; j < _nod.getLength(); j++) {
                    Node elem = _nod.item(j);
                    // Unlike the outer search, "fields" is matched only among the direct children
                    // of the matched fieldMap.
                    if (inner_teg_name.equals(elem.getNodeName())) {
                        //Установить значения полей
                        doc_field_systemname = Utils.setDefaultValue((Element) elem,"doc_field_systemname","Qref_Org_Pin");
                        doc_feature = Utils.setDefaultValue((Element) elem,"doc_feature","SYSTEMNAME");
                    }
                }
            }
        }
    }
    /**
     * Java runs field initialisers before the constructor body, so these values remain only where
     * the constructor assigns nothing.
     */
    boolean isNeed2ShowMSG = false;
    String MSG_TITLE_ERROR = "";
    String strMSG_STRING = "";
    String strMSG_STRING_CLEAR = "";
    String strMSG_TITLE = "";
    String doc_field_systemname = "";
    String doc_feature = "";

    public String toString() {
        // The class name in the text is a fixed literal, not read from getClass(), so it does not
        // follow a rename of this class.
        return "com.priretec.courier.action.docedit.proc.newclient.GeneratePinAndKeyValues.InputDocSettings" + '{' +
                "isNeed2ShowMSG=" + isNeed2ShowMSG +
                ", MSG_TITLE_ERROR=\'" + MSG_TITLE_ERROR + "\'" +
                ", strMSG_STRING=\'" + strMSG_STRING + "\'" +
                ", strMSG_STRING_CLEAR=\'" + strMSG_STRING_CLEAR + "\'" +
                ", strMSG_TITLE=\'" + strMSG_TITLE + "\'" +
                ", doc_field_systemname=\'" + doc_field_systemname + "\'" +
                ", doc_feature=\'" + doc_feature + "\'" +
                '}';
    }
}
