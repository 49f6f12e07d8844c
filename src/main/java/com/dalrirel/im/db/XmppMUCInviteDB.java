/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.dalrirel.im.db;

public class XmppMUCInviteDB {
}
