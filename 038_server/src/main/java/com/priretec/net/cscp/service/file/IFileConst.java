package com.priretec.net.cscp.service.file;

/** Functions, open modes, attributes and field sizes of the file service */
public interface IFileConst {
    short FILE_OPEN = 0;
    short FILE_CLOSE = 1;
    short FILE_SEEK = 2;
    short FILE_LENGTH = 3;
    short FILE_READ = 4;
    short FILE_WRITE = 5;
    short FILE_ACCESS = 6;
    short FILE_ERASE = 7;
    short FILE_OPENDIR = 8;
    short FILE_CLOSEDIR = 9;
    short FILE_READDIR = 10;
    short FILE_MOVE = 11;

    /** Open modes: write, read and write, append, create, binary */
    int O_WRONLY = 0x1;
    int O_RDWR = 0x2;
    int O_APPEND = 0x10;
    int O_CREAT = 0x20;
    int O_BINARY = 0x200;

    /** Attributes of a directory entry */
    int A_HIDDEN = 0x2;
    int A_SUBDIR = 0x10;

    /** Size of a path field */
    int MAX_PATH = 260;
}
