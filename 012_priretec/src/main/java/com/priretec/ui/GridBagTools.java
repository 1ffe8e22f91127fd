/*
 * A fluent GridBagLayout helper: the constructor installs a new GridBagLayout on the given
 * container, and the object itself is the GridBagConstraints passed for every component. Setters
 * change fields and return this, so a chain ends in add(component), which stores the current
 * constraints for that component and adds it. Settings carry over from one add to the next, except
 * label insets, until they are changed or reset.
 */
package com.priretec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridBagTools extends GridBagConstraints {
   /**
    * Shared instances; add compares insets with textInsets by identity, so only labelInsets()
    * triggers the one-shot reset.
    */
   private static Insets nullInsets = new Insets(0, 0, 0, 0);
   private static Insets textInsets = new Insets(0, 5, 0, 5);				
   private GridBagLayout layout;
   private Container ownerContainer;

   public GridBagTools(Container container) {
      super();
      ownerContainer = container;
      init();
      resetConstraints();
   }

   /**
    * Weights keep their last values; first() then resets fill, grid position and span.
    */
   public GridBagTools resetConstraints() {
      insets = nullInsets;
      ipadx = 0;
      ipady = 0;
      anchor = CENTER;
      return first();
   }

   public GridBagTools clear() {
      return resetConstraints();
   }

   /**
    * Any fill also sets both weights to 1, so a caller wanting less weight must call weight()
    * afterwards.
    */
   public GridBagTools fill(int f) {
      fill = f;
      weightx = 1;
      weighty = 1;
      return this;
   }

   public GridBagTools noFill() {
      return fill(NONE);
   }

   public GridBagTools fillBoth() {
      return fill(BOTH);
   }

   public GridBagTools noResize() {
      return fill(NONE).noWeight();
   }

   public GridBagTools noWeight() {
      return weight(0,0);
   }

   public GridBagTools fillHorizontal() {
      return fill(HORIZONTAL);
   }
	
   /**
    * fill(HORIZONTAL) sets weights to 1,1, then weight(1,0) drops the vertical one, giving 1,0.
    */
   public GridBagTools fillAndResizeHorizontal() {
      return fillHorizontal().weight(1,0);
   }

   public GridBagTools weight(double x, double y) {
      weightx = x;
      weighty = y;
      return this;
   }

   public GridBagTools insets(int up, int left, int dn, int right) {
      insets = new Insets(up, left, dn, right);
      return this;
   }

   public GridBagTools insets(Insets insets) {
      this.insets = (Insets)insets.clone();
      return this;
   }

   public GridBagTools putAt(int anch) {
      anchor = anch;
      return this;
   }
 
   public GridBagTools noFillPutAt(int anch) {
      return noFill().putAt(anch);
   }
 
   public GridBagTools noResizePutAt(int anch) {
      return noResize().putAt(anch);
   }
 
   /**
    * -1 is RELATIVE: the next component goes right after the previous one in the same row.
    */
   public GridBagTools first() {
      gridx = -1;
      gridy = -1;
      fill = NONE;
      gridwidth = 1;
      gridheight = 1;
      return this;
   }
	
   /**
    * REMAINDER makes the component end its row, and it stays in force for later adds until first()
    * or resetConstraints().
    */
   public GridBagTools last() {
      gridwidth = REMAINDER;
      gridheight = 1;
      return this;
   }

   public GridBagTools lastFill() {
      fill = HORIZONTAL;
      gridwidth = REMAINDER;
      gridheight = 1;
      return this;
   }

   public GridBagTools resizeHorizontal() {
      return weight(1,0);
   }

   public GridBagTools resizeVertical() {
      return weight(0,1);
   }

   public GridBagTools fillAll() {
      return fillBoth().weight(1,1);
   }

   public GridBagTools fillAllCells(int w, int h) {
      return fillBoth().weight(1,1).cells(w, h);
   }

   public GridBagTools cells(int w, int h) {
      gridwidth = w;
      gridheight = h;
      return this;
   }

   public GridBagTools labelInsets() {
      insets = textInsets;
      return this;
   }
	
   /**
    * GridBagLayout.setConstraints keeps a copy, so this object can be changed for the next
    * component without affecting this one.
    */
   public GridBagTools add(Component component) {
      layout.setConstraints(component, this);
      ownerContainer.add(component);
      if(insets == textInsets) insets = nullInsets;
      return this;
   }

   private void init() {
      layout = new GridBagLayout();
      ownerContainer.setLayout(layout);
   }
}
