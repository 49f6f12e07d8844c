/*
 * A Smack extension element that tags a message with its content type, written as the enum ordinal
 * inside a type child. MessageExtendProvider parses the same shape back.
 */
package com.dalrirel.im.bean.extend;

import com.dalrirel.im.bean.XmppMessage;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MessageExtend implements ExtensionElement {
    public static final String MSG_NAME_SPACE = "com.eqt.msg";
    public static final String MSG_EXTEND_ELEMENT_NAME = "entend";

    public XmppMessage.ContentType mType = XmppMessage.ContentType.TEXT;


    @Override
    public String getNamespace() {
        return MSG_NAME_SPACE;
    }

    @Override
    public String getElementName() {
        return MSG_EXTEND_ELEMENT_NAME;
    }

    @Override
    public CharSequence toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<").append(getElementName()).append(" xmlns=\"").append(MSG_NAME_SPACE).append("\">");
        // For a constant at ordinal 2 this yields <entend
        // xmlns="com.eqt.msg"><type>2</type></entend>.
        sb.append("<type>").append(mType.ordinal()).append("</type>");
        sb.append("</").append(getElementName()).append(">");

        return sb.toString();
    }
}
