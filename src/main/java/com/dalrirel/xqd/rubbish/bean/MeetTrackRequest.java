/*
 * Serializable response with a success flag and a list of MeetTrack items.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.myzone.bean.MeetTrack;

import java.io.Serializable;
import java.util.List;

public class MeetTrackRequest implements Serializable {
    public boolean success;
    public List<MeetTrack> items;
}
