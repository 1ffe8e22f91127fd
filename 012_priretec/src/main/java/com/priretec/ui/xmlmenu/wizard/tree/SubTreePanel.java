/*
 * Lets the user build a menu tree by copying nodes from an available tree on the left into a
 * selected tree on the right, and then removing, reordering or renaming those nodes. Each copy is
 * a deep clone, so edits made on the right never touch the left-hand tree's user objects. Toolbar
 * actions change the selected tree only through selModel, and a selection change in either tree
 * re-runs checkButtonsStates to enable or disable the actions. saveState and restoreState pass
 * both trees' view state on under separate property keys.
 */
package com.priretec.ui.xmlmenu.wizard.tree;

import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.layout.OutBorderLayout;
import com.priretec.ui.xmlmenu.main.ICloneable;
import com.priretec.ui.xmlmenu.wizard.ChangeNameDlg;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SubTreePanel extends JPanel	implements IStateable
	{
		/**
			Serial Version ID
		*/
		private static final long serialVersionUID = 8808606018126974477L;

		/**
		 * Used as the index offset in moveNodeUpDown, so up means one slot earlier and down means
		 * one slot later.
		 */
		private static final int DIRECTION_UP = -1;
		private static final int DIRECTION_DOWN = 1;

		MenuTreeView availTree;
		MenuTreeView selTree;

		DefaultTreeModel availModel;
		DefaultTreeModel selModel;

	/**
	 * The order in which actions are added here is the order they appear on the vertical toolbar.
	 */
	private ActionList actionList = new ActionList();

	private IconAction add =    new Add();
	private IconAction addAll = new AddAll();
	private IconAction remove =   new Remove();
	private IconAction removeAll =new RemoveAll();
	private IconAction moveUp =   new MoveUp();
	private IconAction moveDown = new MoveDown();
	private IconAction property = new Property();

	/**
	 * The parameters share names with the model fields, so the fields are only set through the
	 * explicit this. assignments below.
	 */
	public SubTreePanel( String availName, final MenuTreeModel availModel, boolean availRootVisible,
										String setName, final MenuTreeModel selModel, boolean setRootVisible )
		{
		super( new OutBorderLayout());

		availTree = new MenuTreeView(availModel,availRootVisible);
		availTree.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged( TreeSelectionEvent evt )
					{
						checkButtonsStates();
					}
			});
		this.availModel = availModel;

		selTree = new MenuTreeView(selModel,setRootVisible);
		selTree.addTreeSelectionListener(new TreeSelectionListener()
			{
				public void valueChanged( TreeSelectionEvent evt )
					{
						checkButtonsStates();
					}
			});
		this.selModel = selModel;

		actionList.addAction(add );
		actionList.addAction(addAll);
		actionList.addAction(remove);
		actionList.addAction(removeAll);
		actionList.addAction(null);
		actionList.addAction(moveUp);
		actionList.addAction(moveDown);
		actionList.addAction(null);
		actionList.addAction(property);

		IconToolBar bar = new IconToolBar(JToolBar.VERTICAL);
		bar.setFloatable(false);
		bar.setShowTexts(false);
		actionList.addToToolBar(bar);

		JPanel p = new JPanel(new BorderLayout() );
			p.add(new JLabel(availName),BorderLayout.NORTH);
			p.add(new JScrollPane(availTree),BorderLayout.CENTER);
		// Available tree goes on the west, the toolbar in the centre and the selected tree on the
		// east.
		add(p,BorderLayout.WEST);

		add(bar,BorderLayout.CENTER);

		p = new JPanel(new BorderLayout());
			p.add(new JLabel(setName),BorderLayout.NORTH);
			p.add(new JScrollPane(selTree),BorderLayout.CENTER);
		add(p,BorderLayout.EAST);
		}

	class Add extends IconAction
		{
			/**
				Serial Version ID
			*/
			private static final long serialVersionUID = -8777694433777246020L;

			Add()
				{
					super("Добавить","Добавить", "com/priretec/ui/image/", "right.gif");
				}
			public void actionPerformed( ActionEvent evt )
				{
					// cloneNode returns null when nothing is selected or the selected user object
					// is not ICloneable, and then the action does nothing.
					MutableTreeNode child = SubTreePanel.cloneNode(SubTreePanel.getSelectedNode(availTree));

					if ( child != null )
						{
							MutableTreeNode target = SubTreePanel.getSelectedNode(selTree);
							if ( target == null )
								{
									// With no selection on the right, the clone is added under the
									// root.
									target = (MutableTreeNode)selTree.getModel().getRoot();
								}
							else
								{
									if ( !target.getAllowsChildren())
										{
											// A node that cannot hold children is replaced by its
											// parent, so the clone becomes its sibling rather than
											// its child.
											target = (MutableTreeNode)target.getParent();
										}
								}
							// Inserting at the current child count appends the clone as the last
							// child.
							int newIndex = selModel.getChildCount(target);
							if ( target.getIndex(child) != -1 )
								{
									return;
								}
							selModel.insertNodeInto(child,target,newIndex);
							selModel.reload(target);
							checkButtonsStates();
						}
				}
		}

	class AddAll extends IconAction
		{
			/**
				Serial Version ID
			*/
			private static final long serialVersionUID = -6378992619833288246L;

			AddAll()
				{
					super("Добавить все","Добавить все", "com/priretec/ui/image/", "allright.gif");
				}
			public void actionPerformed( ActionEvent evt )
				{
					DefaultMutableTreeNode availRoot = (DefaultMutableTreeNode)availModel.getRoot();
					DefaultMutableTreeNode selRoot = (DefaultMutableTreeNode)selModel.getRoot();

					// Children are cleared straight on the node, without a model event; the
					// reload() below makes the view catch up.
					selRoot.removeAllChildren();

					int j = 0;
					for ( Enumeration<?> enumeration = availRoot.children() ; enumeration.hasMoreElements();)
						{
							DefaultMutableTreeNode availNode = (DefaultMutableTreeNode)enumeration.nextElement();
							// Only the top-level children are walked, but cloneNode copies each
							// one's whole subtree.
							MutableTreeNode child = SubTreePanel.cloneNode(availNode);
							if ( child != null )
								{
									// j moves on only for clones that succeed, so skipped nodes
									// leave no gaps. For example, available children A, B (not
									// ICloneable) and C end up as A at 0 and C at 1.
									selModel.insertNodeInto(child,selRoot,j++);
								}
						}
					selModel.reload();
					checkButtonsStates();
				}
		}

	class Remove extends IconAction
		{
				/**
					Serial Version ID
				*/
				private static final long serialVersionUID = -2894406022730515879L;

				Remove()
					{
						super("Удалить", "Удалить", "com/priretec/ui/image/", "left.gif");
					}
				public void actionPerformed( ActionEvent evt )
					{
						DefaultMutableTreeNode child = getSelectedNode(selTree);
							
						// The root is never removed, because removeNodeFromParent needs a parent.
						if ( child == null || child.isRoot())
							{
								return;
							}
						selModel.removeNodeFromParent(child);
						checkButtonsStates();
					}
		}

	class RemoveAll extends IconAction
		{
				/**
					Serial Version ID
				*/
				private static final long serialVersionUID = -6001423586239608065L;

				RemoveAll()
					{
						super("Удалить все","Удалить все", "com/priretec/ui/image/", "allleft.gif");
					}
				public void actionPerformed( ActionEvent evt )
					{
						DefaultMutableTreeNode selRoot = (DefaultMutableTreeNode)selModel.getRoot();

						int childCount = selRoot.getChildCount();
						if (childCount != 0 )
							{
								// The children are copied into an array first, so the enumeration
								// is not walked while removeNodeFromParent shrinks the root's
								// child list.
								MutableTreeNode[] childs = new MutableTreeNode[childCount];
								int i = 0;
								for ( Enumeration<?> e = selRoot.children();e.hasMoreElements(); )
									{
										childs[i ++] = (MutableTreeNode)e.nextElement();
									}
								for ( i = 0;i < childs.length; i++ )
									{
										selModel.removeNodeFromParent(childs[i]);
									}
							}
						checkButtonsStates();
					}
		}

	class MoveUp extends IconAction
		{
				/**
					Serial Version ID
				*/
				private static final long serialVersionUID = -1936193990196256244L;

				MoveUp()
					{
						super("Вверх", "Вверх", "com/priretec/ui/image/", "up.gif");
					}
				public void actionPerformed( ActionEvent evt )
					{
						moveNodeUpDown(DIRECTION_UP);
					}
		}

	class MoveDown extends IconAction
		{
				/**
					Serial Version ID
				*/
				private static final long serialVersionUID = 2913023502120513307L;

				MoveDown()
					{
						super("Вниз", "Вниз", "com/priretec/ui/image/", "down.gif");
					}
				public void actionPerformed( ActionEvent evt )
					{
						moveNodeUpDown(DIRECTION_DOWN);
					}
		}

	/**
	 * Moves the selected node on the right one slot within its own parent and never changes its
	 * parent.
	 */
	void moveNodeUpDown( int direction )
		{
			DefaultMutableTreeNode node = getSelectedNode(selTree);
			if ( node == null || node.getParent() == null )
				{
					return;
				}
			DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)node.getParent(); 
			TreePath selPath = selTree.getSelectionPath();
			int index = nodeParent.getIndex(node);

			// The first child cannot move up and the last cannot move down, so both cases leave
			// the tree unchanged.
			if ( direction == DIRECTION_UP && index < 1 )
				{
					return;
				}
			if ( direction == DIRECTION_DOWN && index == ( nodeParent.getChildCount() - 1 ))
				{
					return;
				}
			// insertNodeInto detaches the node from its parent before inserting it at the new index
			selModel.insertNodeInto(node,nodeParent,index + direction );
			// A full structure change is fired because the insert event alone does not report the
			// node's removal from its old slot.
			selModel.nodeStructureChanged(nodeParent);
			// Restores the path saved before the move so that the moved node stays selected.
			selTree.setSelectionPath(selPath);
		}

	class Property extends IconAction
		{
				/**
					Serial Version ID
				*/
				private static final long serialVersionUID = 3065574559488020161L;

				Property()
					{
						super("Свойства", "Свойства", "com/priretec/ui/image/", "property.gif");
					}
				public void actionPerformed( ActionEvent evt )
					{
						// The path is final so the queued Runnable below can still refer to it
						// after the dialog closes.
						final TreePath selPath = selTree.getSelectionPath();
						if ( selPath != null )
							{
								Window owner = UITools.getComponentOwner(SubTreePanel.this);
								try
									{
										Object obj = ((DefaultMutableTreeNode)selPath.getLastPathComponent()).getUserObject();
										ChangeNameDlg dlg = new ChangeNameDlg(owner,obj,"com.priretec.ui.xmlmenu.wizard.ChangeNameDlg.1",null);

										dlg.setVisible(true);
										// The tree is refreshed only when the dialog returns
										// status RET_OK. The refresh is queued so the edited node's
										// label is redrawn on the event thread.
										if ( dlg.getReturnStatus() == OKCancelDlg.RET_OK )
											{
												Runnable runnable = new Runnable()
													{
														public void run()
															{
																selModel.nodeStructureChanged((TreeNode)selPath.getLastPathComponent());
															}
													};
											  SwingUtilities.invokeLater(runnable);
											}
									}
								catch (Exception e )
									{
										// Any exception from building or showing the dialog is
										// reported in a message box owned by the panel's window.
										MsgBox.showErrorMessage(owner, "Ошибка",e);
									}
							}
					}
		}

	/**
	 * Returns null when nothing is selected. Every node in the tree is assumed to be a
	 * DefaultMutableTreeNode, or the cast fails.
	 */
	static DefaultMutableTreeNode getSelectedNode( JTree tree )
		{
			TreePath selPath = tree.getSelectionPath();
			DefaultMutableTreeNode result = null;
			if ( selPath != null )
				{
					result	= (DefaultMutableTreeNode)selPath.getLastPathComponent();
				}
			return result;
		}

	// Deep copy of the node; subtrees whose user object is not ICloneable are skipped
	static DefaultMutableTreeNode cloneNode(DefaultMutableTreeNode node)
		{
			// Returns null for a null node or a non-ICloneable user object, and callers treat that
			// as nothing to add.
			DefaultMutableTreeNode clonedNode = null;
			if (node != null)
				{
					Object userObject = node.getUserObject();

					if ( userObject instanceof  ICloneable )
						{
							// DefaultMutableTreeNode.clone() gives a node with no parent and no
							// children that shares the old user object, so that user object is
							// replaced right after and the children are rebuilt below.
							clonedNode = (DefaultMutableTreeNode)node.clone();
							clonedNode.setUserObject(((ICloneable)userObject).getClone());
							for ( int i = 0; i < node.getChildCount(); i++ )
								{
									DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
									DefaultMutableTreeNode tNode = cloneNode(childNode);
									if ( tNode != null )
										{
											clonedNode.add(tNode);
										}
								}
						}
				}
				return clonedNode;
		}

	/**
	 * Does nothing while the panel is disabled, so actions keep their last state until the panel
	 * is enabled and the selection changes again.
	 */
	protected void checkButtonsStates()
		{
			if ( isEnabled())
				{
					boolean isAvailSelected = isAvailListSelected();
					add.setEnabled(isAvailSelected);
					// Add all rebuilds from the whole available root, but it is only enabled while
					// something on the left is selected.
					addAll.setEnabled(isAvailSelected);

					boolean isSetListSelected = isSetListSelected();
					remove.setEnabled(isSetListSelected);
					// Remove all is tied to a selection on the right as well, even though it
					// ignores which node is selected.
					removeAll.setEnabled(isSetListSelected);
					moveUp.setEnabled(isSetListSelected);
					moveDown.setEnabled(isSetListSelected);
					property.setEnabled(isSetListSelected);
				}
		}

	private boolean isAvailListSelected()
		{
			return !availTree.isSelectionEmpty();
		}

	protected boolean isSetListSelected()
		{
			return	!selTree.isSelectionEmpty();
		}

	/**
	 * The selected tree's model holds the menu the user has built, which is the panel's result.
	 */
	public DefaultTreeModel getUserMenuModel()
		{
			return selModel;
		}

	public void saveState( Properties prop, String part )
		{
			// With part "wizard", the keys are "wizard.SubTreePanel.AvailableTree" and
			// "wizard.SubTreePanel.SelectedTree", so both trees can share one Properties object.
			availTree.saveState(prop, part + ".SubTreePanel.AvailableTree");
			selTree.saveState(prop, part + ".SubTreePanel.SelectedTree");
		}

	public void restoreState( Properties prop, String part )
		{
			// Uses the same suffixes as saveState, so state only comes back when the same part
			// string is passed to both.
			availTree.restoreState(prop, part + ".SubTreePanel.AvailableTree");
			selTree.restoreState(prop, part + ".SubTreePanel.SelectedTree");
		}
	}
