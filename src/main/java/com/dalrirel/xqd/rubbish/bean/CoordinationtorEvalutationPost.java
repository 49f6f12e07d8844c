/*
 * Serializable body that pairs a plan id with a list of per-user entries; each Source holds a user
 * id and that user's source number.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;
import java.util.List;

public class CoordinationtorEvalutationPost implements Serializable {
    public int planId;
    public List<Source> sources;

    public static class Source implements Serializable {
        public int userId;
        public int source;

        public Source(int userId, int source) {
            this.userId = userId;
            this.source = source;
        }
    }
}
