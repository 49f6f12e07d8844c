/*
 * Plain serializable holder for an upload's file name, success flag, URL and uuid.
 */
package com.dalrirel.base.bean;

import java.io.Serializable;

public class Upload implements Serializable {
    public String fileName;
    public boolean success;
    public String url;
    public String uuid;

    public Upload() {
    }
}
