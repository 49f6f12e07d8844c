/*
 * Serializable holder of one File and an array of path strings; both start as null.
 */
package com.dalrirel.xqd.ui.echat.bean;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {

	public File mFile;

	public String[] mFilesPath;

}
