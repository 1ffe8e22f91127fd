package ru.priretec.backup;

/**
 * Проект с таким именем уже существует.
 */
public class ProjectExistException extends Exception {

	public ProjectExistException() {
		super("Проект с таким именем уже существует!");
	}
}
