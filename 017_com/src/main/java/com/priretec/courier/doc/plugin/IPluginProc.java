/*
 * Plugin contract: set up from an XML element or a parameter list, it reports its parameters and a
 * description.
 */
package com.priretec.courier.doc.plugin;

import java.util.ArrayList;

import org.w3c.dom.Element;

public interface IPluginProc
{
   public void init(Element xnode);

   public void init(ArrayList params);

   public ArrayList getParameters();

   public String getDesc();
}
