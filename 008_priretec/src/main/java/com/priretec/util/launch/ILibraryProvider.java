package com.priretec.util.launch;

import java.net.URL;

/**
 * Источник библиотек программы: адреса jar-файлов и каталогов, стоящих в пути классов.
 */
public interface ILibraryProvider {

    /**
     * @return адреса библиотек или null, если их нет.
     */
    URL[] getURLs();
}
