/*
 * Holds a plugin's description and its parameter list for IPluginProc implementations. The
 * constructor sets a default description. Either init overload replaces it with a non-blank "desc"
 * value, read from an XML element attribute or from the first top-level Parameter named "desc" in
 * a list.
 */
package com.priretec.courier.doc.plugin;

import java.util.ArrayList;

import org.w3c.dom.Element;

public abstract class AbstractPluginProc implements IPluginProc{

    protected String desc;
    protected ArrayList parameters = new ArrayList();

    protected AbstractPluginProc(String description){
        this.desc = description;
    }

    public void init(Element element){
        // DOM getAttribute returns an empty string for a missing attribute, so an absent desc
        // keeps the default without a null check.
        String newDesc = element.getAttribute("desc").trim();
        if (newDesc.length()!=0){
            desc = newDesc;
        }
    }

    public void init(ArrayList ouputPrinterParameters){
        // The list is stored even when null, so getParameters may then return null.
        parameters = ouputPrinterParameters;
        if (ouputPrinterParameters!=null){
            Object newDescObj =
                    Parameter.getParameterFor(ouputPrinterParameters,
                             "desc");
            if (newDescObj!=null){
                String newDesc = newDescObj.toString().trim();

                if (newDesc.length()!=0){
                    desc = newDesc;
                }
            }
        }
    }

    public ArrayList getParameters(){
        return parameters;
    }

    public String getDesc() {
        return desc;
    }
}
