/*
 * Serializable holder for a document's content text.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class DocumentDetail implements Serializable {
    public String content;
}
