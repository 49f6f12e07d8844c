/*
 * Splits an address of the form node@domain/resource into its parts, keeping the raw text for
 * toString.
 */
package com.dalrirel.base.bean;

public class JID {
    private String domain;
    private String jid;
    private String node;
    private String resource;

    public JID(String jid) {
        this.jid = "";
        this.node = "";
        this.domain = "";
        this.resource = "";
        // Null input leaves every part empty, and input without '@' keeps only the raw text. For
        // example, "42@im/Mobile" gives node "42", domain "im" and resource "Mobile".
        if (jid != null) {
            this.jid = jid;
            if (jid.contains("@")) {
                String[] arr = jid.split("@");
                this.node = arr[0];
                this.domain = arr[1];
                if (this.domain.contains("/")) {
                    String[] arr2 = arr[1].split("/");
                    this.domain = arr2[0];
                    this.resource = arr2[1];
                }
            }
        }
    }

    public String getNode() {
        return this.node;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getResource() {
        return this.resource;
    }

    /**
     * Drops the resource, so "42@im/Mobile" becomes "42@im".
     */
    public String toBareJID() {
        return this.node + "@" + this.domain;
    }

    public String toString() {
        return this.jid;
    }
}
