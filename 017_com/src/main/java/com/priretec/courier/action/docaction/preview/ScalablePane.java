package com.priretec.courier.action.docaction.preview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Панель, на которой отображается документ и которая масштабирует
 * документ.
 */
public class ScalablePane extends JPanel {

  /**
   * Package-private so ScalableLayout can read them. The layout needs view to be set before it
   * runs.
   */
  JComponent view;
  double scale = 1.0;

  private int imgw;
  private int imgh;
  private Image img;
  private Graphics ig;

  /**
   * Constructor for the pane with no view.
   */
  public ScalablePane() {
    super(new ScalableLayout());
    setBackground(Color.gray);
    // This border becomes the insets, which the layout adds unscaled around the view.
    setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
  }

  /**
   * Constructs the pane displaying the given component.
   *
   * @param view view component to display
   */
  public ScalablePane(JComponent view) {
    this();
    setView(view);
  }

  /**
   * Establish a new view component for the pane to display.
   *
   * @param newView view to display
   */
  public void setView(JComponent newView) {
    // The pane holds only one child, the current view.
    removeAll();
    view = newView;
    add(view);
  }

  /**
   * Set the current scale factor.
   *
   * @param newScale the new scale factor
   */
  public void setScale(double newScale) {
    scale = newScale;
    // Marks the layout stale so the next layout pass recomputes the scaled size.
    invalidate();
    repaint();
  }

  /**
   * Scale the view to fit within a Dimension.
   *
   * @param d Dimension into which the view should fit.
   */
  public void scaleToFit(Dimension d) {
    // subtract insets from Dimension
    Insets ins = this.getInsets();
    int targetWidth = d.width - (ins.left + ins.right);
    int targetHeight = d.height - (ins.top + ins.bottom);

    // get natural size of view
    Dimension sz = view.getPreferredSize();

    // get ratios
    double wscale = targetWidth / (double) sz.width;
    // Taking the smaller ratio fits both axes. For example, target 400×300 and view 800×400 give
    // 0.5 and 0.75, so 0.5 is used. A zero view size gives an infinite ratio.
    double hscale = targetHeight / (double) sz.height;

    // choose the smallest ratio as our scale
    setScale(Math.min(wscale, hscale));
  }

  /**
   * Overrides of JComponent.paintChildren.  Uses a Graphics2D
   * scale transformation to change the scale of the view component.
   * If Graphics2D is not available, the children are painted into an
   * offscreen image which is then drawn scaled.
   *
   * @param g Graphics context
   */
  protected void paintChildren(Graphics g) {
    try {
      Graphics2D g2 = (Graphics2D)g;
      // Scaling the graphics means children keep their unscaled bounds and are drawn scaled.
      g2.scale(scale, scale);
      super.paintChildren(g2);
    }
    catch (NoClassDefFoundError e) {
      // if Graphics2D is not available, use simple scaling
      Dimension d = getSize();
      // Fallback path: children are painted at unscaled size into an offscreen image. The image is
      // reused until that size changes.
      d.width = (int) (d.width / scale);
      d.height = (int) (d.height / scale);

      if (img == null || d.width != imgw ||
          d.height != imgh) {
        imgw = d.width;
        imgh = d.height;
        img = createImage(imgw, imgh);
        ig = img.getGraphics();
        ig.setClip(0, 0, imgw, imgh);
      }
      super.paintChildren(ig);
      // The image is stretched by scale when drawn.
      g.drawImage(img, 0, 0,   (int)(imgw * scale),  (int)(imgh * scale), this);
    }
  }
}
