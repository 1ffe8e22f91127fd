/*
 * Command-line tool that maintains the C/SCP user shadow file and the exchange directories for
 * each user. main reads cscp.cfg, sets up logging and crypto providers, and loads the shadow file
 * into a CSCPUser list. It then dispatches one command letter to add, change, remove, test, list
 * or the directory check. add and remove hash or drop the user, then create or delete the
 * directories expanded from the ';'-separated User.Dirs patterns, pairing the user with other
 * users according to Peer2Peer and LocalOrg. After a, c, r or t the list is passed to unload and
 * the property set is saved back to the shadow file, while d and l exit before saving.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.util.CodepagePrintStream;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Класс управления пользователями шлюза C/SCP
 * 
 */

public class CSCPUserManager {

    /**
     * Users keyed by name; add stores each entry under the upper-cased name, so the commands
     * upper-case their argument before get or remove.
     */
    private CSCPUserList userList;

    /**
     * Конструктор
     * 
     * @param users файл теневый паролей
     */
    public CSCPUserManager(com.priretec.util.ConfigProp users) {
        // Built from the shadow-file property set read in main; that same set is later passed to
        // unload and then saved.
        userList = new CSCPUserList(users);
    }

    /**
     * Разгрузка списка пользователей
     * 
     * @param users файл теневый паролей
     */
    void unload(com.priretec.util.ConfigProp users) {
        // main calls this with the same users set immediately before users.save writes the shadow
        // file, so list changes must be passed here first.
        userList.unload(users);
    }

    /**
     * Вывод списка пользователей C/SCP
     */
    void list() {
        // Prints each key on its own line, in whatever order the list's enumeration yields them.
        Enumeration keys = userList.keys();
        while (keys.hasMoreElements())
            printMessage((String)keys.nextElement());
    }

    /**
     * Добавление пользователя в список и оповещение файла теневых паролей
     * 
     * @param username имя пользователя
     * @param password пароль пользователя
     * @param userDirectoriesPattern шаблон каталогов для пользователя
     * @param localOrgName название локальнй организации
     */
    void add(String username, String password, String userDirectoriesPattern, String localOrgName)
            throws Exception {
        // проверить количество лицензий
        if (userList.size() >= CSCPSecurity.getLicense().getUserLimit()) {
            // Reached when the count already equals or exceeds the licensed limit, e.g. a limit of
            // 5 with 5 users; the method returns without touching the list.
            printMessage("Unable to add client due to exceeded number of licenced clients!");
            return;
        }
        // существует ли пользователь
        CSCPUser user = (CSCPUser)userList.get(username.toUpperCase());
        // Keys are upper-case, so 'bob' and 'BOB' are found as the same existing user.
        if (user != null) {
            printMessage("User " + username + " already exist!");
            return;
        }
        // генерируем строку в CSCPUser
        user = new CSCPUser();
        user.name = username.toUpperCase();
        printMessage("Generating random numbers, wait please ...");
        // A markant is drawn on every add and change and passed to hashPassword with the
        // upper-cased name and password, so the stored hash depends only on the upper-case forms
        // of both.
        user.markant = CSCPUser.getMarkant();
        user.password = CSCPUser.hashPassword(user.name, user.markant, password.toUpperCase());
        // заносим CSCPUser в список
        userList.put(user.name, user);
        // сообщение об успешном создании пользователя
        printMessage("User " + username + " successfully added!");
        // создаем каталоги для пользователя
        printMessage("Pattern of directories for user: " + userDirectoriesPattern + "\n");
        // String.split drops trailing empty strings, so "" yields [""] and ";" yields an empty
        // array; both leave checkStringsNotEmpty false, and no directories are touched.
        String[] directoryPatterns = userDirectoriesPattern.split(";");
        // проверяем есть ли вообще каталоги для пользователя
        boolean thereAreDirectories = checkStringsNotEmpty(directoryPatterns);
        if (!thereAreDirectories) printMessage("There are no directories defined for user.");
        else {
            // Taken after the put, so the new user's own name is in the array;
            // getDirectoriesForUser skips it when pairing.
            String[] userNames = getUserNamesArray();
            // A null localOrgName means Peer2Peer mode: exchange directories are built against
            // every listed user.
            if (localOrgName == null) {
                // создаем каталоги для peer2peer
                boolean result = checkDirectoryStructureForUser(directoryPatterns, user.name, userNames);
                if (!result) printMessage("\nCreation of directories for user failed.");
                else printMessage("\nDirectories for user created successfully.");
            } else {
                // создаем каталоги для conventional
                String localOrgNameUpperCase = localOrgName.toUpperCase();
                String[] otherUserNames;
                // In conventional mode the organisation itself pairs with all users, an ordinary
                // user pairs only with the organisation if it is listed, and otherwise there is no
                // partner.
                if (user.name.equalsIgnoreCase(localOrgNameUpperCase)) {
                    // добавляем организацию
                    otherUserNames = userNames;
                } else if (arraySearch(userNames, localOrgNameUpperCase) != -1) {
                    // добавляем пользователя организации
                    otherUserNames = new String[] { localOrgNameUpperCase };
                } else {
                    // With no partner names, patterns containing %otherusername% expand to
                    // nothing, and only the user's own directories are made.
                    otherUserNames = new String[0];
                }
                // Only paths with the new user in %username% are created here; the matching paths
                // under the other users' names come from the d command, which loops over every
                // user.
                boolean result = checkDirectoryStructureForUser(directoryPatterns, user.name,
                        otherUserNames);
                if (!result) printMessage("\nCreation of directories for user failed.");
                else printMessage("\nDirectories for user created successfully.");
            }
        }

    }

    /**
     * Изменение пароля пользователя
     * 
     * @param username имя пользователя
     * @param password пароль пользователя
     */
    void change(String username, String password) throws Exception {
        // существует ли пользователь
        CSCPUser user = (CSCPUser)userList.get(username.toUpperCase());
        if (user == null) {
            printMessage("User " + username + " does not exist!");
            return;
        }
        // генерируем строку в CSCPUser
        printMessage("Generating random numbers, wait please ...");
        // Both fields of the existing object are overwritten; the put below stores it again under
        // its existing upper-case key.
        user.markant = CSCPUser.getMarkant();
        user.password = CSCPUser.hashPassword(user.name, user.markant, password.toUpperCase());
        // заменяем CSCPUser в списке
        userList.put(user.name, user);
        // сообщение об успешном изменении пароля пользователя
        printMessage("Password for user " + username + " successfully changed!");
    }

    /**
     * Проверка пароля пользователя
     * 
     * @param username имя пользователя
     * @param password пароль пользователя
     */
    void test(String username, String password) {
        // получаем пользователя
        CSCPUser user = userList.getUser(username);
        // This lookup passes the name as typed to getUser, unlike the other commands, which
        // upper-case it before get.
        if (user == null) {
            printMessage("User " + username + " does not exist!");
            return;
        }
        // проверяем
        String rez = "correct";
        // Prints either 'correct' or 'not correct'; nothing changes, yet main still saves the
        // shadow file afterwards.
        if (!user.validPassword(password)) rez = "not " + rez;
        // выдаем результат
        printMessage("User password is " + rez);
    }

    /**
     * Удаление пользователя из списка
     * 
     * @param username имя пользователя
     * @param userDirectoriesPattern шаблон каталогов для пользователя
     * @param localOrgName название локальнй организации
     */
    void remove(String username, String userDirectoriesPattern, String localOrgName) {
        // удаляем пользователя в списке пользователей и получаем удаляемого пользователя
        CSCPUser user = (CSCPUser)userList.remove(username.toUpperCase());
        // remove returns the dropped entry, so null here means no entry existed under the
        // upper-cased name.
        if (user == null) {
            printMessage("User " + username + " does not exist!");
            return;
        }
        // сообщение об успешном удалении пользователя
        printMessage("User " + username + " successfully removed!");
        // удаляем каталоги для пользователя
        printMessage("Pattern of directories for user: " + userDirectoriesPattern + "\n");
        String[] directoryPatterns = userDirectoriesPattern.split(";");
        // проверяем есть ли вообще каталоги для пользователя
        boolean thereAreDirectories = checkStringsNotEmpty(directoryPatterns);
        if (!thereAreDirectories) printMessage("There are no directories defined for user.");
        else {
            // Taken after the removal, so the removed user is no longer among the names it is
            // paired with.
            String[] userNames = getUserNamesArray();
            if (localOrgName == null) {
                // удаляем каталоги для peer2peer
                boolean result = deleteDirectoryStructureForUser(directoryPatterns, user.name,
                        userNames);
                // false means at least one path was absent, still held files, or could not be
                // deleted; the remaining paths were still processed.
                if (!result) printMessage("\nThere are not empty directories for user hence not all of them were deleted.");
                else printMessage("\nAll directories for user was empty hence all they were deleted.");
            } else {
                // удаляем каталоги для conventional
                String localOrgNameUpperCase = localOrgName.toUpperCase();
                String[] otherUserNames;
                // Same pairing rules as in add: removing the organisation covers its exchange
                // paths with all remaining users, while removing an ordinary user covers only its
                // paths toward the organisation.
                if (user.name.equalsIgnoreCase(localOrgNameUpperCase)) {
                    // удаляем организацию
                    otherUserNames = userNames;
                } else if (arraySearch(userNames, localOrgNameUpperCase) != -1) {
                    // удаляем пользователя организации
                    otherUserNames = new String[] { localOrgNameUpperCase };
                } else {
                    otherUserNames = new String[0];
                }
                boolean result = deleteDirectoryStructureForUser(directoryPatterns, user.name,
                        otherUserNames);
                if (!result) printMessage("\nDeletion of directories for user failed.");
                else printMessage("\nDirectories for user deleted successfully.");
            }
        }
    }

    /**
     * Подсказка по использованием параметров
     * 
     */
    private static void help() {
        // Lists the command letters main dispatches on; main checks only the first character of
        // the argument.
        printMessage("CSCPUserManager help:"
                + "\n l - get list users"
                + "\n r <username> - remove user"
                + "\n a <username> <password> - add new user"
                + "\n c <username> <password> - change password for user"
                + "\n t <username> <password> - test password for user"
                + "\n d - check structure of exchange directories"
            );
    }

    /**
     * Старт программы, проверка количества параметров
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        try {
            // Wraps stdout so console text uses the encoding named by the console.encoding system
            // property, with Cp866 as the default; if the constructor throws, setOut is never
            // reached and the original stream stays.
            System.setOut(new CodepagePrintStream(System.out, System.getProperty("console.encoding", "Cp866")));
            
        } catch(java.io.UnsupportedEncodingException e) {
            // Only logged; the program goes on with the original System.out.
            Msg.message(Msg.ALERT,"Unable to setup console codepage: " + e);
            Msg.logStackTrace(e);
        }
        try {
            printMessage("CSCPUserManager Version 1.02 2004/08/30" +
                "\nCopyright (C) 1999-2006 Example Ltd. All Rights Reserved.\n");
            
            // параметры не переданы или запрошена подсказка
            if (args.length < 1 || args[0].startsWith("\\h") || args[0].startsWith("-h")) {
                // Runs for no arguments, or for a first argument starting with \h or -h; exit code
                // 1 marks the usage case.
                help();
                System.exit(1);
            }

            // проверка лицензии
            CSCPSecurity.checkLicense();

            // чтение файла конфигурационных параметров
            ConfigProp prop = new ConfigProp( new File( "cscp.cfg" ) );
            // cscp.cfg is resolved against the working directory, and Msg is initialised from it
            // before provider loading is logged.
            Msg.init( prop );
            // ждем загрузки провайдеров
            Msg.message( Msg.DIAGNOSTIC, "Loading crypto providers..." );
            // Crypto setup finishes here, before the manager is built or any command hashes a
            // password.
            CryptoInit cryptoInit = new CryptoInit( prop );
            cryptoInit.addStintListener( new StintListenerImpl() );
            cryptoInit.execute();
            
            // чтение файла теневых паролей
            String shadowFile = prop.getProperty( "cscp.shadow", "cscp.users" );
            ConfigProp users = null;
            // If the shadow file does not exist, the manager starts from an empty user set.
            // Saving later creates the file, so the first add works without one.
            try {
                users = new ConfigProp(shadowFile);
            } catch (Exception ex) {
                // A file that exists but fails to load is rethrown to the outer catch instead of
                // being replaced by an empty set.
                if (new File(shadowFile).exists()) throw ex;
                users = new ConfigProp();
            }
            // чтение данных пользователей C/SCP
            CSCPUserManager m = new CSCPUserManager(users);
            
            // User.Dirs defaults to empty, which leaves add, remove and d with no directories to
            // handle.
            String userDirectoriesPattern = prop.getProperty("User.Dirs", "");
            String peer2Peer = prop.getProperty("Peer2Peer", "yes");
            String localOrgName;
            // Any Peer2Peer value other than yes, in any letter case, selects conventional mode,
            // with LocalOrg as the organisation name.
            if (peer2Peer.equalsIgnoreCase("yes")) localOrgName = null;
            else localOrgName = prop.getProperty("LocalOrg");

            // Only the lower-cased first character selects the command, so 'add', 'A' and 'a' all
            // mean add; argument counts include the command itself, e.g. 'a NAME PASS' is three.
            switch (args[0].toLowerCase().charAt(0)) {
                case 'a': if (args.length != 3) { help(); System.exit(1); } 
                    m.add(args[1], args[2], userDirectoriesPattern, localOrgName); break;
                case 'c': if (args.length != 3) { help(); System.exit(1); } 
                    m.change(args[1], args[2]); break;
                // d and l exit with code 0 here, so they never rewrite the shadow file.
                case 'd': m.checkDirectoriesStructure(userDirectoriesPattern, localOrgName); System.exit(0); break;
                case 'l': m.list(); System.exit(0); break;
                case 'r': if (args.length != 2) { help(); System.exit(1); } 
                    m.remove(args[1], userDirectoriesPattern, localOrgName);break;
                case 't': if (args.length != 3) { help(); System.exit(1); } 
                    m.test(args[1], args[2]); break;
                default: help(); System.exit(1);
            }
            // закрытие и оповещение файла теневых паролей
            m.unload(users);
            // Reached after a, c, r and t, even when they only printed a refusal, so the file is
            // saved whether or not anything changed.
            users.save(shadowFile, "CSCP user file");
            System.exit(0);
            
        } catch (Exception e) {
            // Any exception from the steps above is logged and ends with exit code 1 before
            // anything is saved.
            Msg.message(Msg.SILENT,
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 CSCP: " + e);
            Msg.logStackTrace(e);
            System.exit(1);
        }
    }

    /**
     * Creates missing directories for every user rather than one: in Peer2Peer mode each user
     * pairs with all others, and in conventional mode the organisation pairs with all users while
     * every other user pairs only with the organisation. The first failure stops the check.
     */
    private void checkDirectoriesStructure(String userDirectoriesPattern, String localOrgName)
    {
        printMessage("Pattern of directories for user: " + userDirectoriesPattern + "\n");
        String[] directoryPatterns = userDirectoriesPattern.split(";");
        // проверяем есть ли вообще каталоги для пользователя
        boolean thereAreDirectories = checkStringsNotEmpty(directoryPatterns);
        if (!thereAreDirectories) printMessage("There are no directories defined for user.");
        else {
            String[] userNames = getUserNamesArray();
            if (localOrgName == null) {
                for (int i = 0; i < userNames.length; i++) {
                    String userName = userNames[i];
                    boolean result = checkDirectoryStructureForUser(directoryPatterns, userName,
                            userNames);
                    if (!result) {
                        printMessage("\nChecking of directories structure failed.");
                        return;
                    }
                }
            } else {
                String localOrgNameUpperCase = localOrgName.toUpperCase();
                // Conventional mode needs LocalOrg among the loaded users; the match is
                // case-sensitive, hence the upper-casing.
                if (arraySearch(userNames, localOrgNameUpperCase) != -1) {
                    String[] localOrgNameArray = new String[] { localOrgNameUpperCase };
                    for (int i = 0; i < userNames.length; i++) {
                        String userName = userNames[i];
                        boolean result;
                        if (userName.equalsIgnoreCase(localOrgNameUpperCase)) {
                            // проверяем функции в каталоге организации
                            result = checkDirectoryStructureForUser(directoryPatterns, userName,
                                    userNames);
                        } else {
                            // проверяем возможность обмена с организацией
                            result = checkDirectoryStructureForUser(directoryPatterns, userName,
                                    localOrgNameArray);
                        }
                        if (!result) {
                            printMessage("\nChecking of directories structure failed.");
                            return;
                        }
                    }
                } else printMessage("\nLocalOrg " + localOrgNameUpperCase + " does not exist.");
            }
        }
        printMessage("\nChecking of directories structure completed successfully.");
    }

    /**
     * Linear scan using object.equals, so string matching is case-sensitive and object must not be
     * null; returns the first matching index or -1.
     */
    public static int arraySearch(Object[] array, Object object) {
        for (int i = 0; i < array.length; i++) {
            Object elem = array[i];
            if (object.equals(elem)) return i;
        }
        return -1;
    }

    /**
     * True as soon as one element is non-empty; an empty array gives false.
     */
    private boolean checkStringsNotEmpty(String[] strings) {
        boolean result = false;
        for (int i = 0; i < strings.length; i++)
            if (strings[i].length() != 0) {
                result = true;
                break;
            }
        return result;
    }

    /**
     * A fresh array of the current keys; later put or remove calls do not change it.
     */
    private String[] getUserNamesArray() {
        return (String[])userList.keySet().toArray(new String[userList.size()]);
    }

    /**
     * Expands each pattern into concrete paths: %username% becomes userName, and a pattern that
     * also holds %otherusername% yields one path per other name, skipping names equal to userName
     * ignoring case. E.g. patterns /x/%username%/in and /x/%username%/%otherusername% with
     * userName A and names A, B give /x/A/in and /x/A/B. A HashSet drops duplicates, so the
     * returned order is unspecified.
     */
    private String[] getDirectoriesForUser(String[] directoryPatterns, String userName,
            String[] userNames) {
        // список каталогов пользователя
        Set directoryNames = new HashSet();
        // каталоги пользователя
        for (int i = 0; i < directoryPatterns.length; i++) {
            String pattern = directoryPatterns[i];
            if (pattern.indexOf("%otherusername%") == -1) {
                String directoryName = pattern.replaceAll("%username%", userName);
                directoryNames.add(directoryName);
            } else {
                // каталоги для обмена
                for (int j = 0; j < userNames.length; j++) {
                    String otherUserName = userNames[j];
                    // An empty userName produces no exchange paths at all.
                    if (!userName.equalsIgnoreCase(otherUserName) && userName.length() != 0) {
                        String directoryName = pattern.replaceAll("%username%", userName)
                                .replaceAll("%otherusername%", otherUserName);
                        directoryNames.add(directoryName);
                    }
                }
            }
        }
        // преобразуем каталоги пользователя в массив
        String[] directories = (String[])directoryNames.toArray(new String[directoryNames.size()]);
        return directories;
    }

    /**
     * Creates every expanded path that is absent and stops with false at the first one that cannot
     * be created; paths already present count as success.
     */
    private boolean checkDirectoryStructureForUser(String[] directoryPatterns, String userName,
            String[] userNames) {
        String[] directories = getDirectoriesForUser(directoryPatterns, userName, userNames);
        // проверяем каталоги
        for (int i = 0; i < directories.length; i++) {
            String directoryName = directories[i];
            boolean result = checkDirectory(directoryName);
            if (!result) return false;
        }
        return true;
    }

    private boolean deleteDirectoryStructureForUser(String[] directoryPatterns, String userName,
            String[] userNames) {
        boolean result = true;
        // Paths are sorted ascending and deleted from the end, so a nested path like /x/A/B is
        // handled before its parent /x/A; deleting the parent first would leave the child reported
        // as not a directory.
        String[] directories = getDirectoriesForUser(directoryPatterns, userName, userNames);
        // сортируем каталоги
        Arrays.sort(directories);
        // удаляем каталоги
        for (int i = directories.length - 1; i >= 0; i--) {
            String directoryName = directories[i];
            // A failure does not stop the loop; result only records that at least one path was
            // left.
            if (!deleteNotEmptyDirectory(directoryName)) result = false;
        }
        return result;
    }

    /**
     * Удаление пустых каталогов
     * 
     */
    private boolean deleteEmptyDirectoriesTree(File directory) {
        // Callers check isDirectory before calling, so reaching this throw means a caller skipped
        // that check.
        if (!directory.isDirectory())
            throw new IllegalArgumentException("The argument is not a directory.");
        boolean result = true;
        // пробегаемся по дереву и удаляем все пустые каталоги
        File[] files = directory.listFiles();
        // Any regular file keeps its directory and all ancestors, but empty sibling subdirectories
        // are still removed; e.g. with d/a/f.txt and an empty d/b, only d/b is deleted.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                if (!deleteEmptyDirectoriesTree(file)) result = false;
            } else result = false;
        }
        // Attempted only when nothing below remained, since File.delete succeeds only on an empty
        // directory.
        if (result) result = directory.delete();
        return result;
    }

    /**
     * Удаляет каталог
     * 
     */
    private boolean deleteNotEmptyDirectory(String directoryName) {
        // Removes the path only when its whole tree holds no files; an absent path or a plain file
        // returns false without deleting anything.
        printMessage("Checking directory " + directoryName);
        File dir = new File(directoryName);
        if (dir.isDirectory()) {
            // print without a newline, so ' Failed.' or ' Successful.' completes the same console
            // line.
            System.out.print("Deleting directory " + directoryName + " ...");
            boolean result = deleteEmptyDirectoriesTree(dir);
            if (!result) {
                printMessage(" Failed.");
                return false;
            }
            printMessage(" Successful.");
            return true;
        }
        printMessage(directoryName + " is not a directory.");
        printMessage("It will not be deleted.");
        return false;
    }

    /**
     * Проверяет существует ли каталог и в случае необходимости создает его
     * 
     */
    private boolean checkDirectory(String directoryName) {
        printMessage("Checking directory " + directoryName);
        File dir = new File(directoryName);
        // mkdirs also creates absent parents, so nested patterns need no separate entries for
        // their parent directories.
        if (!dir.isDirectory()) {
            System.out.print("Creating directory " + directoryName + " ...");
            boolean result = dir.mkdirs();
            if (!result) {
                printMessage(" Failed.");
                return false;
            }
            printMessage(" Successful.");
        }
        return true;
    }

    /**
     * All tool output goes to System.out, which main may have replaced with the code-page stream.
     */
    private static void printMessage(String msg)
    {
        System.out.println(msg);
    }
}
