package com.priretec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.Log;

public class PackRoutine {

    public static final int DEFAULT_COMPRESSION_LEVEL = 0;
    private static final long TIME_PRECISION = 2000;

    private static final int MAX_COMPRESSION_LEVEL = 9;
    private static final int MIN_COMPRESSION_LEVEL = 0;
    private File sourceFolder;
    private File jarFile;
    private int compressionLevel;

    public PackRoutine(File fromFolder, File toJar, int compressionLevel) {

        if (fromFolder == null || toJar == null) {
            throw new NullPointerException();
        }
        if (!fromFolder.exists() || !fromFolder.isDirectory()) {
            throw new IllegalArgumentException();
        }
        if (compressionLevel > MAX_COMPRESSION_LEVEL || compressionLevel < MIN_COMPRESSION_LEVEL) {
            compressionLevel = DEFAULT_COMPRESSION_LEVEL;
        }
        sourceFolder = fromFolder;
        jarFile = toJar;
        this.compressionLevel = compressionLevel;

    }

    public static int pack(File fromFolder, File toJar, int compressionLevel) throws Exception {
        PackRoutine pr = new PackRoutine(fromFolder, toJar, compressionLevel);
        return pr.pack();
    }

    /**
     * if the jar file was rewritten, returns the number of entries written into
     * it. if all data in the source folder was already up-to-date, the jar is
     * left untouched and 0 value is returned
     *
     * @return
     */
    public int pack() throws Exception {
        //формируем список файлов, которые подлежат добавлению в jar-файл
        Map<String, File> newEntries = getMapEntriesToAdd(sourceFolder, getJarFile());

        int result = newEntries.size();

        //если список пуст, то в папке все файлы уже содержатся в архиве
        if (newEntries.size() != 0) {
            //распаковываем текущий jar-файл во временную папку
            File tempFolder = getTempFolder();
            try {
            unpack(getJarFile(), tempFolder);
            //добавляем к её содержимому актуальные файлы
            Map<String, File> entriesToAdd = getMapEntriesFromFolder(tempFolder);
            entriesToAdd.putAll(newEntries);

            //перезаписываем jar-файл
            result = putEntries(getJarFile(), entriesToAdd, compressionLevel);

            } finally {
            //удаляем временную папку
            Log.info("deleting the temporary folder: " + tempFolder.getAbsolutePath());
            clearFolder(tempFolder);
            tempFolder.delete();
            }

        } else {
            Log.info("there is nothing to do: all data is up-to-date!!!");
        }
        Log.info(newEntries.size() + " entries were added succesfully into " + getJarFile().getAbsolutePath());
        return result;
    }

    private File getJarFile() {
        return jarFile;
    }

    /**
     * Сформировать список файлов для размещения в архиве
     *
     * @param fromFolder
     * @param toJarFile
     * @return маппинг имен записей и файлов, которых нет в архиве либо
     * которые новее соответствующих записей архива
     */
    private static Map<String, File> getMapEntriesToAdd(File fromFolder, File toJarFile) {
        Map<String, File> result = new HashMap<String, File>();
        Map<String, File> folderContent = getMapEntriesFromFolder(fromFolder);

        Map<String, ZipEntry> jarContent = getMapEntries(toJarFile);

        /*
         * Идём по содержимому папки. Если записи нет в архиве, либо дата записи
         * (с учётом точности хранения времени в zip) меньше даты файла, то
         * помещаем файл в коллекцию на добавление
         */
        for (Iterator iterator = folderContent.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            if (jarContent.containsKey(key)) {
                ZipEntry ze = jarContent.get(key);
                File file = folderContent.get(key);
                if (ze.getTime() + TIME_PRECISION < file.lastModified()) {
                    result.put(key, file);
                }
            } else {
                result.put(key, folderContent.get(key));
            }
        }


        return result;
    }

    private static Set<File> getFileNames(File folder) {
        Set<File> result = new HashSet<File>();
        File[] files = folder.listFiles();
        for (File file : files) {
            result.add(file);
            if (file.isDirectory()) {
                result.addAll(getFileNames(file));
            }
        }
        return result;
    }

    /**
     * Функция получения списка файлов из папки
     *
     * @param folder - папка
     * @return - маппинг имен записей (относительных путей) и файлов.
     */
    private static Map<String, File> getMapEntriesFromFolder(File folder) {
        Map<String, File> result = new HashMap<String, File>();
        if (folder != null && folder.exists() && folder.isDirectory()) {
            Set<File> fileNames = getFileNames(folder);
            int fLen = folder.getAbsolutePath().length();
            for (File file : fileNames) {
                String entryName = file.getAbsolutePath().substring(fLen + 1);

                if (file.isDirectory()) {
                    entryName += File.separator;
                }
                //в именах записей используются прямые слэши
                entryName = entryName.replaceAll("\\Q\\\\E", "/");
                result.put(entryName, file);
            }
        }
        return result;
    }

    /**
     * Функция получения списка записей из файла-архива
     *
     * @param jarFile - любой файл.
     * @return - маппинг имен записей и описателей zip-архива на них. В случае
     * возникновения ошибок в ходе работы выводит сообщения и возвращает пустую
     * коллекцию.
     */
    private static Map<String, ZipEntry> getMapEntries(File jarFile) {
        ZipInputStream jis = null;
        Map<String, ZipEntry> result = new HashMap<String, ZipEntry>();
        if (jarFile != null && jarFile.exists()) {
            try {
                jis = new ZipInputStream(new FileInputStream(jarFile));
                ZipEntry ze;
                while ((ze = jis.getNextEntry()) != null) {
                    result.put(ze.getName(), ze);
                }
            } catch (FileNotFoundException e) {
                Log.info("the specified jar file does not exist yet.");
                result.clear();
            } catch (ZipException ex) {
                Log.error("ZipException occurred while processing the specified jar file"
                        + ": maybe, it is either of unproper format, or corrupted?", ex);
                result.clear();
            } catch (IOException e) {
                Log.error("IOException occurred while processing the specified jar file.", e);
                result.clear();
            } finally {
                if (jis != null) {
                    try {
                        jis.close();
                    } catch (IOException e) {
                        Log.error("IOException occurred while closing the specified jar file.", e);
                        result.clear();
                    }
                }
            }
        }
        return result;
    }

    /**
     * создаёт временную папку в текущей директории; если папка с таким
     * именем уже существует, то подбирается новое имя
     */
    private static File getTempFolder() throws IOException {
        File result = null;
        while (result == null || result.exists()) {
            result = new File("tmp" + System.currentTimeMillis() + "/");
            try {
                //пауза, чтобы следующее имя отличалось от текущего
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!result.mkdir()) {
            throw new IOException();
        }

        result.deleteOnExit();
        return result;
    }

    /**
     * распаковывает архив в указанную папку с сохранением дат файлов
     */
    private static void unpack(File jarFile, File folder) throws Exception {
        byte[] buf = new byte[100];

        if (jarFile != null && jarFile.exists()) {
            ZipFile zip = new ZipFile(jarFile);

            try {
                for (Enumeration enumeration = zip.entries(); enumeration.hasMoreElements();) {
                    ZipEntry ze = (ZipEntry) enumeration.nextElement();
                    File file = new File(folder, ze.getName());
                    if (ze.isDirectory()) {

                        // если элемент является каталогом, то просто создаём все каталоги
                        file.mkdirs();
                    } else {

                        // если элемент является файлом, то сначала создаём родительский каталог
                        // и затем записываем файл на диск
                        File parent = file.getParentFile();
                        parent.mkdirs();
                        InputStream is = zip.getInputStream(ze);
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            try {
                                int len;
                                while ((len = is.read(buf)) > 0) {
                                    fos.write(buf, 0, len);
                                }
                            } finally {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }

                        file.setLastModified(ze.getTime());
                    }
                }
            } finally {
                zip.close();
            }

        } else {
            Log.info("the archive to pack files into does not exist yet.");
        }
    }

    private static int putEntries(File zipFile, Map<String, File> entries, int compressionLevel) throws Exception {
        ZipOutputStream jos = null;
        FileInputStream fis = null;
        byte[] buf = new byte[100];
        int result = 0;
        try {
            zipFile.getAbsoluteFile().getParentFile().mkdirs();
            jos = new ZipOutputStream(new FileOutputStream(zipFile));
            jos.setLevel(compressionLevel);
            result = entries.size();
            for (String entryName : entries.keySet()) {
                File currentFile = entries.get(entryName);
                ZipEntry ze = new ZipEntry(entryName);

                ze.setTime(currentFile.lastModified());
                if (!currentFile.isDirectory()) {
                    ze.setSize(currentFile.length());
                }

                jos.putNextEntry(ze);

                if (!currentFile.isDirectory()) {
                    fis = new FileInputStream(currentFile);
                    int len;
                    while ((len = fis.read(buf)) >= 0) {
                        jos.write(buf, 0, len);
                    }
                    fis.close();
                }

                jos.closeEntry();
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (jos != null) {
                try {
                    jos.close();
                } catch (IOException e) {
                    Log.error("IOException occurred while closing the specified jar file.", e);
                }
            }
        }
        return result;
    }

    /**
     * Рекурсивная функция очистки данной папки. Рекурсия нужна по причине
     * невозможности удаления непустой директории.
     */
    public static void clearFolder(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFolder(file);
                }
                file.delete();
            }
        }
    }
}
