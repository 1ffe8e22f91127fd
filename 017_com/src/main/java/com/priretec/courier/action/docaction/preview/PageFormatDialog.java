/*
 * Provides a dialog for setting the page size, orientation and margins in millimetres, next to a
 * scaled preview of the page. Text fields hold the visible, oriented values. buildPageFormat
 * parses them into a PageFormat in points, and applyPageFormat writes a PageFormat back into the
 * fields and stores it in pageFormat, which getPageFormat returns. The combo box, the radio
 * buttons and focus loss on any field all lead to applyChanges, which rebuilds the format and
 * refreshes the preview. While applyPageFormat is writing, applyState is set so that the events it
 * raises are ignored. init must run before any format is applied, because it creates the preview
 * panes.
 */
package com.priretec.courier.action.docaction.preview;

import com.priretec.ui.IMetricConst;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PageFormatDialog extends OKCancelDlg implements IMetricConst {

  /**
   * Paper sizes are whole millimetres in portrait order, width before height. The combo box shows
   * each entry through PaperSize.toString, so it displays the name.
   */
  private static Vector stdPapers = new Vector();

  static {
    stdPapers.addElement(new PaperSize("A4 (210 x 297 мм)", 210, 297));
    stdPapers.addElement(new PaperSize("A5 (148 x 210 мм)", 148, 210));
    stdPapers.addElement(new PaperSize("A3 (297 x 420 мм)", 297, 420));
    // Inch sizes are truncated to whole millimetres; 8.5 x 11 in is 215.9 x 279.4 mm, stored as
    // 215 x 279.
    stdPapers.addElement(new PaperSize("Letter (8,5 x 11 дюймов)", 215, 279));
    stdPapers.addElement(new PaperSize("Legal (8,5 x 14 дюймов)", 215, 355));
    stdPapers.addElement(new PaperSize("Executiv (7,25 x 10,5 дюймов)", 184, 266));
  }

  /**
   * Holds the last format that was applied successfully. buildPageFormat returns it when a field
   * does not parse.
   */
  private PageFormat pageFormat;
  private JComboBox paperSizes = new JComboBox(stdPapers);
  /**
   * Holds the last combo entry that was handled, compared by identity. It stays null until the
   * first selection change, so the initially shown A4 entry is never applied on its own.
   */
  private PaperSize currentItem;
  private JRadioButton portrait = new JRadioButton("книжная");
  private JRadioButton landscape = new JRadioButton("альбомная");
  private JTextField width = new JTextField(5);
  private JTextField height = new JTextField(5);
  private JTextField leftInset = new JTextField(5);
  private JTextField rightInset = new JTextField(5);
  private JTextField topInset = new JTextField(5);
  private JTextField bottomInset = new JTextField(5);
  private PagePreviewPane previewPane;
  private ScalablePane scalablePane;
  /**
   * Set only while applyPageFormat writes the fields. It stops the radio-button events raised by
   * that writing from rebuilding the format halfway through.
   */
  private boolean applyState = false;

  /**
   * pf must not be null, because applyPageFormat reads its orientation. If view is null, the
   * preview stays empty and keeps its default format.
   */
  public PageFormatDialog(Dialog parDialog, JComponent view, PageFormat pf) {
    super(parDialog, "Макет страницы");

    init();

    previewPane.setView(view, pf);
    applyPageFormat(pf);

    pack();
    setLocationRelativeTo(parDialog);
  }
  
  /**
   * Works the same as the Dialog-owned constructor, but is centred on a frame.
   */
  public PageFormatDialog(Frame parFrame, JComponent view, PageFormat pf) {
    super(parFrame, "Макет страницы");

    init();

    previewPane.setView(view, pf);
    applyPageFormat(pf);

    pack();
    setLocationRelativeTo(parFrame);
  }

  /**
   * A combo change reports both a deselection and a selection; pageFormatChanged handles only the
   * first one.
   */
  private class PageFormatListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      pageFormatChanged();
    }
  }

  private class PageOrientationListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      orientationChanged();
    }
  }

  /**
   * Typed sizes take effect only when the field loses focus.
   */
  private class PageSizeListener extends FocusAdapter {
    public void focusLost(FocusEvent e) {
      applyChanges();
    }
  }

  private class PageInsetsListener extends FocusAdapter {
    public void focusLost(FocusEvent e) {
      applyChanges();
    }
  }

  /**
   * Copies the chosen paper's size into the fields, swapping it for landscape, and leaves the
   * margins as they are. For example, A4 in landscape gives width 297 and height 210.
   */
  private void pageFormatChanged() {
    PaperSize item = (PaperSize) paperSizes.getSelectedItem();

    if (item == currentItem) return;

    if (portrait.isSelected()) {
      width.setText("" + item.width);
      height.setText("" + item.height);
    }
    else {
      width.setText("" + item.height);
      height.setText("" + item.width);
    }

    currentItem = item;
    applyChanges();
  }

  /**
   * Skips events raised while applyPageFormat is writing. It also returns when the stored format
   * already has the chosen orientation, so a repeated event does not swap the fields back.
   */
  private void orientationChanged() {
    if (applyState) return;

    int o = getOrientation();

    if (pageFormat.getOrientation() == o) return;

    String w = width.getText();
    String h = height.getText();

    String l = leftInset.getText();
    String t = topInset.getText();
    String r = rightInset.getText();
    String b = bottomInset.getText();

    // Width and height swap, and each margin moves a quarter turn: to landscape bottom to left,
    // right to bottom, top to right, left to top; back to portrait the reverse.
    width.setText(h);
    height.setText(w);

    // With portrait margins left 10, top 20, right 15 and bottom 25, landscape shows left 25,
    // bottom 15, right 20 and top 10.
    if (o == PageFormat.LANDSCAPE) {
      leftInset.setText(b);
      bottomInset.setText(r);
      rightInset.setText(t);
      topInset.setText(l);
    }
    else {
      leftInset.setText(t);
      bottomInset.setText(l);
      rightInset.setText(b);
      topInset.setText(r);
    }

    applyChanges();
  }

  /**
   * Applies the format built from the fields back to them, which rounds every value to whole
   * millimetres. It then gives the format to the preview and rescales the preview to fit its
   * current size.
   */
  private void applyChanges() {
    if (applyState) return;

    applyPageFormat(buildPageFormat());
    previewPane.setPageFormat(pageFormat);
    scalablePane.scaleToFit(scalablePane.getSize());
    scalablePane.repaint();
  }

  private int getOrientation() {
    if (landscape.isSelected()) {
      return PageFormat.LANDSCAPE;
    }
    else {
      return PageFormat.PORTRAIT;
    }
  }

  /**
   * Paper always describes the sheet in portrait order, so landscape values are rotated back
   * before they are stored. For example, a visible 297 x 210 with margins left 10, top 20, right
   * 15 and bottom 25 becomes paper 210 x 297 with left 20, top 15, right 25 and bottom 10.
   */
  private PageFormat buildPageFormat() {
    double w = 0;
    double h = 0;

    double l = 0;
    double r = 0;
    double b = 0;
    double t = 0;

    // Any field that fails to parse, an empty one included, keeps the last applied format.
    try {
      w = Double.parseDouble(width.getText());
      h = Double.parseDouble(height.getText());

      l = Double.parseDouble(leftInset.getText());
      r = Double.parseDouble(rightInset.getText());
      t = Double.parseDouble(topInset.getText());
      b = Double.parseDouble(bottomInset.getText());
    } catch (NumberFormatException exc) {
      return pageFormat;
    }

    PageFormat pf = new PageFormat();

    int o = getOrientation();

    pf.setOrientation(o);

    if (o == PageFormat.LANDSCAPE) {
      double tmp = w; w = h; h = tmp;
      tmp = l; l = t; t = r; r = b; b = tmp;
    }

    Paper pap = new Paper();

    // перевод миллиметров в пункты (1/72 дюйма)
    pap.setSize(w * 2.834645669291339, h * 2.834645669291339);
    // Each millimetre is 72/25.4 points, so 210 mm becomes about 595.28 points. The imageable size
    // is the paper size less both of its margins.
    pap.setImageableArea(l * 2.834645669291339, t * 2.834645669291339,
        (w - l - r) * 2.834645669291339, (h - t - b) * 2.834645669291339);

    pf.setPaper(pap);

    return pf;
  }

  /**
   * PageFormat getters already report the oriented page, so the fields show what the user sees. If
   * an exception interrupts the writing, finally still clears applyState, and pageFormat is not
   * replaced.
   */
  private void applyPageFormat(PageFormat pf) {
    try {
      applyState = true;

      if (pf.getOrientation() == PageFormat.PORTRAIT) {
        portrait.setSelected(true);
      }
      else {
        landscape.setSelected(true);
      }

      width.setText("" + getMM(pf.getWidth()));
      height.setText("" + getMM(pf.getHeight()));

      leftInset.setText("" + getMM(pf.getImageableX()));
      topInset.setText("" + getMM(pf.getImageableY()));

      // Neither margin is stored directly; each is the page extent less the imageable origin and
      // the imageable extent.
      rightInset.setText("" + getMM(pf.getWidth() - pf.getImageableX() - pf.getImageableWidth()));
      bottomInset.setText("" + getMM(pf.getHeight() - pf.getImageableY() - pf.getImageableHeight()));
    } finally {
      applyState = false;
    }

    pageFormat = pf;
  }

  // перевод пунктов (1/72 дюйма) в миллиметры
  private long getMM(double unit) {
      // Each point is 25.4/72 mm, and the result is rounded to whole millimetres, so fractions are
      // lost. For example, 612 points is about 215.9 mm and shows as 216.
      return Math.round(unit * 0.35277777777777775);
  }

  /**
   * The left column stacks the paper combo in row 0, the size and orientation panels side by side
   * from row 1, and the margins from row 3. The right column holds the preview. Listeners are
   * attached last, so selecting portrait here fires nothing while pageFormat is still null.
   */
  private void init() {
    Container cnt = getContentPane();

    JPanel mainPanel = new JPanel(new GridLayout(1, 2));

    JPanel sizesPanel = new JPanel(new GridBagLayout());

    JPanel sizeSetPanel = new JPanel(new BorderLayout());
    sizeSetPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Размер страницы"));
    sizeSetPanel.add(paperSizes);

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    sizesPanel.add(sizeSetPanel, gbc);

    JPanel sizePanel = new JPanel(new GridLayout(2, 2, 5, 5));
    sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Размер (мм)"));

    sizePanel.add(new JLabel("Ширина:"));
    sizePanel.add(width);

    sizePanel.add(new JLabel("Высота:"));
    sizePanel.add(height);

    gbc = new GridBagConstraints();

    gbc.weightx = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    sizesPanel.add(sizePanel, gbc);

    ButtonGroup orientGroup = new ButtonGroup();
    orientGroup.add(portrait);
    orientGroup.add(landscape);
    portrait.setSelected(true);

    JPanel orientPanel = new JPanel(new GridLayout(2, 1));
    orientPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Ориентация"));
    orientPanel.add(portrait);
    orientPanel.add(landscape);

    gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    sizesPanel.add(orientPanel, gbc);

    JPanel insetsPanel = new JPanel(new GridLayout(2, 4, 5, 5));
    insetsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Поля (мм)"));

    insetsPanel.add(new JLabel("Левое:"));
    insetsPanel.add(leftInset);

    insetsPanel.add(new JLabel("Правое:"));
    insetsPanel.add(rightInset);

    insetsPanel.add(new JLabel("Верхнее:"));
    insetsPanel.add(topInset);

    insetsPanel.add(new JLabel("Нижнее:"));
    insetsPanel.add(bottomInset);

    gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 2;
    gbc.gridheight = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTH;

    sizesPanel.add(insetsPanel, gbc);

    mainPanel.add(sizesPanel);

    JPanel samplePanel = new JPanel(new BorderLayout());
    samplePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Образец"));

    previewPane = new PagePreviewPane();
    scalablePane = new ScalablePane(previewPane);
    // This starting scale holds only until the first applyChanges, which calls scaleToFit.
    scalablePane.setScale(0.2);

    samplePanel.add(scalablePane);

    mainPanel.add(samplePanel);

    cnt.add(mainPanel, BorderLayout.CENTER);

    JPanel buttonPanel = createButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    cnt.add(buttonPanel, BorderLayout.SOUTH);

    paperSizes.addItemListener(new PageFormatListener());
    portrait.addItemListener(new PageOrientationListener());
    landscape.addItemListener(new PageOrientationListener());

    width.addFocusListener(new PageSizeListener());
    height.addFocusListener(new PageSizeListener());

    leftInset.addFocusListener(new PageInsetsListener());
    rightInset.addFocusListener(new PageInsetsListener());
    topInset.addFocusListener(new PageInsetsListener());
    bottomInset.addFocusListener(new PageInsetsListener());
  }
  
  /**
   * Field edits are reflected here only after applyChanges has run, which happens on focus loss or
   * on a selection change.
   */
  public PageFormat getPageFormat() {
	return pageFormat;
}
}
