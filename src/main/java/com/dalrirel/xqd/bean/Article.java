package com.dalrirel.xqd.bean;

import java.io.Serializable;

/**
 * An article of the home carousel; articlePicture is a path under PCBaseUrl.
 */
public class Article implements Serializable {
    private long id;
    private String articlePicture;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getArticlePicture() {
        return articlePicture;
    }

    public void setArticlePicture(String articlePicture) {
        this.articlePicture = articlePicture;
    }
}
