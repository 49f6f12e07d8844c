/*
 * Keeps an ordered list of chat conversations for display by merging raw XMPP conversation records
 * with person or group details from PersonManager and GroupManager. Records arriving through the
 * registered listener are merged at once when those details are already available; the rest start
 * asynchronous load tasks. These tasks are tracked in two pending maps keyed by jid, so a repeated
 * record only swaps the record held by the running task. When a task delivers its person or group,
 * it runs the same merge routine and, on success, pushes the whole list to the listener. The list
 * and the jid map are added to and removed from together.
 */
package com.dalrirel.xqd.ui.echat;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SimpleConversationLoadManager {

    private static final String TAG = "ConversationLoadManager";

    private IXmpp iXmpp;

    private SimpleConverationListener mListener;

    /**
     * Display order: a record with unread messages is moved to the front, a read one keeps its
     * place, and new entries are appended at the end.
     */
    private LinkedList<SimpleConversation> mSimpleConversations = new LinkedList<>();

    /**
     * Same SimpleConversation objects as the list, looked up by conversation jid; a key here means
     * the conversation is already shown.
     */
    private Map<String, SimpleConversation> mSCSMap = new HashMap<>();

    /**
     * Pending person loads, keyed by the chat jid for single chats and by the last sender's jid
     * for group chats.
     */
    private Map<String, CompoundPersonTask> mWaitProcessPersonMap = new HashMap<>();

    /**
     * Pending group loads, keyed by the group jid.
     */
    private Map<String, CompoundGroupTask> mWaitProccessGroupMap = new HashMap<>();

    /**
     * Records from the current change batch that could not be merged yet; cleared at the start of
     * each batch.
     */
    List<XmppSimpleConversation> waitProcess = new LinkedList<>();

    private FragmentEChat mFgm;

    /**
     * Field initializers run before this body, so mSCListener is already built when it is
     * registered below.
     */
    public SimpleConversationLoadManager(FragmentEChat fragment, IXmpp xmpp, SimpleConverationListener listener) {
        this.mFgm = fragment;
        this.iXmpp = xmpp;
        mListener = listener;
        iXmpp.regiestSimpleConversation(mSCListener);
    }


    private XmppSimpleConversationListener mSCListener = new XmppSimpleConversationListener() {

        @Override
        public void onSimpleConversationChange(final XmppSimpleConversation xscs[]) {
            ELog.e(TAG, "----------------- onSimpleConversationAdd:    ");
            boolean process;
            waitProcess.clear();
            for (final XmppSimpleConversation xsc : xscs) {
                ELog.i(TAG, xsc.toString() + "");
                process = combinationWithPerson(xsc, null);
                if (!process) {
                    waitProcess.add(xsc);
                }
            }

            notifyDateSetChange();

            for (XmppSimpleConversation xsc : waitProcess) {
                loadOrUpdateXmppSimpleConversationTask(xsc);
            }

        }

        @Override
        public void onSimpleConversationDelete(XmppSimpleConversation xsc) {
            ELog.e(TAG, "onSimpleConversationDelete: ");
            SimpleConversation sc;
            int size = mSimpleConversations.size();
            for (int i = 0; i < size; i++) {
                sc = mSimpleConversations.get(i);
                ELog.i(TAG, "onSimpleConversationDelete   " + sc.xsc.jid);
                if (sc.xsc.jid.equals(xsc.jid)) {
                    mSimpleConversations.remove(i);
                    mSCSMap.remove(xsc.jid);
                    notifyDateSetChange();
                    break;
                }
            }
        }

    };

    /**
     * Replaces the stored record and repositions the entry, returning its old index or -1 if
     * absent. Example: list [A,B,C], C updated with 2 unread gives [C,A,B] and returns 2; with 0
     * unread the order stays [A,B,C].
     */
    private int updateAlreadyExistSimpleConversation(XmppSimpleConversation xsc) {
        SimpleConversation sc;
        int size = mSimpleConversations.size();
        for (int i = 0; i < size; i++) {
            sc = mSimpleConversations.get(i);
            if (sc.xsc.jid.equals(xsc.jid)) {
                sc.xsc = xsc;
                mSimpleConversations.remove(i);
                if (xsc.unReadMsgCount == 0) {
                    mSimpleConversations.add(i, sc);
                } else {
                    mSimpleConversations.add(0, sc);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false when the needed person or group is not yet known, which the callers take as
     * the signal to start a load. knownPerson is the freshly loaded chat partner, group or last
     * sender, and is used in place of the manager lookup.
     */
    private boolean combinationWithPerson(XmppSimpleConversation xsc, Person knownPerson) {
        if (mSCSMap.containsKey(xsc.jid) && xsc.chatType == XmppMessage.ChatType.chat) {
            updateAlreadyExistSimpleConversation(xsc);
        } else if (xsc.chatType == XmppMessage.ChatType.chat) {
            Person person = knownPerson;
            if (person == null) {
                person = PersonManager.getInstance().getTargetIdPerson(Utils.JidToId(xsc.jid));
            }
            if (person == null) {
                return false;
            } else {
                SimpleConversation sc = createSimpleConversation(xsc, person);
                mSimpleConversations.add(sc);
                mSCSMap.put(xsc.jid, sc);
            }
        } else {
            // Group chats need both the group, for name and icon, and the last sender, for the
            // preview line.
            boolean isGroupNameLoad = mSCSMap.containsKey(xsc.jid);
            Person person = null;
            ChatGroup chatGroup = null;
            if (knownPerson != null) {
                if (knownPerson instanceof ChatGroup) {
                    chatGroup = (ChatGroup) knownPerson;
                } else {
                    person = knownPerson;
                }
            }

            if (person == null) {
                person = PersonManager.getInstance().getTargetIdPerson(Utils.JidToId(xsc.lastMsgUserJid));
            }
            if (chatGroup == null) {
                chatGroup = GroupManager.getInstance().getTargetIdGroup(Utils.JidToId(xsc.jid));
            }


            // Already listed, so only the sender is required; the group lookup result is ignored
            // here.
            if (isGroupNameLoad && person != null) { //group is already load  ,update this SimpleConversation
                SimpleConversation sc = mSCSMap.get(xsc.jid);
                sc.lastMsgUsergName = person.name;
                sc.lastMsgUserJid = person.getPersonJid();
                updateAlreadyExistSimpleConversation(xsc);
            } else if (!isGroupNameLoad && chatGroup != null && person != null) {//group is not loaded yet, create this SimpleConversation
                SimpleConversation sc = createSimpleConversation(xsc, chatGroup);
                sc.lastMsgUsergName = person.name;
                sc.lastMsgUserJid = person.getPersonJid();
                mSimpleConversations.add(sc);
                mSCSMap.put(xsc.jid, sc);
            } else {
                return false;
            }

        }
        return true;
    }

    /**
     * Decides which lookup the unmerged record is still waiting on and either starts that load or
     * hands the newer record to the load already running.
     */
    private void loadOrUpdateXmppSimpleConversationTask(XmppSimpleConversation xsc) {
        if (xsc.chatType == XmppMessage.ChatType.chat) {
            if (mWaitProcessPersonMap.containsKey(xsc.jid)) {
                mWaitProcessPersonMap.get(xsc.jid).mXmppConversation = xsc;
            } else {
                int uid = Utils.JidToId(xsc.jid);
                CompoundPersonTask task = new CompoundPersonTask(xsc);
                PersonManager.getInstance().loadTargetIdPerson(uid, task);
                mWaitProcessPersonMap.put(xsc.jid, task);
            }

        } else {
            // A listed group only lacks its last sender; an unlisted one loads the group first,
            // and the sender if still needed afterwards.
            boolean isGroupAlreadyExit = mSCSMap.containsKey(xsc.jid);
            if (isGroupAlreadyExit) {
                // A pending task under that jid is reused only if it belongs to this same group
                // conversation. Otherwise a new task is started and replaces the map entry for
                // that key.
                if (mWaitProcessPersonMap.containsKey(xsc.lastMsgUserJid) && mWaitProcessPersonMap.get(xsc.lastMsgUserJid).mXmppConversation.chatType == XmppMessage.ChatType.groupchat
                        && mWaitProcessPersonMap.get(xsc.lastMsgUserJid).mXmppConversation.jid.equals(xsc.jid)) {
                    mWaitProcessPersonMap.get(xsc.lastMsgUserJid).mXmppConversation = xsc;
                } else {
                    int uid = Utils.JidToId(xsc.lastMsgUserJid);
                    CompoundPersonTask task = new CompoundPersonTask(xsc);
                    PersonManager.getInstance().loadTargetIdPerson(uid, task);
                    mWaitProcessPersonMap.put(xsc.lastMsgUserJid, task);
                }
            } else {
                if (mWaitProccessGroupMap.containsKey(xsc.jid)) {
                    mWaitProccessGroupMap.get(xsc.jid).mXmppConversation = xsc;
                } else {
                    int uid = Utils.JidToId(xsc.jid);
                    CompoundGroupTask task = new CompoundGroupTask(xsc);
                    // Put first: a cached group calls onLoad at once, and onLoad removes this entry.
                    mWaitProccessGroupMap.put(xsc.jid, task);
                    GroupManager.getInstance().loadTargetIdGroup(uid, task);
                }
            }
        }
    }

    /**
     * Passes the live list, so the listener sees later changes made to it.
     */
    private void notifyDateSetChange() {
        if (mListener != null) {
            mListener.onConversationChange(mSimpleConversations);
        }
    }

    public interface SimpleConverationListener {
        public void onConversationChange(List<SimpleConversation> simpleConversations);
    }


    /**
     * Waits for a group lookup and then retries the merge with the loaded group.
     */
    private class CompoundGroupTask implements GroupManager.GroupTask {
        public XmppSimpleConversation mXmppConversation;

        public CompoundGroupTask(XmppSimpleConversation xc) {
            mXmppConversation = xc;
        }

        @Override
        public void onLoad(ChatGroup group) {
            // The pending entry is dropped whether or not the merge succeeds, so a later record
            // for this group starts a fresh group load.
            boolean succ = combinationWithPerson(mXmppConversation, group);
            mWaitProccessGroupMap.remove(mXmppConversation.jid);
            // If the merge still fails, for example because the last sender is unknown, the last
            // sender is loaded next.
            if (succ) {
                notifyDateSetChange();
            } else {
                CompoundPersonTask task = new CompoundPersonTask(mXmppConversation);
                PersonManager.getInstance().loadTargetIdPerson(Utils.JidToId(mXmppConversation.lastMsgUserJid), task);
                mWaitProcessPersonMap.put(mXmppConversation.lastMsgUserJid, task);
            }
        }

        @Override
        public void onFailure() {
            mWaitProccessGroupMap.remove(mXmppConversation.jid);
        }
    }

    /**
     * Waits for a person lookup (the chat partner, or the last sender of a group chat) and retries
     * the merge with it.
     */
    private class CompoundPersonTask implements PersonManager.PersonTask {
        public XmppSimpleConversation mXmppConversation;

        public CompoundPersonTask(XmppSimpleConversation xc) {
            mXmppConversation = xc;
        }

        @Override
        public void onLoad(Person person) {
            // On a failed merge the entry stays in the map, so later records under this key update
            // this task instead of starting another load.
            boolean succ = combinationWithPerson(mXmppConversation, person);
            if (succ) {
                notifyDateSetChange();
                // group tasks are kept under the last sender's jid
                String key = mXmppConversation.chatType == XmppMessage.ChatType.chat ? mXmppConversation.jid : mXmppConversation.lastMsgUserJid;
                mWaitProcessPersonMap.remove(key);
            }
        }

        @Override
        public void onFailure(int personId) {
            String key = mXmppConversation.chatType == XmppMessage.ChatType.chat ? mXmppConversation.jid : mXmppConversation.lastMsgUserJid;
            mWaitProcessPersonMap.remove(key);
        }
    }

    /**
     * Groups and persons differ only in where the name comes from; icon and phone are read from
     * the Person fields in both cases, since ChatGroup is handled as a Person.
     */
    private SimpleConversation createSimpleConversation(XmppSimpleConversation xsc, Person person) {
        SimpleConversation sc = new SimpleConversation();
        if (person instanceof ChatGroup) {
            ChatGroup group = (ChatGroup) person;
            sc.name = group.name;
            sc.ico = person.pictureUrl;
        } else {
            sc.ico = person.pictureUrl;
            sc.name = person.name;
        }
        sc.phone = person.phone;
        sc.xsc = xsc;
        return sc;
    }
}
