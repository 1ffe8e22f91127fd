/*
 * Shows a modal, full-screen dialog with an image built from a document's first attachment and
 * buttons to open that attachment in an external program or close the dialog. The constructor
 * exports the attachment to a file. When the document is signed and read-only, it copies that file
 * into a TMP folder under the working directory and flags the copy. show() must be called after
 * construction to build and display the dialog. Every button and the window-closing event reach
 * close(), which deletes the copy, if any, before disposing the dialog.
 */
package com.priretec.courier.view.attach.menu;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.awt.ImagePanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectBMPView {
  
  private IActionAccess acc;
  private String bmp_file;
  private File file;
  private boolean isCopyFile;
  
  /**
   * MessageFormat pattern for the external command: a quoted path to a batch script in the working
   * directory, followed by the quoted {0} argument, so paths with spaces stay one argument each.
   */
  public static final String ATTR_RUN = "\""+System.getProperty("user.dir")+"\\"+"cstart1.bat \" \"{0}\"";

  public JDialog dlg;
  
  public SelectBMPView(IActionAccess acc,
      Doc doc) throws Exception {
    this.acc = acc;
    // Only the first attachment is used; its exported file becomes the one passed to the external
    // program unless it is copied below.
    File attach_file=(doc.getContent().getAttachList().get(0)).getData().exportToFile() ;
    String nameAttach = (doc.getContent().getAttachList().get(0)).getData().getTextParam(AttachParams.FileName);
    // Relative path resolved against the working directory; for example, a FileName parameter of
    // "act.pdf" gives "Print\act.pdf.jpg".
    bmp_file = "Print\\"+nameAttach+".jpg" ;
    this.isCopyFile = false;
    // A signed, read-only document gets a copy in TMP, replaced if it already exists, and
    // isCopyFile tells close() to delete it.
    if (doc.isSigned() && doc.isReadOnly()){
      this.transferFile(attach_file,new File(System.getProperty("user.dir")+"\\TMP", attach_file.getName()));
      this.file = new File(System.getProperty("user.dir")+"\\TMP", attach_file.getName());
      this.isCopyFile = true;
    }else
      this.file = attach_file;
  }
  
  
  /**
   * Builds a new modal dialog on each call; setVisible(true) blocks until the dialog is hidden by
   * close().
   */
  public void show()  {
    
    Window parent = UITools.getComponentOwner(acc.getParentComponent());
    // Any owner that is not a Frame is cast to Dialog.
    if(parent instanceof Frame) {
      dlg = new JDialog((Frame) parent, "Выбор формы просмотра", true);
    } else {
      dlg = new JDialog((Dialog) parent, "Выбор формы просмотра", true);
    }
    dlg.addWindowListener(new WindowsListener());
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER; 
    
    JPanel button_panel = new JPanel();
        
    JButton buttonShowFile = new JButton("Просмотреть файл");
    JButton buttonShow = new JButton("Распечатать документ");
    JButton buttonNo = new JButton("Выход");
    
    // One listener class handles all three buttons and dispatches on the action command, which
    // defaults to the button text.
    buttonShowFile.addActionListener(new ExitAction());
    buttonShow.addActionListener(new ExitAction());
    buttonNo.addActionListener(new ExitAction());
    
    button_panel.add("West", buttonShowFile);
    button_panel.add("West", buttonShow);
    button_panel.add("West", buttonNo);
    
    int vsbPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
    int hsbPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    
    ImagePanel ir = new ImagePanel(bmp_file);
    JScrollPane jsp = new JScrollPane(ir, vsbPolicy, hsbPolicy);
    
    dlg.getContentPane().add("North", button_panel);
    dlg.getContentPane().add("Center", jsp );
    
    // pack() lays out the components first, then setSize replaces the packed size with the full
    // screen size.
    dlg.pack();
    dlg.setSize(screenSize); 
    dlg.setVisible(true);

  }
  
  /**
   * Replaces endfile with a byte copy of currentFile; the loop repeats transferTo because one call
   * may move fewer bytes than requested.
   */
  private void transferFile(File currentFile, File endfile) throws Exception{
    FileChannel in = null, out = null; 
    if (endfile.exists())
      endfile.delete();
    endfile.createNewFile();
      
      try {
        try {
          in = new FileInputStream(currentFile).getChannel();
          out = new FileOutputStream(endfile).getChannel();
          long size = in.size();
          long pos = 0;
          while (pos < size)
            pos += in.transferTo(pos, size - pos, out);
        } finally{
          in.close();
          out.close();
        }
      } catch(java.io.IOException exIO) {
          exIO.printStackTrace(System.out);
          throw exIO;
      }
  }
  
  private class ExitAction implements ActionListener {     
    public void actionPerformed(ActionEvent e)  {              
      
      if (e.getActionCommand().equals("Просмотреть файл")) {  
        try {
          Runtime.getRuntime().exec(MessageFormat.format(ATTR_RUN, file.getAbsolutePath()));
        } catch (IOException e1) {
          CommonUtils.logMessage("Ошибка запуска программы просмотра файла", e1,true);
        }
      }else if (e.getActionCommand().equals("Распечатать документ")) {
        
      } else if (e.getActionCommand().equals("Выход")) { 
        // Exit and any unrecognised command both go through close() so the temporary copy is
        // removed.
        close();        
      }else {
        close();
      }        
    }             
  } 
  
  /**
   * Deletes only a copy made by the constructor; an attachment exported without copying is left in
   * place.
   */
  private void close()  {
    if (isCopyFile)
      file.delete();
    dlg.setVisible(false);
    dlg.dispose();
  }
  
  private class WindowsListener implements WindowListener {

    public void windowIconified(WindowEvent e) {}
  
    public void windowDeiconified(WindowEvent e) {}
  
    public void windowActivated(WindowEvent e) {}
  
    public void windowDeactivated(WindowEvent e) {}
  
    public void windowOpened(WindowEvent e) {}
  
    public void windowClosed(WindowEvent e) {}
  
    /**
     * Closing from the window frame runs the same cleanup as the exit button.
     */
    public void windowClosing(WindowEvent e) {
      close();
    }
  }
}
