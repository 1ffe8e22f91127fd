/*
 * Reads PIN settings from each descendant fieldMap element whose typeOperation attribute is
 * "InputPinSettings". These settings are the PIN length, the document field for the PIN, and a PIN
 * reference with its system-name and PIN columns taken from a nested "fields" element. Each value
 * comes from Utils.setDefaultValue, with the literal passed as its third argument. When several
 * elements match, the later ones overwrite earlier values.
 */
package com.priretec.courier.action.docedit.proc.newclient;

import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <br>-----------------------------------------------------------
 * <br>настройки для ПИНов
 * <br>	<fieldMap typeOperation="InputPinSettings">
 * <br>		<iPinSize>6</iPinSize>
 * <br>		<doc_field_pin>CCJE_PIN</doc_field_pin>
 * <br>		<fields>
 * <br>			<qrefPin>Qref_Org_Pin</qrefPin>
 * <br>			<qrefPIN_SYSTEMNAME>SYSTEMNAME</qrefPIN_SYSTEMNAME>
 * <br>			<qrefPIN_PIN>PIN</qrefPIN_PIN>
 * <br>		</fields>
 * <br>	</fieldMap>
 * </br>-----------------------------------------------------------
 */
class InputPinSettings {
    /**
     * @param xnode - нода с данными
     */
    public InputPinSettings(Element xnode) {
        String main_teg_name = "fieldMap";
        String main_teg_attrib_name="typeOperation";
        final String inner_teg_attrib_name="InputPinSettings";
        String inner_teg_name="fields";

        NodeList _nodelist = xnode.getElementsByTagName(main_teg_name);
        for (int i = 0; i < _nodelist.getLength(); i++) {
            Element element = (Element) _nodelist.item(i);
            NodeList _nod = element.getChildNodes();

            if (inner_teg_attrib_name.equals(element.getAttribute(main_teg_attrib_name))) {
                // Integer.parseInt is applied without trimming, so a value with spaces or other
                // non-digits throws NumberFormatException and the constructor fails.
                iPinSize = Integer.parseInt(Utils.setDefaultValue(element,"iPinSize","6"));
                doc_field_pin = Utils.setDefaultValue(element,"doc_field_pin","CCJE_PIN");
                for (int j = 0; j < _nod.getLength(); j++) {
                    Node elem = _nod.item(j);
                    // Only direct children of the matched fieldMap are tested; text nodes are
                    // named "#text" and never match, so the casts to Element below hold.
                    if (inner_teg_name.equals(elem.getNodeName())) {
                        //Установить значения полей
                        qrefPin = Utils.setDefaultValue((Element) elem,"qrefPin","Qref_Org_Pin");
                        qrefPIN_SYSTEMNAME = Utils.setDefaultValue((Element) elem,"qrefPIN_SYSTEMNAME","SYSTEMNAME");
                        qrefPIN_PIN = Utils.setDefaultValue((Element) elem,"qrefPIN_PIN","PIN");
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
     * Java runs field initialisers before the constructor body, so with no matching fieldMap
     * iPinSize stays 0 and the names stay empty.
     */
    int iPinSize = 0;
    String qrefPin = "";
    String qrefPIN_SYSTEMNAME = "";
    String qrefPIN_PIN = "";
    String doc_field_pin = "";

    public String toString() {
        // The class name in the text is a fixed literal, not read from getClass(), so it does not
        // follow a rename of this class.
        return "com.priretec.courier.action.docedit.proc.newclient.GeneratePinAndKeyValues.InputPinSettings" + '{' +
                "Counters=\'" + Counters + "\'" +
                ", qrefPin=\'" + qrefPin + "\'" +
                ", qrefPIN_SYSTEMNAME=\'" + qrefPIN_SYSTEMNAME + "\'" +
                ", qrefPIN_PIN=\'" + qrefPIN_PIN + "\'" +
                ", doc_field_pin=\'" + doc_field_pin + "\'" +
                '}';
    }
}
