/*
 * Panel that lays out a MultiActionButton in the center with its arrow button on the east edge,
 * and can swap in another button later.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.ui.action.MultiActionButton;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MultiActionButtonPanel extends JPanel
{
  protected MultiActionButton multiActionButton;

  public MultiActionButtonPanel()
  {
    this(null);
  }

  public MultiActionButtonPanel(MultiActionButton multiActionButton)
  {
    super(new BorderLayout());
    setMultiActionButton(multiActionButton);
  }

  public MultiActionButton getMultiActionButton()
  {
    return multiActionButton;
  }

  public void setMultiActionButton(MultiActionButton multiActionButton)
  {
    // The old button and its arrow are removed first so a replacement does not leave them in the
    // panel; passing null leaves the panel empty.
    if (this.multiActionButton!=null)
    {
      remove(this.multiActionButton.getArrowButton());
      remove(this.multiActionButton);
    }

    this.multiActionButton = multiActionButton;
    if (this.multiActionButton!=null)
    {
      add(this.multiActionButton, BorderLayout.CENTER);
      add(this.multiActionButton.getArrowButton(), BorderLayout.EAST);
    }
  }
}
