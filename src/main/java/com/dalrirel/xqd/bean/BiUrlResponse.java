/*
 * Holds a single address returned by a reply, with a plain getter and setter.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

public class BiUrlResponse implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
