/*
 * Gathers plugin class names per container id and instantiates them on request. The constructor
 * reads the XML descriptor first, then the manifests of JAR files on the library provider's URLs;
 * both feed addToList, so within each id's list descriptor entries come before manifest entries
 * and duplicates are kept. registerComponents later turns each name listed for an id into an
 * IPlugin and calls init with the given container.
 */
package ru.priretec.courier.oapi.plugin.impl;

import com.priretec.courier.app.Session;
import com.priretec.util.launch.ILibraryProvider;
import com.priretec.util.launch.LibraryProviderFactory;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;
import ru.priretec.courier.oapi.plugin.IPlugin;
import ru.priretec.courier.oapi.plugin.PluginManager;
import ru.priretec.courier.oapi.view.impl.ViewComponentFactory;

/**
 * Класс реализации менеджера управления плагинами
 */
public class PluginManagerImpl extends PluginManager {

   private static final Log LOGGER = Log.getLogger("ru.priretec.courier.oapi.plugin.impl.PluginManagerImpl");

   /**
    * Map, содержащий типы, привязанные к классам,
    * которые их используют
    */
   private Map <String, List <String>> typeList = new HashMap <String, List <String>> ();

   /**
    * Конструктор
    */
   public PluginManagerImpl() throws Exception {

      ILibraryProvider lp = LibraryProviderFactory.getInstance().createLibraryProvider();
      URL[] urLs = lp.getURLs();
      // A null URL array ends construction before the descriptor is read, leaving typeList empty
      // so registerComponents finds nothing for any id.
      if (urLs == null) {
         return;
      }
      initFromConfigFile(Session.getSession().getConfig());
      loadTools(urLs);
   }

   /**
    * Загрузка плагинов
    * @param confFile конфигурационный файл
    */
   protected void loadTools(final File confFile) throws Exception {

      Document xdoc = DOMTools.createDocument(false, confFile);
      NodeList nList = xdoc.getElementsByTagName("container");
      for (int i = 0; i < nList.getLength(); i++) {
         Element container = (Element) nList.item(i);
         String containerName = container.getAttribute("name");
         // Containers without children are skipped; plugin elements are found at any depth below
         // the container.
         if (container.hasChildNodes()) {

            NodeList childList = container.getElementsByTagName("plugin");
            for (int j = 0; j < childList.getLength(); j++) {
               Element plugin = (Element) childList.item(j);
               addToList(containerName, plugin.getAttribute("className"));
            }
         }
      }
   }

   /**
    * Вернуть список плагинов
    * @param id идентификатор компонента
    */
   protected List <String> getOpenToolsForComponent(final String id) {

      // An unknown id gets a fresh empty list that is not stored, so callers iterate without a
      // null check and typeList does not grow.
      List <String> list = typeList.get(id);
      if (list == null) {
         list = new ArrayList <String> (2);
      }
      return list;
   }

   /**
    * Загрузка плагинов
    * @param urLs массив URL
    */
   protected void loadTools(final URL[] urLs) throws Exception {

      String[] containers = ViewComponentFactory.components;
      for (int i = 0; i < urLs.length; i++) {
         // Only the URL path is used; directories and missing files fail isFile and are skipped.
         File file = new File(urLs[i].getFile());
         if (!file.isFile()) {
            continue;
         }
         try {
            JarFile jarFile = new JarFile(file);
            try {
               Manifest manifest = jarFile.getManifest();
               if (manifest != null) {
                  Attributes attr = manifest.getMainAttributes();
                  for (int j = 0; j < containers.length; j++) {
                     // Each id from ViewComponentFactory.components is looked up in the same main
                     // attributes.
                     processAttributes(attr, containers[j]);
                  }
               }
            } finally {
               jarFile.close();
            }
         } catch (Exception ignore) {
            // A failure on one URL, such as a file that is not a JAR, is only logged and the scan
            // moves on.
            LOGGER.info(ignore.getMessage());
         }
      }
   }

   /**
    * Обработка атрибутов
    * @param attr атрибуты
    * @param contId идентификатор контейнера
    */
   private void processAttributes(Attributes attr, final String contId) {

      if (attr == null) {
         return;
      }
      // The id itself is the manifest attribute name; an id invalid as a header name makes
      // Attributes.Name throw, which the caller logs.
      String str = (String)attr.get(new Attributes.Name(contId));
      if (str == null) {
         return;
      }

      // Tokens are not trimmed and empty segments yield none: "a.B;;c.D" adds a.B then c.D.
      StringTokenizer st = new StringTokenizer(str, ";");
      while (st.hasMoreElements()) {
         addToList(contId, st.nextToken());
      }
   }

   private void addToList(final String contId, final String className) {

      // Lists are created lazily and stored, so an id's entries accumulate across both sources.
      List <String> list = typeList.get(contId);
      if (list == null) {
         list = new ArrayList <String> (2);
         typeList.put(contId, list);
      }
      list.add(className);
   }

   /**
    * Регистрация компонента
    * @param container контейнер
    * @param contId идентификатор контейнера
    */
   public void registerComponents(Object container, final String contId) {

      List <String> classNames = getOpenToolsForComponent(contId);
      for (String className : classNames) {
         try {
            // A class that cannot be loaded, lacks an accessible no-arg constructor or is not an
            // IPlugin is logged and skipped, and the remaining plugins still run.
            Class <?> forName = Class.forName(className);
            IPlugin plugin = (IPlugin) forName.newInstance();
            plugin.init(container);
         } catch (Exception e) {
            LOGGER.warning(e.getMessage(), e);
         }
      }
   }

   private void initFromConfigFile(Properties prop) throws Exception {

      // PluginsDesc in the session config names the descriptor, defaulting to config/plugins.xml;
      // a missing file is skipped silently.
      File file = new File(prop.getProperty("PluginsDesc", "config/plugins.xml"));
      if (!file.exists()) {
         return;
      }

      loadTools(file);
   }
}
