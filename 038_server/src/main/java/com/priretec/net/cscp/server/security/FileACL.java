/*
 * Loads an access-control file of 'path = rights' lines into a tree of path components and answers
 * which FilePermission applies to a given user and file. load parses each line, addPermission
 * splits its path into absolute components and creates or reuses nodes along them, and the
 * constructor then sorts every node's children so a '*' child is tried last. getFilePermission
 * walks the file's components from the root and returns the rights of the deepest matched node
 * that has any, or null if none do.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileACL {

    private Node root = new Node();

    public FileACL(String aclFile) throws IOException {
        load(aclFile);
        // Sorting must follow loading, because the sort pass only reorders the nodes that already
        // exist.
        root.sortChilds();
    }

    /**
     * Lines starting with ';' are comments, and a line needs '=' after at least one character or
     * it is ignored; name and value are trimmed, and a later line for the same path replaces the
     * earlier rights.
     */
    private void load(String aclFile) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(aclFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(";")) {
                    continue;
                }
                int equalIndex = line.indexOf("=");
                if (equalIndex > 0) {
                    String name = line.substring(0, equalIndex).trim();
                    String value = line.substring(equalIndex + 1).trim();
                    addPermission(new File(name), new FilePermission(value));
                }
            }
        } finally {
            reader.close();
        }
    }

    private void addPermission(File filePattern, FilePermission rights) {
        root.createFileNode(split(filePattern)).setRights(rights);
    }

    public FilePermission getFilePermission(String userName, File file) {
        return root.getNearestRights(userName, split(file));
    }

    public String toString() {
        return "PermissionTree[root=" + root + "]";
    }

    /**
     * Split file name to list of names
     */
    private static List split(File file) {
        file = file.getAbsoluteFile();
        List list = new LinkedList();
        int skip = 0;
        do {
            String name = file.getName();
            if (name.length() == 0) {
                name = file.getPath();
            } else if (name.equals(".")) {
                continue;
            } else if (name.equals("..")) {
                skip++;
                continue;
            } else if (skip > 0) {
                skip--;
                continue;
            }
            list.add(0, name);
        } while ((file = file.getParentFile()) != null);
        return list;
    }

    /**
     * One path component: name is null only on the root, childs is created on the first add, and
     * rights stays null for components that only lead to deeper entries.
     */
    static class Node {
        String name;
        List childs;
        FilePermission rights;

        Node() {
        }

        Node(String _name) {
            name = _name;
        }

        void addNode(Node node) {
            if (childs == null) {
                childs = new ArrayList();
            }
            childs.add(node);
        }

        /**
         * Moves the '*' child to the end at every level; equal names are merged when building, so
         * there is at most one per node, and the other children keep their file order.
         */
        void sortChilds() {
            if (childs == null) {
                return;
            }
            Node wildcardNode = null;
            Iterator i = childs.iterator();
            while (i.hasNext()) {
                Node node = (Node)i.next();
                node.sortChilds();
                if (node.isWildcard()) {
                    wildcardNode = node;
                    i.remove();
                }
            }
            if (wildcardNode != null) {
                childs.add(wildcardNode);
            }

        }

        FilePermission getRights() {
            return rights;
        }

        void setRights(FilePermission _rights) {
            rights = _rights;
        }

        boolean isWildcard() {
            return name.equals("*");
        }

        /**
         * Literal, case-insensitive comparison used while building, so '%username%' and '*' are
         * stored as plain names.
         */
        boolean nameEquals(String fileNamePart) {
            return name.equalsIgnoreCase(fileNamePart);
        }

        /**
         * Lookup matching: '*' matches any component, and %username% is replaced first, so
         * /home/%username% matches /home/bob for user BOB.
         */
        boolean nameMatch(String userName,String fileNamePart) {
            if (isWildcard()) {
                return true;
            }
            // подставляем имя пользователя
            String realName = StringTools.replace(name , "%username%" , userName);
            return realName.equalsIgnoreCase(fileNamePart);
        }

        Node createFileNode(List pattern) {
            return createFileNode(pattern.iterator());
        }

        private Node createFileNode(Iterator patternIterator) {
            // Check end of tree
            if (!patternIterator.hasNext()) {
                return this;
            }

            String fileNamePart = (String)patternIterator.next();

            // Find node with same name
            if (childs != null) {
                Iterator i = childs.iterator();
                while (i.hasNext()) {
                    Node node = (Node)i.next();
                    if (node.nameEquals(fileNamePart)) {
                        return node.createFileNode(patternIterator);
                    }
                }
            }
            // Create new node
            Node newNode = new Node(fileNamePart);
            addNode(newNode);
            return newNode.createFileNode(patternIterator);
        }

        FilePermission getNearestRights(String userName,List fileName) {
            return getNearestRights(userName,fileName.iterator());
        }

        private FilePermission getNearestRights(String userName,Iterator nameIterator) {
            // checks end of tree
            if (!nameIterator.hasNext()) {
                return rights;
            }

            // check has subnodes
            if (childs == null) {
                return rights;
            }

            String fileNamePart = (String)nameIterator.next();
            Iterator i = childs.iterator();
            while (i.hasNext()) {
                Node node = (Node)i.next();
                if (node.nameMatch(userName , fileNamePart)) {
                    FilePermission perm = node.getNearestRights(userName, nameIterator);
                    return perm != null ? perm : rights;
                }
            }
			
            return rights;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("Node[");
            boolean has = false;
            if (name != null) {
                sb.append("name=");
                sb.append(name);
                has = true;
            }
            if (rights != null) {
                if (has) {
                    sb.append(',');
                }
                sb.append("rights=");
                sb.append(rights);
            }
            if (childs != null) {
                if (has) {
                    sb.append(',');
                }
                sb.append("childs=");
                sb.append(childs);
            }
            sb.append(']');
            return sb.toString();
        }
    }
}
