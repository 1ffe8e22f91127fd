/*
 * Shows the key name in a read-only text field next to a button that opens SignKeyChooseDlg. A
 * confirmed choice goes back through the owning SignKeyEditor.setValue, which notifies its
 * listener and then calls setSignKey here to refresh the text. The dialog's saved state lives in
 * the Properties given to restoreState, under the given prefix plus ".SignKeyChooseDlg".
 */
package com.priretec.courier.doc.sign;

import com.priretec.ui.IStateable;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CustomSignKeyEditor extends JComponent implements IStateable{

  private static final long serialVersionUID = 4935662788738327944L;
  private ImageIcon dotDotDotImage = UITools.loadImageIcon("com/priretec/courier/image/dotdotdot.gif");
  JTextField text = new JTextField();
  JButton button  = new JButton(dotDotDotImage);
  private SignKey signKey;
  private SignKeyEditor editor;
  private Properties prop;
  private String part;

  public CustomSignKeyEditor(SignKeyEditor _editor) {
    super();
    editor = _editor;
    init();
    text.setEditable(false);
    if (editor.getSignKey() != null){
      text.setText(editor.getSignKey().getName());
    }
  }
  private void init(){
    button.setMargin(new Insets(0,0,0,0));
    button.setToolTipText("Выбор ключа");
    // EventHandler calls the public no-argument chooseKey by reflection, so renaming it or making
    // it non-public breaks the button without any compile error.
    button.addActionListener(EventHandler.create(ActionListener.class, this, "chooseKey"));
    setLayout(new GridBagLayout());
    // The text field takes all the extra width (weightx 1.0), while the button gets no extra width
    // but fills the row height.
    add(text, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
    add(button, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
  }
  public SignKey getSignKey(){
    // Returns the owner's key rather than the local field.
    return editor.getSignKey();
  }
  public void setSignKey(SignKey _signKey) {
    // The reference comparison skips redundant text updates when the same key is set again.
    if (signKey == _signKey) {
      return;
    }
    signKey = _signKey;
    text.setText(signKey.getName());
  }
  public void chooseKey() {
    Window w = UITools.getComponentOwner(this);
    SignKeyChooseDlg dlg = new SignKeyChooseDlg(w,"com.priretec.courier.doc.sign.SignKeyChooseDlg.1",HelpManager.getHelpBroker("AdminHelpSet"));
    // State is restored and saved only when restoreState supplied Properties; for example, part
    // "form" uses the key "form.SignKeyChooseDlg".
    if(prop != null)
      dlg.restoreState(prop, part+".SignKeyChooseDlg");
    dlg.setVisible(true);
    if(prop != null)
      dlg.saveState(prop, part+".SignKeyChooseDlg");
    // The value changes only on RET_OK with a non-null selection. Anything else leaves
    // the current key in place.
    if(dlg.getReturnStatus() == OKCancelDlg.RET_OK){
      Object key = dlg.getSelectedKey();
      if (key != null){
        editor.setValue(key);
      }
    }
  }
  public void saveState(Properties props, String partKey) {

  }
  public void restoreState(Properties _prop, String _part) {
    prop = _prop;
    part = _part;
  }

  public void setToolTipText(String toolTipText) {
    text.setToolTipText(toolTipText);
  }
}
