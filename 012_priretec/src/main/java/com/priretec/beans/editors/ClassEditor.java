/*
 * Edits a class name as text, with a button that opens a chooser over a tree of classes that
 * ClassExplorer builds from the class loader. The text field in the inner Editor holds the value:
 * getValue reads it, and setValue stores the value in the superclass and writes its string form
 * into the field. The tree is built behind a wait dialog and kept in a static soft reference
 * shared by every instance, so it is rebuilt only after the garbage collector clears it.
 * Subclasses steer the chooser through getDefaultPackage and getFilter.
 */
package com.priretec.beans.editors;

import com.priretec.ui.UITools;
import com.priretec.ui.classchooser.ClassChooser;
import com.priretec.ui.waitpls.WaitPleaseDlg;
import com.priretec.util.ClassExplorer;
import com.priretec.util.ClassFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;
import java.lang.ref.SoftReference;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import ru.priretec.clf.Log;

/**
 * Редактор имени java-класса. Позволяет ввести имя класса вручную
 * или выбрать его в диалоге из дерева java-классов.
 * Дерево классов кэшируется через SoftReference.
 * 
 */
public class ClassEditor extends PropertyEditorSupport
{
	private static final ImageIcon dotDotDotImage = UITools.loadImageIcon("com/priretec/ui/" +
															   "image/" +
															   "dotdotdot.gif");
	private static SoftReference ref = new SoftReference(null);
	private Editor editor = new Editor();
	private ClassLoader classLoader;
    @Override
	public boolean supportsCustomEditor()
	{
		return true;
	}
    @Override
	public Component getCustomEditor()
	{
		return editor;
	}
    @Override
	public void setValue(Object value)
	{
		super.setValue(value);
		editor.setValue(value != null ? value.toString() : null);
	}
    @Override
	public Object getValue()
	{
		return editor.getValue();
	}
    @Override
	public String getJavaInitializationString()
	{
		return getDefaultPackage();
	}

	protected String getDefaultPackage()
	{
		return "";
	}

	/**
	 * Возвращает загрузчик
	 * @return ClassLoader
	 */
	public ClassLoader getClassLoader()
	{
		// When no loader has been set, this falls back lazily to the loader of this editor's
		// class; the finest-level log entry below is written on every call.
		if(classLoader == null)
		{
			classLoader = getClass().getClassLoader();
		}
		Log log = Log.getLogger(getClass().getName());

		log.finest(
			"getClass().getClassLoader() = " + getClass().
			getClassLoader() +
			"\nThread.currentThread().getContextClassLoader() = " + Thread.
			currentThread().
			getContextClassLoader());
		return classLoader;
	}

	/**
	 * Устанавливает загрузчик
	 * @param cl ClassLoader
	 */
	public void setClassLoader(ClassLoader cl)
	{
		classLoader = cl;
	}

	/**
	 * Получить фильтр для отбора классов
	 *
	 * @return фильтр для отбора классов
	 */
	protected ClassFilter getFilter()
	{
		return new ClassFilter()
		{
            @Override
			public boolean accept(Class type)
			{
				// Accepts public, concrete classes that are not interfaces and not nested:
				// java.util.ArrayList passes, java.util.AbstractList fails as abstract, and
				// java.util.AbstractMap$SimpleEntry fails on the '$' check.
				int modifier = type.getModifiers();

				return !type.isInterface()
					&& Modifier.isPublic(modifier)
					&& !Modifier.isAbstract(modifier) &&
                    type.getName().indexOf('$') < 0;
			}
            @Override
			public String getDescription()
			{
				return "Все открытые классы";
			}
		};
	}

	private class Editor extends JComponent implements ActionListener
	{
		private JTextField text = new JTextField();
		private JButton button = new JButton(dotDotDotImage);

		Editor()
		{
			button.setMargin(new Insets(0, 0, 0, 0));
			button.addActionListener(this);
			setLayout(new BorderLayout());
			add(text, BorderLayout.CENTER);
			add(button, BorderLayout.EAST);
		}

		private String getPackageName()
		{
			try
			{
				// Resolves the typed name with Class.forName; an unknown or blank name, or any
				// other failure, lands in the catch and yields the default package.
				return Class.forName(getValue().trim()).getPackage().
					getName();
			}
			catch(Exception exc)
			{
				return getDefaultPackage();
			}
		}

		private ClassExplorer.Node getPackege(ClassExplorer.Node root,
											  String name)
		{
			ClassExplorer.Node node = root;
			StringTokenizer st = new StringTokenizer(name, ".");

			// Descends one dotted segment at a time and stops at the first segment that is missing
			// or is not a package, returning the deepest match. An empty name returns the root
			// itself.
			while(st.hasMoreTokens())
			{
				ClassExplorer.Node next = node.getChild(st.nextToken());

				if(next != null && next.isPackage())
				{
					node = next;
				}
				else
				{
					break;
				}
			}
			return node;
		}

		private ClassExplorer.Node getRoot()
		{
			// Rebuilds only when the soft reference was cleared or never filled; the wait dialog
			// takes a Frame owner, or otherwise a Dialog owner.
			if(ref.get() == null)
			{
				String title = "Чтение дерева классов";
				String message =
					"Подождите, пожалуйста. Идёт чтение дерева классов";
				Window owner = UITools.getComponentOwner(this);
				WaitPleaseDlg wp = owner instanceof Frame ?
					new WaitPleaseDlg((Frame) owner, title, message) :
					new WaitPleaseDlg((Dialog) owner, title, message);
				wp.runWork(new Runnable()
				{
                    @Override
					public void run()
					{
						ClassExplorer.Node root =
							new ClassExplorer().getTree(getClassLoader());

						ref = new SoftReference(root);
					}
				});

			}
			return (ClassExplorer.Node) ref.get();
		}
/**
 * Создаёт диалог выбора класса
 *
 * @return диалог выбора класса
 */
		private ClassChooser getChooser()
		{
			ClassExplorer.Node root = getRoot();
			ClassChooser chooser = new ClassChooser(root);

			// Home is the default package, and the current package is the package of the class now
			// typed, so the chooser opens where the present value lives.
			chooser.setHomePackage(getPackege(root, getDefaultPackage()));
			chooser.setCurrentPackage(getPackege(root, getPackageName()));
			ClassFilter filter = getFilter();

			if(filter != null)
			{
				chooser.setClassFilter(filter);
			}
			return chooser;
		}
        @Override
		public void actionPerformed(ActionEvent e)
		{
			ClassChooser chooser = getChooser();

			chooser.showDialog(this);
			if(chooser.getSelectedNode() != null)
			{
				// This calls Editor.setValue, which only updates the text field; no property
				// change event is fired, so the choice is seen through the next getValue.
				setValue(chooser.getSelectedNode().getFullName());
			}
		}

		void setValue(String name)
		{
			text.setText(name != null ? name : "");
		}

		String getValue()
		{
			return text.getText();
		}
	}
}
