/*
 * Plain holder filled through its setters and read back through its getters. Every field stays
 * null until set, and nothing here checks that fileName or fileDate match the file itself.
 */
package com.melvolio.data;

import java.io.File;

/**
 * One saved contact file of the contact files screen: its name, the file and its modification
 * date as shown in the list.
 */
public class LocalVcfFile {
    private String fileName;
    private File file;
    private String fileDate;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }
}
