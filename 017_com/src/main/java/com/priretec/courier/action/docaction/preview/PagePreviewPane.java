/*
 * Provides a white panel that previews one page at its size in points. It holds either a child
 * component or a Printable; the Printable's page 0 is painted over the panel. A border sized from
 * the margins places a 2-pixel light-gray frame on the edge of the imageable area, so a child
 * component is laid out inside the margins. setPageFormat updates the preferred size and the
 * border together.
 */
package com.priretec.courier.action.docaction.preview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PagePreviewPane extends JPanel {
  /**
   * The default format lets the no-argument constructor build a border before any format is set.
   */
  PageFormat pf = new PageFormat();
  Printable printable = null;

  public PagePreviewPane() {
    super(new FlowLayout(FlowLayout.LEFT));

    setBackground(Color.white);

    setBorder(createBorder(pf));
  }

  public PagePreviewPane(JComponent view, PageFormat pf) {
    super(new BorderLayout());

    setBackground(Color.white);

    setView(view, pf);
  }
  
  public PagePreviewPane(Printable view, PageFormat pageFormat) {
	    super(new BorderLayout());

	    setBackground(Color.white);
	    
	    this.removeAll();
	    printable = view;
	    this.pf = pageFormat;
	    
	    setPageFormat(pf);
	  }

  /**
   * After the children are painted, the clip is narrowed to the panel's size while the Printable
   * draws, then restored. Exceptions from the Printable are swallowed.
   */
  public void paint(Graphics gr) {
    super.paint(gr);
    Rectangle clip = gr.getClipBounds();

    if (printable != null) {
      Dimension size = getSize();

      gr.setClip(
        clip.x, clip.y,
        clip.width < size.width ? clip.width : size.width,
        clip.height < size.height ? clip.height : size.height
      );
      
      try {
        printable.print(gr, pf, 0);
      } catch (Exception ep) {
        // ошибки отрисовки предпросмотра игнорируются
      }
      
      gr.setClip(clip);
    }
  }

  /**
   * A null view clears the panel but keeps the previous format and border.
   */
  public void setView(JComponent view, PageFormat pf) {
    removeAll();

    if (view != null) {
      add(view);
      setPageFormat(pf);
    }
  }

  public void setPageFormat(PageFormat pf) {
    this.pf = pf;
    // Points become pixels one to one and are truncated, so about 595.28 x 841.89 becomes 595 x
    // 841.
    setPreferredSize(new Dimension((int) pf.getWidth(), (int) pf.getHeight()));
    setBorder(createBorder(pf));
    revalidate();
  }

  /**
   * Each empty inset is one pixel short of its margin, so the 2-pixel line covers the pixels on
   * either side of the imageable edge. For example, a top margin of 72 gives an inset of 71, the
   * line covers 71 and 72, and content starts at 73.
   */
  private Border createBorder(PageFormat pf) {
    int top = (int)(pf.getImageableY());
    int left = (int)(pf.getImageableX());
    int bottom = (int)(pf.getHeight() - pf.getImageableHeight() - pf.getImageableY());
    int right = (int)(pf.getWidth() - pf.getImageableWidth() - pf.getImageableX());

    return new CompoundBorder(
      new EmptyBorder(top - 1, left - 1, bottom - 1, right - 1),
      new LineBorder(Color.lightGray, 2)
    );
  }
}
