/*
 * Keeps one Notifier for a user, built from a notification config file whose name is read from the
 * shared session config while the CurrentUserDir key holds that user's login name. getNotifier
 * rebuilds the Notifier whenever the file's modification time differs from the one seen at the
 * last load, and falls back to a default Notifier when nothing could be loaded. save writes a
 * given Notifier's settings to the same file and caches it, and sendNotifyMessage always goes
 * through getNotifier.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.User;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ru.priretec.notify.Notifier;
import ru.priretec.notify.transport.ESendFailed;

/**
 * Класс создает и сохраняет "Пользовательский Notifier" который отправляет нотификации только определенному пользователю.
 */
public class NotifierHelper {
    
    /** чей помощник */
    private User user;

    /** объект посылающий нотификации */
    private Notifier notifier;

    /**
     * Modification time of the config file at the last successful load; it stays 0 until then,
     * which is also what lastModified returns for a missing file.
     */
    private long notifyConfigTime;

    public NotifierHelper(User user) {
        this.user = user;
    }

    /**
     * Находит файл с настройками Notifier-a для этого пользователя, на основе
     * этих настроек создает и возвращает сам Notifier
     */
    public Notifier getNotifier() {
        File notifyCfgFile = getNotifyConfigFile();
        if (notifyCfgFile != null) {
            // Example: with no file, loading ends in FileNotFoundException and a default Notifier
            // is made below. Later calls compare 0 with 0 and do not retry until the file appears
            // with a nonzero time.
            if (notifier == null || this.notifyConfigTime != notifyCfgFile.lastModified()) {
                try {
                    notifier = new Notifier(new ConfigProp(notifyCfgFile));
                    notifyConfigTime = notifyCfgFile.lastModified();
                } catch (FileNotFoundException ignore) {
                } catch (IOException ex) {
                    Msg.message(Msg.ALERT, "Ошибка чтения конфигурации оповещения из " + notifyCfgFile);
                    Msg.logStackTrace(ex);
                }
            }
        }
        if (notifier == null) {
            notifier = new Notifier();
        }
        return notifier;
    }

    /**
     * сохранит в нужном файле настройки переданного Notifier-a
     */
    public void save(Notifier _notifier) {
        File notifyCfgFile = getNotifyConfigFile();
        if (notifyCfgFile != null) {
            ConfigProp notifyCfg = new ConfigProp();
            // The cached notifier is replaced even if writing then fails. notifyConfigTime is left
            // unchanged, so the next getNotifier sees the new file time and reloads from what was
            // written.
            notifier = _notifier;
            notifier.save(notifyCfg);
            try {
                notifyCfg.save(notifyCfgFile.getPath(), "Notify configuration");
            } catch (Exception ex) {
                Msg.message(Msg.ALERT, "Ошибка сохранения конфигурации оповещения в " + notifyCfgFile);
                Msg.logStackTrace(ex);
            }
        }
    }

    /**
     * посылает нотификацию заданному пользователю
     *
     * @throws ESendFailed
     */
    public void sendNotifyMessage(String message) throws ESendFailed {
        getNotifier().sendNotifyMessage(message);
    }

    private File getNotifyConfigFile() {
        File notifyCfgFile = null;
        try {
            ConfigProp config = Session.getSession().getConfig();
            String keyUser = "CurrentUserDir";
            // The old value is kept because the config object is the session's shared one; the
            // finally block puts it back even if the lookup throws.
            Object oldValue = config.get(keyUser);
            try {
                config.put(keyUser, user.getLoginName());
                String fileName = config.getProperty("NotifyConfig", "notify.cfg");
                notifyCfgFile = new File(fileName);
            } finally {
                // восстановление прежнего значения (отсутствующий ключ удаляется)
                if (oldValue == null) {
                    config.remove(keyUser);
                } else {
                    config.put(keyUser, oldValue);
                }
            }
        } catch (Exception e) {
            Msg.message(Msg.ALERT, "Ошибка чтения конфигурации оповещения для пользователя " + user);
            Msg.logStackTrace(e);
        }
        return notifyCfgFile;
    }
}
