/*
 * Builds an About dialog whose text, logo and version data come from a subclass and from the jar
 * that holds the subclass's class resource. The subclass names that resource and the class whose
 * loader finds it. The jar manifest supplies the version, build number and build date, with the
 * connection or jar-entry timestamp as a fallback date. The database version comes from the system
 * DBMS. Calling show caches the subclass messages and splits them into lines. It lays them out in
 * a read-only text area, except that a line equal to the link constant becomes a clickable label.
 */
package com.priretec.ui;

import com.priretec.util.DBMS;
import com.priretec.util.DBVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.Manifest;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Диалог О программе
 * 
 */
public abstract class AbstractAppAbout {
	/**
	 * Text from getMessage is split into lines on newlines, and a line is shown as a link only if
	 * it equals PRIRETEC_HTML_LINK exactly.
	 */
	protected static final String COPYRIGHT_PREFIX = "Copyright ©";
	private static final String PRIRETEC_URL = "http://www.vendor.example";
	protected static final String PRIRETEC_HTML_LINK = "<html><a href=\""
	      + PRIRETEC_URL + "\">"
	      + PRIRETEC_URL + "</a></html>";
	/**
	 * The newline puts the link on a line of its own, so after splitting that line equals
	 * PRIRETEC_HTML_LINK and becomes the clickable label.
	 */
	protected static final String PRIRETEC_TITLE = "ЗАО Пример.\n" + PRIRETEC_HTML_LINK;
	protected static final String VERSION_PREFIX = "Версия: ";
	protected static final String BUILD_LABEL = "Сборка: ";
	protected static final String DATABASE_VERSION = "Версия БД: ";
	protected static final String PROJECT_PREFIX = "\nПроект: ";
	/**
	 * MessageFormat formats argument 0, a Date, as two-digit day, two-digit month and four-digit
	 * year after the word for "from", and this is appended after the build number.
	 */
	protected static final String DATE_PATTERN = " от {0,date,dd.MM.yyyy}";

	/**
	 * Filled from getMessage on the first call to show and reused on later calls, so a value set
	 * before show is used instead of getMessage.
	 */
	protected String[] messageToShow;

	/**
	 * Any exception while getting the DBMS or its version yields an empty string. A failure
	 * reading the project name only drops the project line. An incompatible structure gives a text
	 * starting with a newline that lists both the actual and the expected version.
	 */
	public String getDatabaseVersion() {
		try {
			DBMS dbms = DBMS.getSystemDBMS();
			DBVersion dbVersion = new DBVersion(dbms, "StructureVersion");
			String projectDesription = null;
			try {
				projectDesription = PROJECT_PREFIX
				      + dbVersion.getProjectName(dbms);
			} catch (Exception e) {
				projectDesription = "";
			}
			if (!dbVersion.isCompatible()) {
				return "\nНесовпадение версий структуры БД.\n"
				      + DATABASE_VERSION + dbVersion.getDBVersion() + "\n"
				      + "Необходимая версия: " + dbVersion.getExpectedVersion()
				      + projectDesription;
			}
			return DATABASE_VERSION + dbVersion.getDBVersion()
			      + projectDesription;
		} catch (Exception E) {
			return "";
		}
	}

	protected String getBuildNumberString() {
		StringBuffer result = new StringBuffer(BUILD_LABEL);
		result.append(getManifestAttribute("Application-Build"));
		Date lastModified = getLastModified(); 
		if (lastModified != null) {
			result.append(MessageFormat.format(DATE_PATTERN, lastModified));
		}
		return result.toString();
	}

	/**
	 * Returns an empty string when the class was not loaded from a jar, when the manifest is
	 * absent, or when reading it throws. Attributes.getValue gives null when the manifest lacks
	 * the name, so callers must handle both null and empty.
	 */
	private String getManifestAttribute(String manifestAttributeName) {
		String result = "";
		URLConnection urlConnection = getThisClassURLConnection();
		if (urlConnection instanceof JarURLConnection) {
			JarURLConnection jarConnection = (JarURLConnection) urlConnection;
			try {
				Manifest manifest = jarConnection.getManifest();
				if (manifest != null) {
					Attributes manifestAttributes = manifest.getMainAttributes();
					result = manifestAttributes.getValue(manifestAttributeName);
				}
			} catch (IOException ignore) {
			}
		}
		return result;
	}

	/**
	 * A Build-Date attribute takes precedence and is parsed as yyyy-MM-dd. The timestamp fallback
	 * runs only when the attribute is null or empty. A present but unparseable value yields null,
	 * and then no date is appended.
	 */
	private Date getLastModified() {
		Date result = null;
		String buildDate = getManifestAttribute("Build-Date");
		if ((buildDate == null) || (buildDate.length() == 0)) {
			URLConnection urlConnection = getThisClassURLConnection();
			long timeStamp = getURLConnectionTimestamp(urlConnection);
			if (timeStamp > 0) {
				result = new Date(timeStamp);
			}
		} else {
			java.text.DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
			try {
				result = dateFormat.parse(buildDate);
			} catch (ParseException e) {
			}
		}
		return result;
	}

	/**
	 * URLConnection.getLastModified returns 0 when the time is unknown, which is common for jar
	 * URLs. Any non-positive value therefore falls back to the jar entry's time; -1 means a null
	 * connection or no usable time.
	 */
	private long getURLConnectionTimestamp(URLConnection urlConnection) {
		long result = -1;
		if (urlConnection != null) {
			result = urlConnection.getLastModified();
			if (result <= 0) {
				result = getJarConnectionTimestamp(urlConnection);
			}
		}
		return result;
	}

	private long getJarConnectionTimestamp(URLConnection urlConnection) {
		long result = -1;
		if (urlConnection instanceof JarURLConnection) {
			JarURLConnection jarConnection = (JarURLConnection) urlConnection;
			try {
				JarEntry jarEntry = jarConnection.getJarEntry();
				result = jarEntry.getTime();
			} catch (IOException ignore) {
			}
		}
		return result;
	}

	/**
	 * Returns null when the resource is not found or openConnection throws. Opening does not read
	 * anything yet; the manifest and timestamp calls do that later.
	 */
	private URLConnection getThisClassURLConnection() {
		URLConnection result = null;
		URL url = getURL();
		if (url != null) {
			try {
				result = url.openConnection();
			} catch (IOException ignore) {
			}
		}
		return result;
	}

	/**
	 * Class.getResource treats a name starting with a slash as an absolute path in the loader's
	 * classpath and returns null if nothing is found.
	 */
	private URL getURL() {
		Class<?> urlClass = getURLClass();
		return urlClass.getResource(getClassName());
	}

	/**
	 * @return имя класса (в виде /com/zo/system/var/About.class), для которого
	 *          вычисляется URLConnection
	 */
	protected abstract String getClassName();

	private Icon getIcon() {
		return UITools.loadImageIcon(getIconName());
	}

	/**
	 * @return класс, с помощью которого определяется class loader для поиска URL
	 * @see getIconName()
	 * @see getClassName()
	 */
	protected abstract Class<?> getURLClass();

	/**
	 * @return имя графического файла логотипа (например, "/com/zo/admin/rb/logo.gif")
	 */
	protected abstract String getIconName();

	/**
	 * @return сообщения, выводимые на экран
	 */
	protected abstract String[] getMessage();

	protected String getVersion() {
		return VERSION_PREFIX + getManifestAttribute("Application-Version");
	}

	/**
	 * showMessageDialog blocks until the user closes the dialog. The icon is reloaded on every
	 * call, while the messages are computed only once.
	 */
	protected void show(Component parent) {
		if (messageToShow == null) {
			messageToShow = getMessage();
		}
		JPanel messagesPanel = getMessagesPanel();
		JOptionPane.showMessageDialog(parent, messagesPanel,
		      "О программе", JOptionPane.INFORMATION_MESSAGE, getIcon());
	}

	/**
	 * A line equal to PRIRETEC_HTML_LINK is left out of the text area and shown as a link below it.
	 * If several lines match, only the last one is shown.
	 */
	private JPanel getMessagesPanel() {
		String[] messages = splitMessages(messageToShow);
		JLabel link = null;
		JPanel messagesPanel = new JPanel(new BorderLayout());
		JTextArea info = new JTextArea();
		info.setEditable(false);
		info.setDisabledTextColor(Color.BLACK);
		info.setFont(info.getFont().deriveFont(Font.BOLD));
		// Giving the text area the panel's background makes the text look like a label rather than
		// an input field.
		info.setBackground(messagesPanel.getBackground());
		for (int i = 0; i < messages.length; i++) {
			if (PRIRETEC_HTML_LINK.equals(messages[i])) {
				link = new JLabel(messages[i]);
			} else {
				// The check uses the index in the split array, not a count of appended lines. For
				// example, the lines link, "A", "B" produce the text area content "\nA\nB", with a
				// leading newline.
				if (i > 0) {
					info.append("\n");
				}
				info.append(messages[i]);
			}
		}
		messagesPanel.add(info);
		if (link != null) {
			setUpWebLinkBehavior(link);
			messagesPanel.add(link, BorderLayout.SOUTH);
		}
		return messagesPanel;
	}

	/**
	 * Splits each message on newlines into one flat array. StringTokenizer skips empty tokens, so
	 * "a\n\nb" gives ["a","b"] and blank lines disappear.
	 */
	private String[] splitMessages(String[] messages) {
		List<String> splittedStrings = new ArrayList<String>();
		for (int i = 0; i < messages.length; i++) {
			StringTokenizer stringTokenizer = new StringTokenizer(messages[i], "\n");
			while (stringTokenizer.hasMoreElements()) {
				splittedStrings.add(stringTokenizer.nextToken());
			}
		}
		return splittedStrings.toArray(new String[splittedStrings.size()]);
	}

	/**
	 * The cursor becomes a hand while over the label and is restored on exit. A click runs the
	 * command prefix with the URL appended as one command string, and an IOException is dropped so
	 * a failed launch shows nothing.
	 */
	private void setUpWebLinkBehavior(final JLabel label) {
		label.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				label.setCursor(Cursor.getDefaultCursor());
			}

			public void mouseClicked(MouseEvent e) {
				try {
					Runtime.getRuntime().exec(WIN32_DEFAULT_BROWSER_EXECUTION + PRIRETEC_URL);
				} catch (IOException ignoredException) {
				}
			}
		});
	}

	private static final String WIN32_DEFAULT_BROWSER_EXECUTION = "rundll32 url.dll,FileProtocolHandler ";
}
