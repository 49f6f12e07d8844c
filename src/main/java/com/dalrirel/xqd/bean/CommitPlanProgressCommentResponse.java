/*
 * Carries only the success flag of a reply; the primitive field reads false until it is set.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

public class CommitPlanProgressCommentResponse implements Serializable {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
