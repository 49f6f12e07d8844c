/*
 * Parses the message extension back into a MessageExtend. The integer in the first type child
 * becomes mType, and mType stays TEXT when no such child appears.
 */
package com.dalrirel.im.bean.extend;

import com.dalrirel.im.bean.XmppMessage;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageExtendProvider extends ExtensionElementProvider<MessageExtend> {
    @Override
    public MessageExtend parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        MessageExtend me = new MessageExtend();
        // Moves from the extension's start tag to its first child. An empty element gives END_TAG
        // at once, so the loop is skipped.
        int eventType = parser.nextTag();
        String name = null;
        while ((eventType != XmlPullParser.END_TAG) && !"type".equals(name)) {
            name = parser.getName();
            if ((eventType == XmlPullParser.START_TAG) && "type".equals(name)) {
                // nextText consumes the text and stops on the closing type tag. A non-numeric body
                // makes Integer.valueOf throw NumberFormatException.
                me.mType = XmppMessage.ContentType.from(Integer.valueOf(parser.nextText()));
                break;
            }
            eventType = parser.next();
        }
        return me;
    }
}
