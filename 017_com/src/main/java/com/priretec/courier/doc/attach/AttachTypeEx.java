/*
 * Adds attachment types described in an XML file on top of the database types. Each Attach element
 * derives from a registered base named by its Type attribute and adds a display name, MIME type,
 * file filter and an open command. A command of the form "@class <name>" runs an AttachProcess on
 * the Swing event thread. Any other command is treated as a command line whose "@name" is replaced
 * by the quoted file path, and it is then run as an external process.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Тип приложенного к документу файла.
 */
public class AttachTypeEx extends AttachType{

    /**
     * Строковый ключ параметра для <i>Properties</i>. Определяет
     * путь к файлу с описанием типов вложений. Значение по умолчанию
     * берется из <i>DEFAULT_CONFIG_ATTACHES_XML</i>.
     */
    public static final String KEY_ATTACH_TYPE_LIST = "Attach.TypeList";  
    /**
     * Имя файла с описанием вложений.
     */
    public static final String DEFAULT_CONFIG_ATTACHES_XML = "config/Attaches.xml";  

    
    /**
     * Определяет все типы вложений.
     */
    public static void buildAttachTypeList(Properties prop, DBMS dbms) throws Exception{
        // The order is required: XML types look up their base in the registry, so the database
        // types must be loaded first or EUnknownAttachType is thrown.
        AttachType.buildAttachTypeList(dbms);
        // The default path is relative, so it resolves against the working directory.
        loadAttachesFromFile(prop.getProperty(KEY_ATTACH_TYPE_LIST, DEFAULT_CONFIG_ATTACHES_XML));
    }

    
    private String dsc;
    private String command;

    public String getDSC(){
        return dsc;
    }

    public String getCommand(){
        return command;
    }

    public DocAttach createAttach(AttachData data)
        throws EUnknownAttachType{
        // Stores this derived type as the data's "Type" parameter before the module object is
        // built from the data.
        final AttachParam p = AttachParam.getParam("Type");
        data.addParam(p, this);
        return super.createAttach(data);
    }

    public boolean mayBeOpen(){
        return (command != null && command.length() != 0);
    }

    public void open(IDocActionAccess acc, File name, String desc) throws Exception{
        // Call only when mayBeOpen is true; a null command throws NullPointerException here.
        if (command.startsWith("@class")){
            // "@class" has six characters, so "@class com.x.Viewer" leaves "com.x.Viewer". That
            // class must have a public no-argument constructor and be an AttachProcess.
            String job = command.substring(6).trim();
            if (job.length() > 0){
                AttachProcess  process = (AttachProcess)Class.forName(job).newInstance();
                process.setActionAccess(acc);
                process.setParameter(name.getCanonicalPath());
                process.setDescription(desc);
                SwingUtilities.invokeLater(process);
            }
                
        }else{
            String job = createCommand(name.getCanonicalPath());
            if (job != null && job.length() != 0){
                // Splits only at the first space into a program and one argument holding the rest.
                // For example, 'viewer -p "C:\a.txt"' becomes ["viewer", '-p "C:\a.txt"'], and the
                // quotes stay inside the argument.
                final int i = job.indexOf(" ");
                Runtime.getRuntime().exec(i < 0 ? new String[] {job}
                        : new String[] {job.substring(0, i), job.substring(i + 1)});
            }
        }
    }

    private static void loadAttachesFromFile(String fileName) throws Exception{
        File file = new File(fileName);
        Document xdoc = DOMTools.createDocument(false, file);
        Element xroot = xdoc.getDocumentElement();
        // Matches Attach elements at any depth, in document order; a later element with the same
        // system name replaces an earlier one.
        NodeList nlist = xroot.getElementsByTagName("Attach");
        for (int i = 0; i < nlist.getLength(); i++){
            AttachTypeEx at = new AttachTypeEx((Element)nlist.item(i));
            registerAttachType(at);
        }
    }

    protected AttachTypeEx(Element xnode) throws EUnknownAttachType{
        // DOM returns "" for a missing attribute, so an element without Name gets the base's
        // system name and display name, and one without MimeType gets an empty MIME type.
        super(AttachType.getAttachType(xnode.getAttribute("Type")),
              xnode.getAttribute("Name"), xnode.getAttribute("MimeType"));
        setFilter(createFileFilter(xnode));
        command = xnode.getAttribute("Command");
    }

    /**
     * Type described by an Attach element of the attachment types list read by AttachBuilder.
     */
    AttachTypeEx(AttachType base, DefinitionAttachType info){
        super(base, info.getName(), info.getMimeType());
        setFilter(createFileFilter(info.getDesc(), info.getExt()));
        command = info.getCommand();
    }

    protected FileFilter createFileFilter(Element xnode){
        return createFileFilter(xnode.getAttribute("Desc"), xnode.getAttribute("Ext"));
    }

    /**
     * Besides building the filter, this sets the dsc field.
     */
    private FileFilter createFileFilter(String desc, String extensions){
        String[] ext = null;

        // DOM returns "" for an absent attribute; an absent JAXB attribute is null.
        this.dsc = desc != null ? desc : "";

        if (extensions != null && extensions.length() != 0){
            // Commas and spaces both separate extensions, and empty tokens are skipped, so "txt,
            // log" gives ".txt" and ".log".
            final StringTokenizer st = new StringTokenizer(extensions, ", ");
            final List v = new ArrayList();
            while (st.hasMoreTokens())
                v.add(st.nextToken());
            ext = new String[v.size()];
            int i = 0;
            for (Iterator it = v.iterator(); it.hasNext(); ++i){
                ext[i] = "." + it.next();
            }
        }
        // ext stays null when no extensions are given.
        return new ExtensionFileFilter(ext, dsc);
   }

    private String createCommand(String name){
        String result = "";
        if (command != null){
            final String val = '"' + name + '"';
            result = StringTools.replace(command, "@name", val);
        }
        return result;
    }
                    
}
