package com.priretec.courier.update.tasks;

/**
 * Задача SqlExtended под другим именем.
 */
public class SqlMNS extends SqlExtended { }
