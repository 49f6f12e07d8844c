/*
 * Empty Person subclass that differs from Person only in its runtime type.
 */
package com.dalrirel.xqd.ui.echat.bean;

import com.dalrirel.base.bean.Person;

public class DeleteMember extends Person {
}
