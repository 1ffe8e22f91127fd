/*
 * Provides the search, edit, copy, add and delete actions for dictionary records, with every step
 * delegated to an IActionIntermediator. Each record action follows the same path: fetch or create
 * a row through the intermediator, build its dialog, show it, and on RET_OK read back the edited
 * row and hand it to the intermediator for storing. setSelectedRow re-evaluates which actions are
 * enabled. setDict and setIntermediator reset the selection to -1 and mark a filter pass as
 * pending, which runs on the next updateActions. Failures are reported in an error box placed
 * relative to the parent component.
 */
package com.priretec.common.view;

import com.priretec.qrefui.Messages;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Search, edit, copy, add and delete actions for dictionary records.
 * The actions are enabled according to the selected row.
 */
public class DictActions extends ActionList
	{
	/**
	 * Indexed by role: 0 search, 1 edit, 2 copy, 3 add, 4 delete. doEdit and updateActions depend
	 * on this order.
	 */
	private Action[] actions;
	private Component parent;
	protected Properties stateHolder;
	protected IDictAccess dict;
	/**
	 * The value -1 means no row is selected. Both setters that swap the data source reset it to
	 * -1.
	 */
	protected int selectedRow;
	private IActionIntermediator med;
	/**
	 * Set by setDict and setIntermediator, and consumed once by updateActions, so the filter step
	 * runs only after a new source is attached.
	 */
	private boolean filterPending;

	public DictActions( Properties stateHolder, Component parent )
		{
		this.stateHolder = stateHolder;
		this.parent = parent;
		fillActions();
		}

	public void doEdit( ActionEvent evt )
		{
		// Runs the edit action directly. It is not checked against the enabled state, so
		// PropertyAction's own null-row guard is what stops it when nothing is selected.
		actions[1].actionPerformed( evt );
		}

	/**
	 * @param stateHolder The stateHolder to set.
	 */
	public void setStateHolder( Properties stateHolder )
		{
		this.stateHolder = stateHolder;
		}

	/**
	 *
	 * @param im
	 */
	public void setIntermediator( IActionIntermediator im )
		{
		med = im;
		selectedRow = -1;
		filterPending = true;
		}

	public void setSelectedRow( int row )
		{
		selectedRow = row;
		updateActions();
		}

	/**
	 * @param dict The dict to set.
	 */
	public void setDict( IDictAccess dict )
		{
		selectedRow = -1;
		this.dict = dict;
		filterPending = true;
		}

	public void updateFilter( boolean large ) throws Exception
		{
		// When large is true, the search action runs with a null event. When it is false, this
		// branch needs dict to be set, because it clears that dictionary's filter.
		if( large != false )
			{
			// invoke action "search reccord"
			// only if if dictionary is recognized as large
			actions[0].actionPerformed( null );
			}
		else
			{
			// in else case drop filter
			dict.setFilter( null );
			}
		}

	protected String getStateName()
		{
		// Builds a key from the dictionary's system name; for example, the system name "X" gives
		// ".X.DictPropertyDlg".
		return "." + dict.getSystemName() + ".DictPropertyDlg";
		}

	protected void fillActions()
		{
		actions = new IconAction[5];
		actions[0] = new SearchAction();
		actions[1] = new PropertyAction();
		actions[2] = new CopyAction();
		actions[3] = new AddAction();
		actions[4] = new DeleteAction();
		for( int i = 0; i < actions.length; i++ )
			{
			// All actions start disabled. They are registered with the ActionList in index order,
			// and only updateActions enables them.
			actions[i].setEnabled( false );
			super.addAction( actions[i] );
			}
		}

	protected void updateActions()
		{
		boolean selected = selectedRow != -1;
		actions[0].setEnabled( true );
		actions[1].setEnabled( selected );
		// For example, with row 3 selected and a read-only intermediator, search and edit are
		// enabled, while copy, add and delete are disabled. Add ignores the selection and depends
		// only on whether the intermediator is writable.
		selected &= ( med != null && med.isReadOnly() == false );
		actions[2].setEnabled( selected );
		actions[3].setEnabled( med != null && med.isReadOnly() == false );
		actions[4].setEnabled( selected );

		try
			{
			// On a large dictionary this runs the search action, which opens the filter dialog, once
			// after the dictionary or intermediator is set. Otherwise the dictionary filter is cleared.
			if( filterPending )
				{
				filterPending = false;
				updateFilter( med.mustFiltered() );
				}
			}
		catch( Exception ex )
			{
			}
		}

	private class SearchAction extends IconAction
		{
		SearchAction()
			{
			super( Messages.getString( "DictViewDlg.search" ),
			       Messages.getString( "DictViewDlg.search" ),
			       "com/priretec/ui/image/",
			       "search.gif" );
			}

		public void actionPerformed( ActionEvent e )
			{
			// With no intermediator attached, the search does nothing.
			if( med == null )
				{
				return;
				}

			try
				{
				Object row = med.getFilterRow();
				OKCancelDlg dlg = med.createFilterDialog( row );
				dlg.pack();
				// Only status RET_OK is treated as confirmation. Any other status leaves the filter
				// unchanged.
				if( viewPropDialod( dlg ) == OKCancelDlg.RET_OK )
					{
					// The no-argument getFilterRow supplies the initial row for the dialog, and
					// this overload reads back what the user entered.
					row = med.getFilterRow( dlg );
					med.setFilter( row );
					}
				}
			catch( Exception ex )
				{
				showErrorMessage( "DictViewDlg.databaseChangeError", ex );
				}
			}
		}

	private class PropertyAction extends IconAction
		{
		PropertyAction()
			{
			super( Messages.getString( "DictViewDlg.editing" ),
			       Messages.getString( "DictViewDlg.editSelectedRecord" ),
			       "com/priretec/ui/image/",
			       "property.gif" );
			setEnabled( false );
			}

		public void actionPerformed( ActionEvent e )
			{
			try
				{
				Object row = med.getRow( selectedRow );
				if( row == null )
					{
					// A null row ends the action silently. DictIntermediator returns null for row
					// index -1.
					return;
					}

				OKCancelDlg dlg = med.createPropertyDialog( row );
				dlg.pack();
				if( viewPropDialod( dlg ) == OKCancelDlg.RET_OK )
					{
					row = med.getEditedRow( dlg );
					if( row == null )
						{
						// A null edited row aborts the update, and no message is shown.
						return;
						}
					med.updateRow( selectedRow, row );
					}
				}
			catch( Exception ex )
				{
				showErrorMessage( "DictViewDlg.databaseChangeError", ex );
				}
			}
		}

	private class CopyAction extends IconAction
		{
		CopyAction()
			{
			super( Messages.getString( "DictViewDlg.copy" ),
			       Messages.getString( "DictViewDlg.copySelectedRecord" ),
			       "com/priretec/ui/image/",
			       "copy.gif" );
			setEnabled( false );
			}

		public void actionPerformed( ActionEvent e )
			{
			try
				{
				// The selected row only seeds the dialog. The confirmed result is added as a new
				// record, and the original is left unchanged.
				Object row = med.getRow( selectedRow );
				if( row == null )
					{
					return;
					}

				OKCancelDlg dlg = med.createCopyDialog( row );
				dlg.pack();
				if( viewPropDialod( dlg ) == OKCancelDlg.RET_OK )
					{
					row = med.getEditedRow( dlg );
					if( row == null )
						{
						return;
						}
					med.addRow( row );
					}
				}
			catch( Exception ex )
				{
				showErrorMessage( "DictViewDlg.errorAddingToDatabase", ex );
				}
			}
		}

	private class AddAction extends IconAction
		{
		AddAction()
			{
			super( Messages.getString( "DictViewDlg.add" ),
			       Messages.getString( "DictViewDlg.addNewRecord" ),
			       "com/priretec/ui/image/",
			       "add.gif" );
			}

		public void actionPerformed( ActionEvent e )
			{
			try
				{
				// Unlike copy, this starts from a new row supplied by the intermediator, but it
				// reuses the copy dialog and the addRow path.
				Object row = med.createRow();
				if( row == null )
					{
					return;
					}

				OKCancelDlg dlg = med.createCopyDialog( row );
				dlg.pack();
				if( viewPropDialod( dlg ) == OKCancelDlg.RET_OK )
					{
					row = med.getEditedRow( dlg );
					if( row == null )
						{
						return;
						}
					med.addRow( row );
					}
				}
			catch( Exception ex )
				{
				showErrorMessage( "DictViewDlg.errorAddingToDatabase", ex );
				}
			}
		}

	private class DeleteAction extends IconAction
		{
		DeleteAction()
			{
			super( Messages.getString( "DictViewDlg.delete" ),
			       Messages.getString( "DictViewDlg.deleteSelectedRecord" ),
			       "com/priretec/ui/image/",
			       "delete.gif" );
			setEnabled( false );
			}

		public void actionPerformed( ActionEvent e )
			{
			try
				{
				// Checked here as well as by the enabled state, because a negative index must
				// never reach deleteRow.
				if( selectedRow < 0 )
					{
					return;
					}
				// ask about record deletion confirmation
				int answer = JOptionPane.showConfirmDialog( getOwner(),
				                                            Messages.getString( "DictViewDlg.recordDeletionConfirmation" ),
				                                            Messages.getString( "DictViewDlg.confirmation" ),
				                                            JOptionPane.YES_NO_OPTION );
				// Any answer other than YES, including closing the dialog, cancels the deletion.
				if( answer != JOptionPane.YES_OPTION )
					{
					return;
					}
				med.deleteRow( selectedRow );
				}
			catch( Exception ex )
				{
				showErrorMessage( "DictViewDlg.errorDeletingFromDatabase", ex );
				}
			}
		}

	protected int viewPropDialod( OKCancelDlg dlg )
		{
		// The status is read as soon as setVisible returns, so it reflects the user's choice only
		// when the dialog blocks until it is closed.
		dlg.setVisible( true );
		return dlg.getReturnStatus();
		}

	private void showErrorMessage( String id, Throwable ex )
		{
		// The id is a message key, resolved through Messages before it is shown with the
		// exception.
		MsgBox.showErrorMessage( parent,
		                         Messages.getString( id ),
		                         ex );
		}

	private Window getOwner()
		{
		// Returns null when the parent is not inside a window; the confirmation dialog then has no
		// owner.
		return SwingUtilities.getWindowAncestor( parent );
		}
	}
