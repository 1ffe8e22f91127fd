/*
 * Declares an empty class with no fields or methods.
 */
package ru.priretec.courier.doc.generator;

public class ConfigReader {}
