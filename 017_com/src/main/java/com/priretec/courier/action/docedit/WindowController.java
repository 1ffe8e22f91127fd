/*
 * Wraps one Swing editor window, either a dialog or a frame, behind package-level calls for title,
 * root pane, visibility, focus, size, position, frame state, saved state and input locale. The two
 * factory methods build the controller around a callback, create the window and then set its icon.
 * The public constructor leaves the window null until setEditWindow is called. Several methods
 * check whether the window is a StateableJDlg or a StateableJFrame and cast to match. The screen
 * size is fetched once from the window's toolkit and then cached.
 */
package com.priretec.courier.action.docedit;

import com.priretec.ui.IStateable;
import com.priretec.ui.IWindowAccess;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.StateableJFrame;
import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JRootPane;

/**
 * Провайдер {@link IWindowAccess}.Представляет уровень доступа для управления
 * окном,в котором рисуется форма  {@link IDocView}.
 *
 */
class WindowController {
	/**
	 * Callback handed to the window factory; it stays null when the public constructor is used.
	 */
	private IDocEditCallback docEditCallback;
	private Window editWindow;
	/**
	 * Cached screen size; null until the first getScreenSize call or a setScreenSize call.
	 */
	private Dimension screenSize;
	/**
	 * Resolves locale names for setLocale; it can be replaced through setLocaleFactory.
	 */
	private LocaleFactory localeFactory = new LocaleFactory();

	/**
	 * Фабричный метод создает модальную панель с
	 * {@link DocEditPanel}.
	 * 
	 * @param docEditCallback -
	 *            контроллер {@link IDocView}.
	 * @param windowTitle -
	 *            заголовок окна.
	 * @return созданный экземпляр.
	 * @see ExtStateableJDialog
	 */
	static WindowController createJDialogDelegationManager(
			IDocEditCallback docEditCallback, String windowTitle) {
		WindowController result = new WindowController(docEditCallback);

		// The window must exist before postCreationInit, which checks its type to decide whether
		// to set the icon.
		result.editWindow = ExtStateableJDialog.create(windowTitle,
				docEditCallback);
		result.postCreationInit();

		return result;
	}

	/**
	 * Фабричный метод создает фрейм с {@link DocEditPanel}.
	 * 
	 * @param docEditCallback -
	 *            контроллер {@link IDocView}.
	 * @param windowTitle -
	 *            заголовок окна.
	 * @return созданный экземпляр.
	 * @see ExtStateableJFrame
	 */
	static WindowController createJFrameDelegationManager(
			IDocEditCallback docEditCallback, String windowTitle) {
		WindowController result = new WindowController(docEditCallback);

		result.editWindow = ExtStateableJFrame.create(docEditCallback,
				windowTitle);
		result.postCreationInit();

		return result;
	}

	/**
	 * Leaves editWindow and docEditCallback null, so every method that touches the window needs
	 * setEditWindow to be called first or it throws NullPointerException.
	 */
	public WindowController() {
	}

	private WindowController(IDocEditCallback docEditCallback) {
		this.docEditCallback = docEditCallback;
	}

	/**
	 * Only frames get the icon; for a dialog the loaded image is thrown away.
	 */
	private void postCreationInit() {

		Image iconImage = loadImageIcon();
		setIconImageIfFrame(iconImage);
	}

	/**
	 * Контейнер для редактора.
	 * 
	 * @return JFrame|JDialog
	 */
	Window getEditWindow() {
		return editWindow;
	}

	void setEditWindow(Window editWindow) {
		this.editWindow = editWindow;
	}

	/**
	 * Loads newdoc.gif from the classpath through UITools on every call.
	 */
	private Image loadImageIcon() {
		return UITools
				.loadImageIcon("com/priretec/courier/image/newdoc.gif").getImage();
	}

	IDocEditCallback getDocEditCallback() {
		return docEditCallback;
	}

	/**
	 * The window must implement IStateable or the cast throws ClassCastException; statePart is
	 * passed unchanged to the window's own save logic, and restoreState has the same rule.
	 */
	void saveState(Properties stateHolder, String statePart) {

		castToIStateable().saveState(stateHolder, statePart);

	}

	void restoreState(Properties stateHolder, String statePart) {
		castToIStateable().restoreState(stateHolder, statePart);
	}

	private IStateable castToIStateable() {
		return (IStateable) getEditWindow();
	}

	/**
	 * Reports Frame.NORMAL for dialogs, because only a frame has a normal or iconified state.
	 */
	int getFrameState() {
		int result = java.awt.Frame.NORMAL;
		if (isFrame())
			result = castToFrame().getState();
		return result;
	}

	/**
	 * Does nothing for dialogs.
	 */
	void setFrameState(int frameState) {
		if (isFrame())
			castToFrame().setState(frameState);
	}

	/**
	 * @return истина если {@link #getEditWindow() окно} является instanceof
	 *         {@link JFrame}
	 */
	private boolean isFrame() {
		return (getEditWindow()instanceof StateableJFrame);

	}

	/**
	 * @return истина если {@link #getEditWindow() окно} является instanceof
	 *         {@link JDialog}
	 */
	private boolean isDialog() {

		return (getEditWindow()instanceof StateableJDlg);
	}

	private StateableJDlg castToDialog() {
		return (StateableJDlg) getEditWindow();
	}

	private StateableJFrame castToFrame() {
		return (StateableJFrame) getEditWindow();
	}

	/**
	 * Any window that is not a StateableJDlg is cast to StateableJFrame, so a window of some other
	 * type throws ClassCastException here and in setRootPane.
	 */
	void setTitle(String docTitle) {
		if (isDialog())
			castToDialog().setTitle(docTitle);
		else
			castToFrame().setTitle(docTitle);

	}

	void setRootPane(JRootPane editPanel) {
		if (isDialog())
			castToDialog().setRootPane(editPanel);
		else
			castToFrame().setRootPane(editPanel);

	}

	private void setIconImageIfFrame(Image iconImage) {
		if (isFrame())
			castToFrame().setIconImage(iconImage);
	}

	void requestFocus() {
		editWindow.requestFocus();
	}

	void setWindowVisible(boolean visible) {
		editWindow.setVisible(visible);

	}

	void disposeWindow() {
		editWindow.dispose();
	}

	/**
	 * Call this after packWindow so that getSize returns the final size. For example, on a
	 * 1280x1024 screen a 400x300 window is placed at (440, 362). Integer division rounds down, and
	 * a window larger than the screen gets negative coordinates.
	 */
	void centerWindow() {
		Dimension panelSize = editWindow.getSize();
		Dimension screenSize = getScreenSize();
		editWindow.setLocation((screenSize.width - panelSize.width) / 2,
				(screenSize.height - panelSize.height) / 2);
	}

	/**
	 * Only the first call asks the toolkit; later screen changes are not seen unless setScreenSize
	 * replaces the cached value.
	 */
	Dimension getScreenSize() {
		if (screenSize == null)
			screenSize = editWindow.getToolkit().getScreenSize();
		return screenSize;
	}

	void setScreenSize(Dimension screenSize) {
		this.screenSize = screenSize;
	}

	void packWindow() {
		editWindow.pack();
	}

	/**
	 * Returns false without touching the input context when the factory knows no locale for the
	 * name; otherwise it returns whether the input method accepted the locale.
	 */
	boolean setLocale(String localeName) {
		boolean result = false;
		Locale locale = localeFactory.getLocale(localeName);
		if (locale != null)
			result = editWindow.getInputContext().selectInputMethod(locale);
		return result;
	}

	/**
	 * The window must implement IWindowAccess or this cast throws ClassCastException.
	 */
	IWindowAccess getWindowAccess() {
		return (IWindowAccess) editWindow;
	}

	public LocaleFactory getLocaleFactory() {
		return localeFactory;
	}

	public void setLocaleFactory(LocaleFactory localeFactory) {
		this.localeFactory = localeFactory;
	}
     /**
      * The listener is attached only to the current window, so a window set later through
      * setEditWindow does not have it.
      */
     public void addWindowAdapter(WindowListener docEditStateListener){
     	editWindow.addWindowListener(docEditStateListener);
     }
}
