/*
 * Focus manager that moves keyboard focus between components with the plain arrow keys by screen
 * position, while keeping the normal Tab traversal. processKeyEvent records the caret of a focused
 * text component before that component handles an arrow press. postProcessKeyEvent then runs after
 * the component has handled the key, and it leaves focus alone when the caret moved or the
 * component is a table, tree, list or TreeTable. Otherwise the walker mapped to the key climbs
 * from the focused component's parent toward its focus cycle root and picks the best candidate in
 * that direction, which is focused and scrolled into view. StdPolicy decides which components may
 * take focus, both for the walkers and as the default traversal policy.
 */
package com.priretec.ui;

import com.priretec.ui.treetable.TreeTable;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

public class ArrowNavigationFocusManager extends DefaultKeyboardFocusManager
  {

    /**
     * Index-aligned with EN_CODE, 33 characters each.
     */
    private static String RU_KEY =
                              //                                 QWERTYUIOP[]
              "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445\u044a" //                     ASDFGHJKL;'
              + "\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d" //  ZXCVBNM,./
              + "\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e.";
    private static String EN_CODE = "QWERTYUIOP[]" + "ASDFGHJKL;'"
              + "ZXCVBNM,./";

    /**
     * Combo boxes bypass the superclass test and need only be visible, displayable, focusable and
     * enabled. Text components must also be editable, so read-only fields are passed over by Tab
     * and arrows alike.
     */
    static class StdPolicy extends LayoutFocusTraversalPolicy
    {
      private static final long serialVersionUID = -3337151089963647707L;

      public boolean accept( Component aComponent )
      {
        if(aComponent instanceof JComboBox)
        {
          return  aComponent.isVisible()   &&
                  aComponent.isDisplayable() &&
                  aComponent.isFocusable() &&
                  aComponent.isEnabled();
        }
        if( !super.accept( aComponent ) ) {
          return false;
        }
        if( aComponent instanceof JTextComponent ) {
          if( ! ( (JTextComponent) aComponent ).isEditable() ) {
            return false;
          }
        }
        return true;
      }
    }

    /**
     * Shared by all instances; TreeWalker.find uses it to judge components that are not searched
     * as containers.
     */
    protected static StdPolicy policy = new StdPolicy();

    /**
     * Strokes with no modifiers. getAWTKeyStrokeForEvent gives a different stroke for Shift- or
     * Ctrl-arrows and for key releases, so only plain arrow presses match keyMap.
     */
    private static AWTKeyStroke LEFT = AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_LEFT, 0 );
    private static AWTKeyStroke RIGHT = AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_RIGHT, 0 );
    private static AWTKeyStroke UP = AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_UP, 0 );
    private static AWTKeyStroke DOWN = AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_DOWN, 0 );

    private java.util.Map<AWTKeyStroke, TreeWalker> keyMap = new HashMap<AWTKeyStroke, TreeWalker>();

    /**
     * Set only for an arrow press in a text component and cleared at the start of every key event,
     * so it never carries over to a later key.
     */
    private JTextComponent lastTextComp;
    private int lastCaretPos;

    /**
     * Copies the four traversal key sets from the manager current at construction time, so Tab and
     * the other traversal keys behave as before once this manager is installed.
     */
    public ArrowNavigationFocusManager()
    {
      KeyboardFocusManager currentManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();


      setDefaultFocusTraversalPolicy( policy );
      Set<AWTKeyStroke> keySet = currentManager.getDefaultFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS );
      setDefaultFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keySet );
      keySet = currentManager.getDefaultFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS );
      setDefaultFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keySet );
      keySet = currentManager.getDefaultFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS );
      setDefaultFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, keySet );
      keySet = currentManager.getDefaultFocusTraversalKeys( KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS );
      setDefaultFocusTraversalKeys( KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, keySet );

      keyMap.put( LEFT, new LeftWalker() );
      keyMap.put( RIGHT, new RightWalker() );
      keyMap.put( UP, new UpWalker() );
      keyMap.put( DOWN, new DownWalker() );
    }

    public boolean postProcessKeyEvent( KeyEvent e )
    {
      // low byte of the key char is 0xFF, as for CHAR_UNDEFINED
      if( (byte) e.getKeyChar() == -1 )
      {
        if( e.getKeyCode() == KeyEvent.VK_UNDEFINED )
        {
          int i = RU_KEY.indexOf( e.getKeyChar() );
          if( i != -1 )
            e.setKeyCode( EN_CODE.charAt( i ) );
        }
        Component c = e.getComponent();
        // these components use the arrow keys themselves
        if( c instanceof JTable || c instanceof JTree || c instanceof JList || c instanceof TreeTable )
          return super.postProcessKeyEvent( e );
        // the caret moved inside the text field, so keep the focus there
        if( c == lastTextComp && lastCaretPos != lastTextComp.getCaretPosition() )
          return super.postProcessKeyEvent( e );
        // A key release yields an on-release stroke that is not in keyMap, so only presses move
        // focus.
        AWTKeyStroke keyStroke = AWTKeyStroke.getAWTKeyStrokeForEvent( e );
        // Candidates are searched only below the focused component's focus cycle root.
        Container cycleRoot = c.getFocusCycleRootAncestor();
        Component nextFocusable = null;
        TreeWalker walker = keyMap.get( keyStroke );
        if( walker != null )
          nextFocusable = walker.stepAway( cycleRoot, c );
        // The target's bounds are in its parent's coordinates, which is what the parent's
        // scrollRectToVisible expects. Consuming marks the press as handled for the later work in
        // super.postProcessKeyEvent.
        if( nextFocusable != null )
        {
          nextFocusable.requestFocus();
          Container parent = nextFocusable.getParent();
          if( parent instanceof JComponent )
            ( (JComponent) parent ).scrollRectToVisible( nextFocusable.getBounds() );
          e.consume();
        }
      }
      return super.postProcessKeyEvent( e );
    }

    /**
     * Runs before the component itself handles the key. super.processKeyEvent acts on traversal
     * keys such as Tab and consumes them, in which case no caret is recorded. E.g. with the caret
     * at the end of a field, Right leaves the caret in place, postProcessKeyEvent sees no change,
     * and focus moves to the right.
     */
    public void processKeyEvent( Component focusedComponent, KeyEvent e )
    {
      lastTextComp = null;
      super.processKeyEvent( focusedComponent, e );
      if( e.isConsumed() )
        return;
      AWTKeyStroke keyStroke = AWTKeyStroke.getAWTKeyStrokeForEvent( e );
      if( !keyMap.containsKey( keyStroke ) )
        return;
      // remember the caret to see later whether the arrow key moved it
      if( focusedComponent instanceof JTextComponent )
      {
        lastTextComp = (JTextComponent) focusedComponent;
        lastCaretPos = lastTextComp.getCaretPosition();
      }
    }

    /**
     * Each subclass supplies the direction test and the preference order for one arrow key.
     */
    abstract static class TreeWalker
    {
      /**
       * Depth-first search of c's descendants for the best target. The second argument is a child
       * to skip, the subtree already searched, and the third is the reference component the
       * candidates are measured from. Disabled or hidden children are skipped, so
       * getLocationOnScreen, which throws for components not showing, is only called on showing
       * ones. Containers with children, except combo boxes, are searched and offer their own best
       * result, while other components must pass policy. Returns null when nothing qualifies.
       */
      private Component find(Container c, Component against, Component stopHere)
      {
        Component s = null;
        Component[] subcomponents = c.getComponents();
        for (int i = 0; i < subcomponents.length; i++)
        {
          Component sub = subcomponents[i];
          if (sub == against)
            continue;
          if ( !(sub.isEnabled() && sub.isShowing()))
            continue;
          boolean bigBrother =
            ! (sub instanceof JComboBox) // check for classes that shouldn't be traversed
          && (sub instanceof Container)
          && ((Container)sub).getComponentCount() !=0;

          Component possibleCandidate = null;
          if (bigBrother)
            possibleCandidate = find ((Container)sub, against, stopHere);
          else if (policy.accept(sub))
            possibleCandidate = sub;

          if ((possibleCandidate != null)
        && isAcceptableDirection(stopHere, possibleCandidate)&& isMoreAttractive(stopHere, s, possibleCandidate))
            s = possibleCandidate;
        }
        return s;
      }

      /**
       * Searches against's parent first, skipping against itself, then climbs one level at a time,
       * skipping the subtree just searched, and returns the first hit. A match in a nearer
       * container therefore wins even if one in an outer container is closer on screen. The climb
       * ends when it reaches root, whose own children are not searched, and null means no target.
       */
      Component stepAway(Container root, Component against)
      {
        Component stopHere = against;
        Container ancestor = stopHere.getParent();
        while (ancestor != root)
        {
          Component next = find(ancestor, stopHere, against);
          if (next!=null)
            return next;
          stopHere = ancestor;
          ancestor = stopHere.getParent();
        }
        return null;
      }

      abstract boolean isAcceptableDirection(Component old, Component candidate);

      abstract boolean isMoreAttractive(Component old, Component previousChoice, Component candidate);
    }

    /**
     * Tolerances that widen the overlap band: HORIZONTAL_DELTA applies to the vertical span in
     * Left and Right moves, and VERTICAL_DELTA to the horizontal span in Up and Down moves. At 0
     * the spans must overlap by at least one pixel.
     */
    static int HORIZONTAL_DELTA = 0;
    static int VERTICAL_DELTA = 0;

    static class LeftWalker extends TreeWalker
    {
      /**
       * A candidate qualifies if its right edge is at or left of the current left edge and its
       * vertical span overlaps the current one. E.g. a current component at y 100 with height 20
       * covers 100 to 120, while a candidate at y 80 with height 20 ends at 100 and only touches
       * it, so with a delta of 0 it is rejected.
       */
      boolean isAcceptableDirection(Component old, Component candidate)
      {
        Point oldLocation = old.getLocationOnScreen();
        Point candidateLocation = candidate.getLocationOnScreen();
        if (candidateLocation.x + candidate.getWidth() > oldLocation.x)
          return false;
        return (
          candidateLocation.y + candidate.getHeight() > oldLocation.y - HORIZONTAL_DELTA
          && candidateLocation.y < oldLocation.y + old.getHeight() + HORIZONTAL_DELTA);
      }

      /**
       * Compares centres. Every candidate lies to the left, so the larger centre x is nearer and
       * wins; on equal x the vertically nearer centre wins, and on a full tie the one found first
       * stays. E.g. with a current centre at x 200, a candidate centred at x 80 beats one at x 50.
       */
      boolean isMoreAttractive(Component old, Component previousChoice, Component candidate)
      {
        if (previousChoice==null)
          return true;
        Point o = old.getLocationOnScreen();
        Point pc = previousChoice.getLocationOnScreen();
        Point c = candidate.getLocationOnScreen();
        o.translate(old.getWidth()/2,old.getHeight()/2);
        pc.translate(previousChoice.getWidth()/2,previousChoice.getHeight()/2);
        c.translate(candidate.getWidth()/2,candidate.getHeight()/2);

        return          (c.x > pc.x)
          || ( (c.x==pc.x) && Math.abs(o.y-c.y)<Math.abs(o.y-pc.y));
      }

    }

    static class RightWalker extends TreeWalker
    {
      /**
       * Mirror of LeftWalker: the candidate's left edge must be at or right of the current right
       * edge, with overlapping vertical spans.
       */
      boolean isAcceptableDirection(Component old, Component candidate)
      {
        Point oldLocation = old.getLocationOnScreen();
        Point candidateLocation = candidate.getLocationOnScreen();
        if (candidateLocation.x < oldLocation.x + old.getWidth())
          return false;
        return
          candidateLocation.y + candidate.getHeight() > oldLocation.y - HORIZONTAL_DELTA
          && candidateLocation.y < oldLocation.y + old.getHeight() + HORIZONTAL_DELTA;
      }

      /**
       * Every candidate lies to the right, so the smaller centre x is nearer; ties are broken as
       * in LeftWalker.
       */
      boolean isMoreAttractive(Component old, Component previousChoice, Component candidate)
      {
        if (previousChoice==null) return true;
        Point o = old.getLocationOnScreen();
        Point pc = previousChoice.getLocationOnScreen();
        Point c = candidate.getLocationOnScreen();
        o.translate(old.getWidth()/2,old.getHeight()/2);
        pc.translate(previousChoice.getWidth()/2,previousChoice.getHeight()/2);
        c.translate(candidate.getWidth()/2,candidate.getHeight()/2);
        return (c.x < pc.x)
        || ( (c.x==pc.x) && Math.abs(o.y-c.y)<Math.abs(o.y-pc.y));
      }
    }
    static class UpWalker extends TreeWalker
    {
      /**
       * The candidate's bottom edge must be at or above the current top edge, with overlapping
       * horizontal spans.
       */
      boolean isAcceptableDirection(Component old, Component candidate)
      {
        Point oldLocation = old.getLocationOnScreen();
        Point candidateLocation = candidate.getLocationOnScreen();
        if (candidateLocation.y + candidate.getHeight() > oldLocation.y)
          return false;
        return
             candidateLocation.x + candidate.getWidth() > oldLocation.x - VERTICAL_DELTA
            && candidateLocation.x < oldLocation.x + old.getWidth() + VERTICAL_DELTA;
      }

      /**
       * Every candidate lies above, so the larger centre y is nearer; ties go to the horizontally
       * nearer centre.
       */
      boolean isMoreAttractive(Component old, Component previousChoice, Component candidate)
      {
        if (previousChoice==null)
          return true;
        Point o = old.getLocationOnScreen();
        Point pc = previousChoice.getLocationOnScreen();
        Point c = candidate.getLocationOnScreen();
        o.translate(old.getWidth()/2,old.getHeight()/2);
        pc.translate(previousChoice.getWidth()/2,previousChoice.getHeight()/2);
        c.translate(candidate.getWidth()/2,candidate.getHeight()/2);

        return (c.y > pc.y)
          || ( (c.y==pc.y) && Math.abs(o.x-c.x)<Math.abs(o.x-pc.x));
      }

    }
    static class DownWalker extends TreeWalker
    {
      /**
       * The candidate's top edge must be at or below the current bottom edge, with overlapping
       * horizontal spans.
       */
      boolean isAcceptableDirection(Component old, Component candidate)
      {
        Point oldLocation = old.getLocationOnScreen();
        Point candidateLocation = candidate.getLocationOnScreen();
        if (candidateLocation.y < oldLocation.y + old.getHeight())
          return false;
        return
             candidateLocation.x + candidate.getWidth() > oldLocation.x - VERTICAL_DELTA
            && candidateLocation.x < oldLocation.x + old.getWidth() + VERTICAL_DELTA;
      }
      /**
       * Every candidate lies below, so the smaller centre y is nearer; ties go to the horizontally
       * nearer centre.
       */
      boolean isMoreAttractive(Component old, Component previousChoice, Component candidate)
      {
        if (previousChoice==null) return true;
        Point o = old.getLocationOnScreen();
        Point pc = previousChoice.getLocationOnScreen();
        Point c = candidate.getLocationOnScreen();
        o.translate(old.getWidth()/2,old.getHeight()/2);
        pc.translate(previousChoice.getWidth()/2,previousChoice.getHeight()/2);
        c.translate(candidate.getWidth()/2,candidate.getHeight()/2);
        return (c.y < pc.y)
        || ( (c.y==pc.y) && Math.abs(o.x-c.x)<Math.abs(o.x-pc.x));
      }
    }

  }
