/*
 * Serializable reward entry with a float score, the item name and its int code.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;

public class RewardItem  implements Serializable {
    public float  score;
    public String rewardItemsName;
    public int    rewardItems;
}
