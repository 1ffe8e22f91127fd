/*
 * Presents child views as tabs of a JTabbedPane, adding each view as the last tab and then setting
 * its icon, tooltip, title and mnemonic from an optional map of tab settings.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.UITools;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JTabbedPane;

public class DocTabbedView extends DocContentView{

	public DocTabbedView(){
		super( new JTabbedPane());
	}

    public void addComponentView( IComponentView view, Object pos){
        JTabbedPane pane = (JTabbedPane)getComponent();
        // Taken before the super call, so it is the index the new tab receives.
        int index = pane.getTabCount();
        super.addComponentView(view, null);
        // Starts with the child component's own tooltip; a ToolTip entry below overrides it.
        pane.setToolTipTextAt( index, view.getComponent().getToolTipText());
        if ( pos == null) return;
        String value;
        // pos must be a Map with String values under the keys read below; any other type fails the
        // cast.
        Map tabParams = (Map)pos;
        // setting icon
        value = (String)tabParams.get("Icon"); //$NON-NLS-1$
        if ( value != null) pane.setIconAt( index, UITools.loadImageIcon(value));
        // setting tooltip
        value = (String)tabParams.get("ToolTip"); //$NON-NLS-1$
        if (value != null) pane.setToolTipTextAt( index, value);
        // setting title
        value = (String)tabParams.get("Title"); //$NON-NLS-1$
        if (value != null){
            // The first '&' marks the mnemonic: "&File" becomes "File" with index 0 underlined,
            // and with no '&' the index -1 underlines nothing.
            int mnemonicIndex = value.indexOf('&');
            if ( mnemonicIndex >= 0){
                StringBuffer buf = new StringBuffer(value);
                buf.deleteCharAt(mnemonicIndex);
                value = buf.toString();
            }
            pane.setTitleAt( index, value);
            pane.setDisplayedMnemonicIndexAt( index, mnemonicIndex);
        }
        // setting mnemonic key
        value = (String)tabParams.get("AltKey"); //$NON-NLS-1$
        if (value != null){
            // The name is mapped through reflection onto a KeyEvent VK_ constant, for example "f"
            // to VK_F; unknown names give 0 and are skipped.
            int keyCode = getVKValue(value);
            if ( keyCode != 0) pane.setMnemonicAt( index, keyCode);
        }
    }
    
    private static int getVKValue(String key){
        Field field;
        try {
            // A name with no matching VK_ field throws NoSuchFieldException, which falls through
            // to the return of 0.
            field = KeyEvent.class.getField("VK_" + key.toUpperCase()); //$NON-NLS-1$
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return 0;
    }
}
