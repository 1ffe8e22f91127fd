package com.priretec.util.launch;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Создаёт источник библиотек, с которыми запущена программа (элементы java.class.path).
 */
public class LibraryProviderFactory {

    private static final LibraryProviderFactory instance = new LibraryProviderFactory();

    public static LibraryProviderFactory getInstance() {
        return instance;
    }

    public ILibraryProvider createLibraryProvider() {
        return new ILibraryProvider() {
            public URL[] getURLs() {
                List<URL> urls = new ArrayList<URL>();
                StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path", ""), File.pathSeparator);
                while (st.hasMoreTokens()) {
                    try {
                        urls.add(new File(st.nextToken()).toURI().toURL());
                    } catch (Exception ignore) {
                    }
                }
                return urls.isEmpty() ? null : urls.toArray(new URL[urls.size()]);
            }
        };
    }
}
