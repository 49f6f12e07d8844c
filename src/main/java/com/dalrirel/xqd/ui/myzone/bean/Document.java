/*
 * Serializable record of one document entry: identifiers, operating user and department, category,
 * read and create times, status and a read flag.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class Document implements Serializable {

    public int id;
    public String name;
    public int operationUserId;
    public String operationUserName;
    public String operationDeptName;
    public String categoryName;
    public long readDate;
    public int documentId;
    public long createDate;
    public String createDateDisply;
    public int status;
    public boolean isRead;
}
