/*
 * Top panel that holds two tabs, the correspondent generator and the document generator, in a
 * ReactionTabbedPane. It offers one "Создать" action that forwards to the first action of the
 * current tab. The tabbed pane receives this panel as its change component. setCurrentComponent
 * keeps only components that implement IReactionContent, so Create always targets the last such
 * tab. Tab state is saved and restored under the key part + ".GeneratorTP".
 */
package ru.priretec.courier.doc.generator;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.courier.doc.generator.view.DocumentsGeneratorView;
import ru.priretec.courier.doc.generator.view.ExternalOrgListGeneratorView;

public class MainAdminPanel extends JPanel implements IStateable, IChangeComponent, IReactionContent
{
	private static final long serialVersionUID = -4776247105604680852L;
	private ReactionTabbedPane tp;
	private ExternalOrgListGeneratorView externalOrgListGeneratorView;
	private DocumentsGeneratorView documentsGeneratorView;

	private ActionList actionList;
	protected IReactionContent reactionContent;

	/**
	 * @throws Exception
	 */
	public MainAdminPanel ( ) throws Exception
	{
		super( new BorderLayout() );

		initComponents();
	}

	private void initComponents() throws Exception
	{
		// Passing this lets the tabbed pane report tab switches through setCurrentComponent.
		tp = new ReactionTabbedPane( this );

		externalOrgListGeneratorView = new ExternalOrgListGeneratorView();
		tp.addTab( "Корреспонденты", null, externalOrgListGeneratorView, "Генератор корреспондентов" );

		documentsGeneratorView = new DocumentsGeneratorView();
		tp.addTab( "Документы", null, documentsGeneratorView, "Генератор документов" );

		// Registered after both tabs are added.
		tp.registerChangeListener();

		add( tp, BorderLayout.CENTER );
		// Sets the correspondent tab as the Create target before any tab switch is reported.
		setCurrentComponent( externalOrgListGeneratorView );

		actionList = new ActionList();
		{
			//Add
			actionList.addAction( new Create() );
		}
	}

	/**
	 * Components that are not IReactionContent are ignored, and reactionContent keeps its previous
	 * value.
	 */
	public void setCurrentComponent( Component comp )
	{
		if( comp instanceof IReactionContent )
		{
			reactionContent = (IReactionContent)comp;
		}
	}

	public void saveState( Properties prop, String part )
	{
		// Состояние вкладок ReactionTabbedPane
		if( tp != null )
		{
			// With part "main", the key becomes "main.GeneratorTP".
			tp.saveState( prop, part + ".GeneratorTP" );
		}
	}

	public void restoreState( Properties prop, String part )
	{
		// Состояние вкладок ReactionTabbedPane
		if( tp != null )
		{
			tp.restoreState( prop, part + ".GeneratorTP" );
		}
	}

	//***************************************************************
	//IReactionContent (Interface)
	//***************************************************************	   

	@Override
	public ActionList getActionList()
	{
		return actionList;
	}

	/**
	 * Передает действие первому действию текущей вкладки
	 */
	class Create extends IconAction
	{
		private static final long serialVersionUID = -5870466215257427897L;

		Create ( )
		{
			super( "Создать", "Создать", "com/priretec/ui/image/", "add.gif" );
		}

		@Override
		public void actionPerformed( ActionEvent evt )
		{
			if( reactionContent != null )
			{
				// Sends the same event to the first action of the current tab's list; an empty
				// list there throws IndexOutOfBoundsException.
				reactionContent.getActionList().getActionList().get( 0 ) .actionPerformed( evt );
			}
		}
	}
}
