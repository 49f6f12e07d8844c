/*
 * Serializable carrier for a page title, a URL and optional content; the two-argument constructor
 * leaves content null.
 */
package com.dalrirel.xqd.ui.operatecontrol.bean;

import java.io.Serializable;

public class WebBrowseBundle implements Serializable {
    public String title;
    public String url;
    public String content;

    public WebBrowseBundle() {

    }

    public WebBrowseBundle(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
