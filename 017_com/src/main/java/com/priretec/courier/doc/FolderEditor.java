/*
 * A JavaBeans PropertyEditor for a Folder property that formats a folder as a backslash-separated
 * path from its organisation's root and parses such a path back. It creates one FolderCustomEditor
 * on first request; after that getValue reads the folder from that component's text and setValue
 * pushes values into it. An optional folder type restricts values, and setValue turns a folder of
 * another type into null. A single PropertyChangeListener gets "Folder" events from setValue only,
 * while setAsText changes the value silently. State properties and prefix are stored and passed on
 * to the component.
 */
package com.priretec.courier.doc;

import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class FolderEditor implements PropertyEditor, IStateable {

    protected FolderCustomEditor editor;
    protected Folder folder;
    protected FolderType folderType;    
    private PropertyChangeListener listener;
    protected Properties prop;
    protected String part;

    public FolderEditor() {
    }

    /**
     * Fires an event on every call, even when the new value equals the old one.
     */
    public void setValue(Object value) {
        if (value!=null && getFolderType()!=null && !((Folder)value).getType().equals(getFolderType()))
            value = null;
        Folder oldFolder = this.folder;
        this.folder = (Folder)value;
        fire(oldFolder, folder);
        if (editor!=null) editor.setFolder(folder);
    }

    /**
     * Once the custom editor exists its text decides the value; a path that cannot be resolved
     * makes the value null.
     */
    public Object getValue() {
        if (editor!=null) folder = editor.getFolder();
        return folder;        
    }

    public boolean isPaintable() {
        return false;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
    }

    public String getJavaInitializationString() {
        return "";
    }

    public String getAsText() {
        return getPathFromFolder(folder);
    }

    /**
     * Never throws for an unknown path; the value becomes null, without an event and without
     * updating the custom editor.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        folder = getFolderFromPath(text);
    }

    public String[] getTags() {
        return null;
    }

    /**
     * Built once and handed the stored properties and prefix, so the selection dialog's state can
     * be restored from its first use.
     */
    public Component getCustomEditor() {
        if (editor == null) {
            editor = new FolderCustomEditor(this, folder, getFolderType());
            editor.restoreState(prop, part);
        }
        return editor;
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * Only one listener is held; adding another replaces it.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(null);
    }

    private void fire(Folder oldFolder, Folder folder) {
        if (listener != null) {
            listener.propertyChange(
                new PropertyChangeEvent(this, "Folder", oldFolder, folder));
        }
    }

    public void setFolderType(final FolderType folderType) {
        this.folderType = folderType;
    }

    public FolderType getFolderType() {
        return folderType;
    }    

    /**
     * Looks the type up by system name only while none is set; later calls return the cached type
     * and ignore their argument. On SQLException it logs, shows an alert and returns null.
     */
    protected FolderType getFolderType(String folderTypeName) {
        if (folderType==null) {
            try {
        		folderType = FolderType.getFolderTypeBySystemName(folderTypeName);
            } catch (SQLException e) {
        		Msg.logStackTrace(e);
                Msg.message( Msg.ALERT, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0442\u0438\u043f\u0430 \u043f\u0430\u043f\u043a\u0438: "+folderTypeName );
            }
        }
        return folderType;
    }
    
    /**
     * Recurses to the root and joins names with backslashes: a root "Org" with child "Inbox" gives
     * "" for the root's parent, then "Org", then "Org\Inbox". Null gives "". If the editor has no
     * value yet, the folder passed in becomes it, without an event.
     */
    public String getPathFromFolder(Folder fromFolder) {
        if (folder==null) folder = fromFolder; // запоминаем первоначальную папку
    	StringBuffer path = new StringBuffer(10);
        if (fromFolder!=null) {
            String pathFromParentFolder = getPathFromFolder(fromFolder.getParent());
            path.append(pathFromParentFolder);
            if (pathFromParentFolder.length()!=0) path.append("\\");
            path.append(fromFolder.getName()); 
        }
        return path.toString();
    }
    
    /**
     * The first segment must equal the root name of the edited folder's org or of one of the
     * current user's local orgs, and the rest is resolved below that root. A path with no
     * separator names the root itself; any lookup error yields null.
     */
    public Folder getFolderFromPath(String text) {
        if (text == null || text.length() == 0) return null;
        
        try {
            // Where the platform separator is '/', "Org/Inbox" becomes "Org\Inbox"; on platforms
            // using '\' the text is unchanged.
            String path = replaceSeparator(text);

            List orgs = LocalOrg.getLocalOrgsByUser( User.getCurrentUser() );
            // the organisation of the folder shown, which the administrator edits without access to it
            if (folder != null) orgs.add(0, folder.getOrgOwned());
            Iterator it = orgs.iterator();
            while (it.hasNext()) {
                LocalOrg localOrg = (LocalOrg) it.next();
                Folder rootFolder = localOrg.getRootFolder();
                String name = rootFolder.getName();

                // The split is the same for every organisation: "Org\Inbox\Old" gives first name
                // "Org" and remainder "Inbox\Old", which is resolved by getSubFolder.
                int index = path.indexOf("\\");
                String firstName = index < 0 ? path : path.substring(0, index);
                String nextPath = index < 0 ? null : path.substring(index+"\\".length());

                if (name.equals(firstName)) {
                    Folder result = nextPath == null ? rootFolder : rootFolder.getSubFolder(nextPath);
                    // A root name match without the subfolder falls through to the next
                    // organisation, which may share that root name.
                    if (result != null) return result;
                }
            }

        } catch (Exception ignore) {
            ;
        }
        return null;
    }

    private String replaceSeparator(String path) {
        char fileSeparator = File.separatorChar;
        char folderSeparator = "\\".charAt(0);
        if (fileSeparator!=folderSeparator) path = path.replace(fileSeparator, folderSeparator);
        return path;
    }
    
    /**
     * Only stores and forwards; nothing is written here.
     */
    public void saveState( Properties prop, String part )
    {
        this.prop = prop;
        this.part = part;
        if (editor != null) editor.saveState(prop, part);
    }

    public void restoreState( Properties prop, String part )
    {
        this.prop = prop;
        this.part = part;
        if (editor != null) editor.restoreState(prop, part);
    }

}
