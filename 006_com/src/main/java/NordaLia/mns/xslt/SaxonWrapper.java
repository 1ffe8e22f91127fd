/*
 * Holds one mutable, process-wide reference folder path, relative to the working directory.
 */
package NordaLia.mns.xslt;

public class SaxonWrapper {
    public static String refPath = "./ref/";
}
