/*
 * Builds a modal dialog, owned by the given frame, holding one fixed text label and sized to fit
 * it.
 */
package com.priretec.ui.help;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class HelpViewPane extends JDialog
{
    public HelpViewPane(Frame frame)
    {
      super(frame, true);
      this.getContentPane().setLayout(new BorderLayout());
      this.getContentPane().add(new JLabel("Test"));
      // Pack runs after the label is added, so the dialog's size fits that label.
      this.pack();
    }
}
