/*
 * Holds one article's content as read from a reply: its name, and either inline HTML or an address
 * to open, chosen by innerOrOuter. The getters and setters do no checking or conversion.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

/**
 * innerOrOuter "1" means innerContent is shown as HTML; otherwise url is opened.
 */
public class ArticleContent implements Serializable {
    private String articleName;
    /**
     * Kept as text, so it must be compared with "1" as a string, not as a number.
     */
    private String innerOrOuter;
    private String innerContent;
    private String url;

    public String getArticleName() {
        return articleName;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public String getInnerOrOuter() {
        return innerOrOuter;
    }

    public void setInnerOrOuter(String innerOrOuter) {
        this.innerOrOuter = innerOrOuter;
    }

    public String getInnerContent() {
        return innerContent;
    }

    public void setInnerContent(String innerContent) {
        this.innerContent = innerContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
