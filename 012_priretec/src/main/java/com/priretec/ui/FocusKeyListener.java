/*
 * Moves keyboard focus between components by their screen position. setContainer collects the
 * visible, enabled, focus-traversable components under a container and attaches this listener to
 * each. keyPressed turns Tab and arrow keys from an IFocusable source into a direction.
 * focusComponent then scores every showing component for that direction, sorts them and focuses
 * the best if it is valid. Until setContainer has been called, focusComponent returns null.
 */
package com.priretec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;

public class FocusKeyListener implements KeyListener {

	protected int eventPassed;

	/**
	 * Components registered by readContainer, each with this listener attached.
	 */
	protected Vector components;

	protected Component parent;

	public FocusKeyListener() {
		eventPassed = 0;
		components = new Vector();
		parent = null;
	}

	public void setContainer(Container form) {
		components.removeAllElements();
		parent = form;
		readContainer(form);
	}

	/**
	 * A qualifying child is registered without visiting its own children; only children that do
	 * not qualify are searched recursively.
	 */
	protected void readContainer(Container container) {
		if (container == null) {
			return;
		}

		if (!(container instanceof Container)) {
			return;
		}

		int count = container.getComponentCount();
		if (count <= 0) {
			return;
		}

		Component[] children = container.getComponents();
		for (int i = 0; i < count; i++) {
			if (children[i].isVisible() &&
					children[i].isFocusTraversable() &&
					children[i].isEnabled()) {
				components.addElement(children[i]);
				children[i].addKeyListener(this);
			} else if (children[i] instanceof Container) {
				readContainer((Container) children[i]);
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Keys from components that do not implement IFocusable are ignored.
	 */
	public void keyPressed(KeyEvent e) {
		Component c = e.getComponent();
		if (!(c instanceof IFocusable)) {
			return;
		}

		// Ctrl lets an arrow key move focus even when the component's canGoAway refuses that
		// direction.
		boolean ctrl = (e.getModifiers() & KeyEvent.CTRL_MASK)
				== KeyEvent.CTRL_MASK;

		switch (e.getKeyCode()) {
			// Tab is consumed in both branches, even when no target is found.
			case KeyEvent.VK_TAB:
				if ((e.getModifiers() & KeyEvent.SHIFT_MASK) ==
						KeyEvent.SHIFT_MASK) {
					e.consume();
					focusPreviousComponent(c);
				} else {
					e.consume();
					focusNextComponent(c);
				}
				break;
			// Arrow keys are consumed only when focus may move; otherwise the event is left for
			// the component.
			case KeyEvent.VK_LEFT:
				if (((IFocusable) c).canGoAway(IFocusable.LEFT) || ctrl) {
					e.consume();
					focusComponent(c, IFocusable.LEFT);
				}
				break;
			case KeyEvent.VK_RIGHT:
				if (((IFocusable) c).canGoAway(IFocusable.RIGHT) || ctrl) {
					e.consume();
					focusComponent(c, IFocusable.RIGHT);
				}
				break;
			case KeyEvent.VK_UP:
				if (((IFocusable) c).canGoAway(IFocusable.UP) || ctrl) {
					e.consume();
					focusComponent(c, IFocusable.UP);
				}
				break;
			case KeyEvent.VK_DOWN:
				if (((IFocusable) c).canGoAway(IFocusable.DOWN) || ctrl) {
					e.consume();
					focusComponent(c, IFocusable.DOWN);
				}
				break;
		}
	}

	/**
	 * direction: 1 - влево, 2 - вправо, 3 - вверх, 4 - вниз
	 */
	public Component focusComponent(Component component, int direction) {
		// Builds one comparable per registered component that is showing, sorts them and focuses
		// the best one.
		// Returns null, moving nothing, when even the best is invalid.
		if (component == null) {
			return null;
		}
		if (parent == null) {
			return null;
		}

		Component nc = null;
		Vector cv = new Vector();
		Vector shown = new Vector();
		// Only showing components are compared, since getLocationOnScreen in each comparable
		// throws for a component that is not showing. The source stays in the list, but with a
		// non-zero size it never qualifies, because it cannot lie wholly beyond its own edge.
		for (int i = 0; i < components.size(); i++) {
			if (((Component) components.elementAt(i)).isShowing()) {
				shown.add(components.elementAt(i));
			}
		}
		int n = shown.size();
		switch (direction) {
			case IFocusable.LEFT:
				for (int i = 0; i < n; i++) {
					cv.add(new LeftFocusComparable(component, (Component) shown.elementAt(i)));
				}
				break;
			case IFocusable.RIGHT:
				for (int i = 0; i < n; i++) {
					cv.add(new RightFocusComparable(component, (Component) shown.elementAt(i)));
				}
				break;
			case IFocusable.UP:
				for (int i = 0; i < n; i++) {
					cv.add(new UpFocusComparable(component, (Component) shown.elementAt(i)));
				}
				break;
			case IFocusable.DOWN:
				for (int i = 0; i < n; i++) {
					cv.add(new DownFocusComparable(component, (Component) shown.elementAt(i)));
				}
				break;
		}

		Object[] array = cv.toArray();
		// compareTo ranks better candidates higher, so after the ascending sort the best one is
		// last.
		Arrays.sort(array);

		FocusComparable fc = (FocusComparable) array[n - 1];
		// An invalid best means nothing lies in that direction; this null result is what makes
		// focusNextComponent and focusPreviousComponent try their second direction.
		if (!fc.isValid()) {
			return null;
		}

		nc = fc.getComponent();
		if (nc instanceof JComponent) {
			((JComponent) nc).grabFocus();
		} else {
			nc.requestFocus();
		}

		return nc;
	}

	/**
	 *Перейти к след. компоненту
	 */
	public void focusNextComponent(Component component) {
		// Tries right first and falls back to down when nothing lies to the right.
		Component nc = focusComponent(component, IFocusable.RIGHT);
		if (nc == null) {
			focusComponent(component, IFocusable.DOWN);
		}
	}

	/**
	 * Перейти к пред. компоненту
	 */
	public void focusPreviousComponent(Component component) {
		// Tries left first, then up.
		Component nc = focusComponent(component, IFocusable.LEFT);
		if (nc == null) {
			focusComponent(component, IFocusable.UP);
		}
	}

	/**
	 * Scores one target against the source for one direction. cl, cr, ct and cb are the source's
	 * screen left, right, top and bottom, and l, r, t and b are the target's. contact false with
	 * distance and layout at -1 marks a target as outside the direction until a subclass sets
	 * them.
	 */
	class FocusComparable implements Comparable {

		Component comp;

		public boolean contact;

		public int distance, layout;

		protected int cl, cr, ct, cb, l, r, t, b;

		public FocusComparable(Component source, Component target) {
			comp = target;

			contact = false;
			distance = -1;
			layout = -1;

			Rectangle bounds = source.getBounds();
			Point location = source.getLocationOnScreen();
			cl = location.x;
			cr = cl + bounds.width;
			ct = location.y;
			cb = ct + bounds.height;

			bounds = target.getBounds();
			location = target.getLocationOnScreen();
			l = location.x;
			r = l + bounds.width;
			t = location.y;
			b = t + bounds.height;
		}

		public boolean isValid() {
			return contact | (distance != -1) | (layout != -1);
		}

		public Component getComponent() {
			return comp;
		}

		/**
		 * From lowest to highest: invalid, then negative distance, then targets without contact
		 * below targets with contact. Without contact, layout is compared before distance. With
		 * contact, a smaller distance ranks higher; example: contacting targets at distances 5 and
		 * 20 sort with the 5 last, so it gets focus.
		 */
		public int compareTo(Object obj) {
			//обратная сортировка
			FocusComparable o = (FocusComparable) obj;

			if ((isValid()) && (!o.isValid())) {
				return 1;
			} else if ((!isValid()) && (o.isValid())) {
				return -1;
			} else if ((!isValid()) && (!o.isValid())) {
				return 0;
			}

			if ((o.distance == distance) && (distance < 0)) {
				return 0;
			} else if (distance < 0) {
				return -1;
			} else if (o.distance < 0) {
				return 1;
			}

			// Layout ties are broken this way: a positive layout beats a non-positive one, a
			// smaller positive layout beats a larger one, and a larger non-positive layout beats a
			// smaller one.
			if ((o.contact) && (!contact)) {
				return -1;
			} else if ((contact) && (!o.contact)) {
				return 1;
			} else if (!contact) {
				if (layout > 0) {
					if (o.layout <= 0) {
						return 1;
					} else if (o.layout < layout) {
						return -1;
					} else if (o.layout > layout) {
						return 1;
					}
				} else {
					if (o.layout > 0) {
						return -1;
					}
					if (o.layout > layout) {
						return -1;
					}
					if (o.layout < layout) {
						return 1;
					}
				}

				if (o.distance > distance) {
					return 1;
				} else if (o.distance < distance) {
					return -1;
				} else {
					return 0;
				}
			} else {
				if (o.distance > distance) {
					return 1;
				} else if (o.distance < distance) {
					return -1;
				}

				if (layout > 0) {
					if (o.layout <= 0) {
						return 1;
					} else if (o.layout < layout) {
						return -1;
					} else if (o.layout > layout) {
						return 1;
					}
				} else {
					if (o.layout > 0) {
						return -1;
					}
					if (o.layout > layout) {
						return -1;
					}
					if (o.layout < layout) {
						return 1;
					}
				}
				return 0;
			}
		}

		public String toString() {
			String s = "Component = " + comp + " ";
			s += "contact = " + contact + " ";
			s += "distance = " + distance + " ";
			s += "layout = " + layout;
			return s;
		}
	}

	/**
	 * Valid only for a target whose right edge is at or left of the source's left edge and whose
	 * vertical span overlaps or touches the source's. Example: source x 100..200, y 50..70 and
	 * target x 10..90, y 40..60 give distance 10, layout 60-50=10 and contact true.
	 */
	public class LeftFocusComparable extends FocusComparable {
		public LeftFocusComparable(Component source, Component target) {
			super(source, target);

			if (cl < r) {
				return;
			}
			if (ct <= b && cb >= t) {
				layout = ct - b;
				distance = cl - r;
				if (ct <= b && cb >= t) {
					layout = b - ct;
					contact = true;
				}
			}
		}
	}

	/**
	 * Target must start at or right of the source's right edge and overlap vertically; distance is
	 * l - cr and layout is cb - t.
	 */
	public class RightFocusComparable extends FocusComparable {
		public RightFocusComparable(Component source, Component target) {
			super(source, target);

			if (cr > l) {
				return;
			}
			if (ct <= b && cb >= t) {
				layout = t - cb;
				distance = l - cr;
				if (ct <= b && cb >= t) {
					layout = cb - t;
					contact = true;
				}
			}
		}
	}

	/**
	 * Target must end at or above the source's top and overlap horizontally; distance is ct - b
	 * and layout is r - cl.
	 */
	public class UpFocusComparable extends FocusComparable {
		public UpFocusComparable(Component source, Component target) {
			super(source, target);

			if (ct < b) {
				return;
			}
			if (cl <= r && cr >= l) {
				layout = cl - r;
				distance = ct - b;
				if (cl <= r && cr >= l) {
					layout = r - cl;
					contact = true;
				}
			}
		}
	}

	/**
	 * Target must start at or below the source's bottom and overlap horizontally; distance is t -
	 * cb and layout is cr - l.
	 */
	public class DownFocusComparable extends FocusComparable {
		public DownFocusComparable(Component source, Component target) {
			super(source, target);

			if (cb > t) {
				return;
			}
			if (cl <= r && cr >= l) {
				layout = l - cr;
				distance = t - cb;
				if (cl <= r && cr >= l) {
					layout = cr - l;
					contact = true;
				}
			}
		}
	}

}
