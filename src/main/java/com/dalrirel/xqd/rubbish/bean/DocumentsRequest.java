/*
 * Serializable holder for a list of Document objects in myDocuments.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.myzone.bean.Document;

import java.io.Serializable;
import java.util.List;

public class DocumentsRequest  implements Serializable {
    public List<Document> myDocuments;

}
