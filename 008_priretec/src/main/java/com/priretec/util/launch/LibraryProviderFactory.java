/*
 * Shared factory whose providers build a file URL for each application class path entry afresh on
 * every getURLs call.
 */
package com.priretec.util.launch;

import com.priretec.util.ClassPath;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Создаёт источник библиотек, с которыми запущена программа (путь классов и Class-Path манифестов).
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
                for (String path : ClassPath.getApplicationClasspath()) {
                    try {
                        // An entry that fails conversion is skipped, so fewer URLs than class path
                        // entries may come back.
                        urls.add(new File(path).toURI().toURL());
                    } catch (Exception ignore) {
                    }
                }
                // No URLs at all gives null, not an empty array.
                return urls.isEmpty() ? null : urls.toArray(new URL[urls.size()]);
            }
        };
    }
}
