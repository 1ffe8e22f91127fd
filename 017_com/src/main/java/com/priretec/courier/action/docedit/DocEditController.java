/*
 * Opens documents in edit windows and keeps a shared static registry of the open controllers, so
 * that a document already on screen is brought forward instead of being opened twice. The factory
 * methods pick a dialog or a frame and call init, which builds the panel, menus and navigation
 * actions, then installs the document and a window listener that locks the document on open and
 * unlocks it on close. The four inner actions step through the static folderView, either one
 * document at a time or to the next document of the same type. They reuse this window when the
 * type matches and replace it with a new frame otherwise. closeEditFrame and dispose save the
 * window state, release listeners and take the controller out of the registry.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.event.ComponentCreationRegistration;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComboBox;

/**
 * Управляет отображением полей документа, а также взаимодействием этих
 * отображений с элементами графического интерфейса.
 */
public class DocEditController implements IOwnerEditPanel, DocChangeListener, IDocEditCallback
{
	/**
	 * Идентификатор окна редактирования документа.
	 */
	public static final String EDIT_FRAME_ID = "DocEditFrame";
	
	/**
	 * папка с возможностью открытия документа для редактирования
	 */
	private static IFolderView folderView = null;

	/**
	 * Отображения редактируемых документов
	 */
	private static final List frameList = new ArrayList();

	/**
	 * Menu bar name handed to createPanel when the panel is built in initActions.
	 */
	static final String MENU_BAR_NAME = "EditFrameMenu";
	/**
	 * Tool bar name handed to createPanel together with MENU_BAR_NAME.
	 */
	static final String TOOL_BAR_NAME = "EditFrameToolBar";

	/**
	 * Мульти-действие для просмотра следующего документа.
	 */
	private MultiAction nextDocMultiAction = null;

	/**
	 * Мульти-действие для просмотра предыдущего документа.
	 */
	private MultiAction prevDocMultiAction = null;

	/**
	 * Действие для просмотра следующего документа данной папки.
	 */
	private final NextDocAction nextDocAction = new NextDocAction();

	/**
	 * Действие для просмотра предыдущего документа данной папки.
	 */
	private final PrevDocAction prevDocAction = new PrevDocAction();

	/**
	 * Действие для просмотра следующего документа такого же типа в данной
	 * папке.
	 */
	private final NextDocSameTypeAction nextDocSameTypeAction = new NextDocSameTypeAction();

	/**
	 * Действие для просмотра предыдущего документа такого же типа в данной
	 * папке.
	 */
	private final PrevDocSameTypeAction prevDocSameTypeAction = new PrevDocSameTypeAction();

	/**
	 * Parent window. It is set only for dialogs or through setOwner, so it stays null for frames
	 * made by createDocEditFrame.
	 */
	private Window owner = null;
	/**
	 * Wraps the JFrame or JDialog. It must be assigned before init, which sets its root pane.
	 */
	private WindowController windowController = null;
	/**
	 * Holds the current document and its panel. Most methods here delegate to it, so it is null
	 * only until init runs.
	 */
	private EditPanelController editPanelController = null;

	/**
	 * The folder view is static, so every open controller navigates through the same folder.
	 */
	public static IFolderView getFolderView()
	{
		return folderView;
	}
	
	public static void setFolderView(IFolderView v)
	{
		folderView = v;
	}

	/**
	 * Ищет отображение для указанного документа.
	 *
	 * @param doc Документ.
	 *
	 * @return Отображение <CODE>DocEditFrame</CODE> или {@code null}, если такое
	 *         отображение отсутствует.
	 */
	public static DocEditController findFrameForDoc(final Doc doc)
	{
		DocEditController doccontroller = null;
		// Locks the registry so that additions and removals from other threads cannot change it
		// during the scan.
		synchronized (frameList)
		{
			for (Iterator it = frameList.iterator(); it.hasNext();)
			{
				final DocEditController candidate = (DocEditController) it.next();
				// Matching uses Doc.equals on each controller's current document; the first match
				// wins, and null is returned when there is none.
				if (doc.equals(candidate.editPanelController.getCurrentDoc()))
				{
					doccontroller = candidate;
					break;
				}
			}
			return doccontroller;
		}
	}

	/**
	 * Заносит отображение в список.
	 *
	 * @param controller Отображение <CODE>DocEditFrame</CODE>.
	 */
	public static void addFrame(final DocEditController controller)
	{
		synchronized (frameList)
		{
			frameList.add(controller);
		}
	}

	/**
	 * Исключает отображение из списка открытых.
	 *
	 * @param controller Отображение <CODE>DocEditFrame</CODE>.
	 */
	public static void removeFrame(final DocEditController controller)
	{
		synchronized (frameList)
		{
			frameList.remove(controller);
		}
	}

	/**
	 * Возвращает список, содержащий все открытые отображения.
	 *
	 * @return возвращает перечислении всех открытых отображений.
	 */
	public static Enumeration getFrameList()
	{
		// The enumeration walks the live shared list, so frames closed while it is being read
		// change what it yields.
		return Collections.enumeration(Collections.synchronizedList(frameList));
	}

	public static DocEditController createDocEditFrameController(final Doc doc,
			final Window ownerWindow) throws Exception
	{
		final DocType docType = doc.getType();
		final DocFrameConfig config = DocFrameConfig.getInstance();
		final String defaultFrameType = config.getFrameType(docType);
		return createDocEditFrameController(doc, ownerWindow, defaultFrameType);
	}

	public static DocEditController createDocEditFrameController(final Doc doc, final Window ownerWindow,
			final String frameType) throws Exception
	{
		DocEditController docEditFrame;
		// A dialog is chosen either when the configured type is "Dialog" or when the owner is
		// itself a Dialog. An owning dialog therefore overrides a "Frame" setting.
		if (("Dialog".compareTo(frameType) == 0) || (ownerWindow instanceof Dialog))
		{
			docEditFrame = createDocEditDialog(doc, ownerWindow);
		}
		else
		{
			// Any other frame type is expected to be "Frame"; with assertions disabled it still
			// falls through to a frame.
			assert ("Frame".compareTo(frameType) == 0);
			docEditFrame = createDocEditFrame(doc);
		}
		return docEditFrame;
	}

	private static DocEditController createDocEditFrame(final Doc doc) throws Exception
	{
		DocEditController docController = new DocEditController();
		// The window controller must exist before init, because init installs the root pane into
		// it.
		docController.windowController = WindowController.createJFrameDelegationManager(docController,
				doc.getType().getName());
		docController.init(doc);
		return docController;
	}

	private static DocEditController createDocEditDialog(final Doc doc, final Window ownerWindow) throws Exception
	{
		DocEditController docController = new DocEditController();
		// Only dialogs keep the owner window; frames are created without one.
		docController.owner = ownerWindow;
		docController.windowController = WindowController.createJDialogDelegationManager(docController,
				doc.getType().getName());
		docController.init(doc);
		return docController;
	}

	DocEditController()
	{
	}

	/**
	 * Builds the panel and the window for documents of one type; the document is set afterwards.
	 */
	void init(final DocType docType) throws Exception
	{
		// The order matters: the panel is created first, then its root pane is put in the window,
		// and initActions builds the menus that the multi-actions are looked up from. Packing and
		// centering come after the locale is set, so sizes reflect the final texts.
		editPanelController = new EditPanelController();
		windowController.setRootPane(editPanelController.getEditPanelAsJRootPane());
		initActions(docType);

		String localeName = editPanelController.getLocaleName();
		windowController.setLocale(localeName);
		windowController.packWindow();
		windowController.centerWindow();

		// Announces the finished controller only after its window is packed and centered.
		ComponentCreationRegistration.fireComponentCreated(this);
	}

	void init(final Doc doc) throws Exception
	{
		init(doc.getType());

		// setDoc sees no previous document here, so it takes the setNewDoc path and registers this
		// controller in frameList.
		setDoc(doc);
		// Clears the modified flag so that loading the document does not count as a user change.
		editPanelController.setModified(false);

		// Блокирует документ и отмечает его как редактируемый на время открытия окна.
		final WindowAdapter docEditStateListener = new WindowAdapter()
		{
			public void windowOpened(final WindowEvent evt)
			{
				try
				{
					// The lock is taken before the edit flag is set; a DocLockedException skips
					// the flag and is only logged at debug level.
					SMLManager.getInstance().lockDocument(doc);
					doc.setIsBeingEdited(true);
				}
				catch (final DocLockedException e)
				{
					if (Msg.isDebugLevel())
					{
						Msg.message(Msg.DEBUG, ">>> "
								+ "DocEditController.windowOpened.setIsBeingEdited: ");
						Msg.logStackTrace(e);
					}
				}
			}

			public void windowClosed(final WindowEvent evt)
			{
				try
				{
					// The document is locked again so the flag can be cleared, then unlocked. If
					// locking fails, the flag stays set and the document is not unlocked.
					SMLManager.getInstance().lockDocument(doc);
					doc.setIsBeingEdited(false);
					SMLManager.getInstance().unlockDocument(doc, false);
				}
				catch (final DocLockedException e)
				{
					if (Msg.isDebugLevel())
					{
						Msg.message(Msg.DEBUG, ">>> " + "DocEditController.windowClosed.setIsBeingEdited: ");
						Msg.logStackTrace(e);
					}
				}
			}
		};
		windowController.addWindowAdapter(docEditStateListener);
	}

	public void dispose()
	{
		editPanelController.removeActions();
		// Assumes a current document is set; the listener was added in setNewDoc.
		editPanelController.getCurrentDoc().removeDocChangeListener(this);

		// Закрываем раскрытые комбо-боксы.
		closeComboBoxes(editPanelController.getEditPanelAsContainer());

		// The window is disposed before the controller leaves the registry, so findFrameForDoc can
		// still return it during disposal.
		windowController.disposeWindow();

		removeFrame(this);
	}

	public Window getWindowOwner()
	{
		return owner;
	}

	/**
	 * Walks the component tree depth first and hides the popup of every JComboBox.
	 */
	private void closeComboBoxes(final Container container)
	{
		for (int n = 0; n < container.getComponentCount(); n++)
		{
			final Component component = container.getComponent(n);
			// JComboBox is also a Container, so it is tested first and its own children are not
			// searched.
			if (component instanceof JComboBox)
			{
				final JComboBox comboBox = (JComboBox) component;
				comboBox.hidePopup();
			}
			else if (component instanceof Container)
			{
				closeComboBoxes((Container) component);
			}
		}
	}

	/**
	 * Инициализация действий.
	 */
	void initActions(final DocType docType) throws Exception
	{
		editPanelController.createPanel(docType, MENU_BAR_NAME, TOOL_BAR_NAME);

		// Регистрируем мульти-действие для просмотра следующего
		// документа.
		nextDocMultiAction = (MultiAction) editPanelController.getAction("EditFrameNextDocAction");

		// Регистрируем мульти-действие для просмотра предыдущего
		// документа.
		prevDocMultiAction = (MultiAction) editPanelController.getAction("EditFramePrevDocAction");

		ActionList actionList;

		// Добавляем действие для просмотра следующего документа текущей
		// папки в мульти-действие.
		actionList = new ActionList();
		// Within each list the plain step comes before the same-type step.
		actionList.addAction(nextDocAction);
		actionList.addAction(nextDocSameTypeAction);
		nextDocMultiAction.setActionList(actionList);

		// Добавляем действие для просмотра предыдущего документа данной
		// папки в мульти-действие.
		actionList = new ActionList();
		actionList.addAction(prevDocAction);
		actionList.addAction(prevDocSameTypeAction);
		prevDocMultiAction.setActionList(actionList);
	}

	/**
	 * Puts the given navigation actions in place of this controller's own ones.
	 */
	void initActions(final DocAction nextDoc, final DocAction nextDocSameType, final DocAction prevDoc,
			final DocAction prevDocSameType)
	{
		ActionList actionList = new ActionList();
		actionList.addAction(nextDoc);
		actionList.addAction(nextDocSameType);
		nextDocMultiAction.setActionList(actionList);
		nextDoc.setParentMultiAction(nextDocMultiAction);
		nextDocSameType.setParentMultiAction(nextDocMultiAction);

		actionList = new ActionList();
		actionList.addAction(prevDoc);
		actionList.addAction(prevDocSameType);
		prevDocMultiAction.setActionList(actionList);
		prevDoc.setParentMultiAction(prevDocMultiAction);
		prevDocSameType.setParentMultiAction(prevDocMultiAction);
	}

	void setOwner(final Window owner)
	{
		this.owner = owner;
	}

	public Doc getDoc()
	{
		return editPanelController.getCurrentDoc();
	}

	boolean closeDoc()
	{
		return editPanelController.closeDoc();
	}

	boolean isSameType(final Doc doc)
	{
		return getDoc().getType().equals(doc.getType());
	}

	String getStatePart()
	{
		return editPanelController.getStatePart();
	}

	Doc findNextDoc()
	{
		return findNextDoc(getDoc());
	}

	Doc findPrevDoc()
	{
		return findPrevDoc(getDoc());
	}

	/**
	 * Steps forward until a document of the current type is found or the folder ends, in which
	 * case it returns null. For folder [A:t1, B:t2, C:t1] with A current, it skips B and returns
	 * C.
	 */
	Doc findNextDocSameType()
	{
		Doc doc = getDoc();
		while ((doc = findNextDoc(doc)) != null && !isSameType(doc));
		return doc;
	}

	Doc findPrevDocSameType()
	{
		Doc doc = getDoc();
		while ((doc = findPrevDoc(doc)) != null && !isSameType(doc));
		return doc;
	}

	/**
	 * Returns null when no folder view is set, which ends the same-type searches at once.
	 */
	private static Doc findNextDoc(final Doc doc)
	{
		return folderView == null ? null : folderView.getNextDoc(doc);
	}

	private static Doc findPrevDoc(final Doc doc)
	{
		return folderView == null ? null : folderView.getPrevDoc(doc);
	}

	/**
	 * Устанавливает документ, открываемый для просмотра или редактирования.
	 *
	 * @param doc Документ.
	 */
	public void setDoc(final Doc doc) throws Exception
	{
		// A null document is ignored.
		if (doc != null)
		{
			final Doc prevdoc = editPanelController.getCurrentDoc();
			if (prevdoc != null)
			{
				// Same type: the panel is reused. The listener is moved to the new document, and
				// the controller is taken out of the registry and added back by setNewDoc.
				if (prevdoc.getType().equals(doc.getType()))
				{
					prevdoc.removeDocChangeListener(this);
					removeFrame(this);
					setNewDoc(doc);
				}
				else
				{
					// Different type: this controller is closed and disposed first, and the
					// document opens in a new frame, even when this window was a dialog. If
					// closing is refused, nothing changes.
					if (closeEditFrame())
					{
						final DocEditController newDoc;
						newDoc = createDocEditFrame(doc);
						// The new frame starts from this controller's saved state holder and state
						// part.
						newDoc.restoreState(editPanelController.getStateHolder(), editPanelController.getStatePart());
						newDoc.setVisible(true);
					}
				}
			}
			else
			{
				setNewDoc(doc);
			}
		}
	}

	/**
	 * The document is set first, because the title, the same-type labels and the enablement below
	 * all read the current document. The listener and the registry entry come last.
	 */
	private void setNewDoc(final Doc doc) throws Exception
	{
		editPanelController.setDoc(doc);
		windowController.setTitle(editPanelController.getDocTitle());
		updateActions();
		folderViewChanged();
		doc.addDocChangeListener(this);
		addFrame(this);
	}

	public void setVisible(final boolean perm)
	{
		windowController.setWindowVisible(perm);
	}

	public void docContentChanged(final DocChangeEvent evt)
	{
	}

	public void docStateChanged(final DocChangeEvent evt)
	{
		// Keeps the window title in step with the document's state, for example after a save.
		windowController.setTitle(editPanelController.getDocTitle());
	}

	public boolean isContentActual()
	{
		return editPanelController.isContentActual();
	}

	/**
	 * Puts the current type into the labels and tooltips of the same-type actions.
	 */
	private void updateActions()
	{
		final Doc doc = editPanelController.getCurrentDoc();
		final DocType type = doc.getType();

		nextDocSameTypeAction.setType(type);
		prevDocSameTypeAction.setType(type);
	}

	void setEditPanelController(final EditPanelController editPanelController)
	{
		this.editPanelController = editPanelController;
	}

	void setWindowController(final WindowController windowController)
	{
		this.windowController = windowController;
	}

	/**
	 * Устанавливает или снимает признак модификации данных.
	 *
	 * @param modification изменения.
	 */
	public void setModified(final boolean modification)
	{
		editPanelController.setModified(modification);
	}

	public Action getPrintAction()
	{
		return editPanelController.getPrintAction();
	}

	/**
	 * Обновляет доступность действий перехода по документам в связи с
	 * изменением папки.
	 */
	public void folderViewChanged()
	{
		final Doc doc = editPanelController.getCurrentDoc();
		if (doc != null)
		{
			final Doc prevDoc = folderView.getPrevDoc(doc);
			prevDocMultiAction.setEnabled(prevDoc != null);

			final Doc nextDoc = folderView.getNextDoc(doc);
			nextDocMultiAction.setEnabled(nextDoc != null);

			// Walks backward until a document of the same type turns up. For [A:t1, B:t2, C:t1]
			// with C current, it passes B and finds A, so the previous same-type action is
			// enabled.
			boolean havePrevSameTypedDoc = false;
			Doc tmpDoc = doc;
			while ((tmpDoc = folderView.getPrevDoc(tmpDoc)) != null)
			{
				if (tmpDoc.getType().equals(doc.getType()))
				{
					havePrevSameTypedDoc = true;
					break;
				}
			}
			prevDocSameTypeAction.setEnabled(havePrevSameTypedDoc);

			boolean haveNextSameTypedDoc = false;
			tmpDoc = doc;
			// Forward counterpart of the loop above. With C last in the folder, the first step
			// returns null, and both next actions end up disabled.
			do
			{
				tmpDoc = folderView.getNextDoc(tmpDoc);
				if (tmpDoc == null)
				{
					break;
				}
				if (tmpDoc.getType().equals(doc.getType()))
				{
					haveNextSameTypedDoc = true;
					break;
				}
			} while (true);
			nextDocSameTypeAction.setEnabled(haveNextSameTypedDoc);
		}
	}

	public Window getWindow()
	{
		return windowController.getEditWindow();
	}

	public Properties getStateHolder()
	{
		return editPanelController.getStateHolder();
	}

	public EditPanel getEditPanel()
	{
		return editPanelController.getEditPanel();
	}

	public void requestFocus()
	{
		windowController.requestFocus();
	}

	public void setState(final int state)
	{
		windowController.setFrameState(state);
	}

	public int getFrameState()
	{
		return windowController.getFrameState();
	}

	public boolean closeEditFrame()
	{
		// A false result from closeDoc leaves the window open and skips both saving and disposal.
		boolean result = editPanelController.closeDoc();
		if (result)
		{
			final Properties stateHolder = editPanelController.getStateHolder();
			if (stateHolder != null)
			{
				// State is saved before dispose, while the panel and window still exist.
				saveState(editPanelController.getStateHolder(), editPanelController.getStatePart());
			}
			dispose();
		}
		return result;
	}

	void saveState(final Properties config, final String statePart)
	{
		// Panel state is stored under statePart, and window state under a store name derived from
		// it, in the same Properties.
		editPanelController.saveState(config, statePart);
		final String storeName = editPanelController.getStoreName(statePart);
		windowController.saveState(config, storeName);
	}

	public void restoreState(final Properties myStorage, final String statePart)
	{
		// The restore is bracketed by lockLinkActions and unlockLinkActions, and the window state
		// is restored after the panel state.
		editPanelController.lockLinkActions();
		editPanelController.restoreState(myStorage, statePart);
		final String storeName = editPanelController.getStoreName(statePart);

		windowController.restoreState(myStorage, storeName);
		editPanelController.unlockLinkActions();
	}

	/**
	 * Closes all edit frames.
	 */
	public static boolean isCloseAllEditFrames()
	{
		boolean closeResult = true;
		// Always takes the first entry. A successful closeEditFrame disposes that controller and
		// removes it from the list, so the loop advances; the first refusal stops it and returns
		// false.
		while (!frameList.isEmpty() && closeResult)
		{
			final DocEditController frame = (DocEditController) frameList.get(0);
			if (frame == null)
			{
				// Null entries are dropped so that they cannot stall the loop.
				frameList.remove(frame);
			}
			else
			{
				closeResult = frame.closeEditFrame();
			}
		}
		return closeResult;
	}

	/**
	 * Перейти на следующий документ в папке.
	 */
	class NextDocAction extends IconAction
	{
		NextDocAction()
		{
			super("Следующий документ", "Показать следующий документ");
		}

		public void actionPerformed(final ActionEvent evt)
		{
			if (nextDocMultiAction != null)
			{
				// Marks this action as the multi-action's current choice.
				nextDocMultiAction.setCurrentAction(this);
			}

			if (folderView != null)
			{
				final Doc currDoc = editPanelController.getCurrentDoc();
				final Doc newdoc = folderView.getNextDoc(currDoc);
				if (newdoc != null)
				{
					// If the next document is already open in another controller, that window is
					// restored from a minimized state, focused and refreshed, and this window
					// keeps its document.
					final DocEditController docEditFrame = DocEditController.findFrameForDoc(newdoc);
					if (docEditFrame != null)
					{
						docEditFrame.setState(Frame.NORMAL);
						docEditFrame.requestFocus();
						docEditFrame.folderViewChanged();
					}
					else
					{
						// The current document must close successfully before it is replaced.
						// setDoc then either reuses this window or opens a new frame.
						if (editPanelController.closeDoc())
						{
							try
							{
								setDoc(newdoc);
								editPanelController.setModified(false);
								folderViewChanged();
							}
							catch (Throwable th)
							{
								// Any failure while switching documents is shown to the user in a
								// message box and not thrown on.
								MsgBox.showErrorMessage((Component) editPanelController.getEditPanelAsContainer(),
										"Ошибка при открытии следующего документа:", th);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Перейти на следующий документ того же типа в папке.
	 */
	class NextDocSameTypeAction extends IconAction
	{
		private static final String NEXT_DOC_TITLE = "Следующий документ типа ";
		private static final String NEXT_DOC_TOOLTIP = "Показать следующий документ типа ";

		NextDocSameTypeAction()
		{
			super(NEXT_DOC_TITLE, NEXT_DOC_TOOLTIP);
		}

		public void actionPerformed(final ActionEvent evt)
		{
			if (nextDocMultiAction != null)
			{
				nextDocMultiAction.setCurrentAction(this);
			}

			if (folderView != null)
			{
				final Doc currDoc = editPanelController.getCurrentDoc();
				Doc newdoc = currDoc;
				boolean docChosen = false;
				// The loop ends when a same-type document is handled or the folder runs out. Each
				// step compares against the current document's type.
				while (newdoc != null && !docChosen)
				{
					newdoc = folderView.getNextDoc(newdoc);
					if (newdoc != null && editPanelController.getCurrentDoc().getType().equals(newdoc.getType()))
					{
						docChosen = true;
						final DocEditController docEditFrame = DocEditController.findFrameForDoc(newdoc);
						if (docEditFrame != null)
						{
							docEditFrame.setState(Frame.NORMAL);
							docEditFrame.requestFocus();
							docEditFrame.folderViewChanged();
						}
						else
						{
							if (editPanelController.closeDoc())
							{
								try
								{
									setDoc(newdoc);
									editPanelController.setModified(false);
									folderViewChanged();
								}
								catch (Throwable th)
								{
									MsgBox.showErrorMessage((Component) editPanelController.getEditPanelAsContainer(),
											"Ошибка при открытии следующего документа:", th);
								}
							}
						}
					}
				}
			}
		}

		public void setType(final DocType type)
		{
			// The label becomes the base title followed by the type's string form. The same buffer
			// is cleared and reused for the tooltip.
			StringBuffer text = new StringBuffer(NEXT_DOC_TITLE).append(type);
			putValue(NAME, text.toString());

			text.setLength(0);
			text.append(NEXT_DOC_TOOLTIP).append(type);
			putValue(SHORT_DESCRIPTION, text.toString());
		}
	}

	/**
	 * Перейти на предыдущий документ в папке.
	 */
	class PrevDocAction extends IconAction
	{
		PrevDocAction()
		{
			super("Предыдущий документ", "Показать предыдущий документ");
		}

		public void actionPerformed(final ActionEvent evt)
		{
			if (prevDocMultiAction != null)
			{
				prevDocMultiAction.setCurrentAction(this);
			}

			if (folderView != null)
			{
				final Doc currDoc = editPanelController.getCurrentDoc();
				final Doc newdoc = folderView.getPrevDoc(currDoc);
				if (newdoc != null)
				{
					// Same handling as the forward action: an already open document is brought
					// forward, otherwise this window switches to it.
					final DocEditController docEditFrame = DocEditController.findFrameForDoc(newdoc);
					if (docEditFrame != null)
					{
						docEditFrame.setState(Frame.NORMAL);
						docEditFrame.requestFocus();
						docEditFrame.folderViewChanged();
					}
					else
					{
						if (editPanelController.closeDoc())
						{
							try
							{
								setDoc(newdoc);
								editPanelController.setModified(false);
								folderViewChanged();
							}
							catch (Throwable th)
							{
								MsgBox.showErrorMessage((Component) editPanelController.getEditPanelAsContainer(),
										"Ошибка при открытии предыдущего документа:", th);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Перейти на предыдущий документ того же типа в папке.
	 */
	class PrevDocSameTypeAction extends IconAction
	{
		private static final String PREV_DOC_TITLE = "Предыдущий документ типа ";
		private static final String PREV_DOC_TOOLTIP = "Показать предыдущий документ типа ";

		PrevDocSameTypeAction()
		{
			super(PREV_DOC_TITLE, PREV_DOC_TOOLTIP);
		}

		public void actionPerformed(final ActionEvent evt)
		{
			if (prevDocMultiAction != null)
			{
				prevDocMultiAction.setCurrentAction(this);
			}

			if (folderView != null)
			{
				final Doc currDoc = editPanelController.getCurrentDoc();
				Doc newdoc = currDoc;
				boolean docChosen = false;
				// Backward search for the nearest document of the current type. It stops at the
				// first match or at the start of the folder.
				while (newdoc != null && !docChosen)
				{
					newdoc = folderView.getPrevDoc(newdoc);
					if (newdoc != null && editPanelController.getCurrentDoc().getType().equals(newdoc.getType()))
					{
						docChosen = true;
						final DocEditController docEditFrame = DocEditController.findFrameForDoc(newdoc);
						if (docEditFrame != null)
						{
							docEditFrame.setState(Frame.NORMAL);
							docEditFrame.requestFocus();
							docEditFrame.folderViewChanged();
						}
						else
						{
							if (editPanelController.closeDoc())
							{
								try
								{
									setDoc(newdoc);
									editPanelController.setModified(false);
									folderViewChanged();
								}
								catch (Throwable th)
								{
									MsgBox.showErrorMessage((Component) editPanelController.getEditPanelAsContainer(),
											"Ошибка при открытии предыдущего документа:", th);
								}
							}
						}
					}
				}
			}
		}

		public void setType(final DocType type)
		{
			// Sets the Action NAME and SHORT_DESCRIPTION keys, which are the label and tooltip, to
			// the base texts followed by the type.
			StringBuffer text = new StringBuffer(PREV_DOC_TITLE).append(type);
			putValue(NAME, text.toString());

			text.setLength(0);
			text.append(PREV_DOC_TOOLTIP).append(type);
			putValue(SHORT_DESCRIPTION, text.toString());
		}
	}
}
