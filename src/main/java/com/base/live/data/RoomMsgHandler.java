/*
 * Keeps one long-lived socket to the live-chat message server, writes hand-built HTTP-style POST
 * requests over it, and parses HTTP-style replies framed by Content-Length. A connect thread opens
 * the socket and then starts a receive thread and a send thread. The send thread drains a shared
 * queue, adds heartbeats and batched likes, and reconnects when a probe fails. Each received body
 * is parsed as JSON on a handler. Pushes carrying a code update room and mic state and reach the
 * registered callback, while replies carrying a retcode are routed by session id. Blocking login
 * and logout calls poll lists that this reply routing fills.
 */
package com.base.live.data;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.base.live.ActivityLiveInvite;
import com.base.live.LiveStatuManager;
import com.base.live.OutBean;
import com.base.live.net.NetUtil;
import com.base.util.SWToast;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.utils.AppUtil;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;
import com.telnozo.starfactory.v1.common.log.StarLog;
import com.telnozo.starfactory.v1.common.toast.DMG;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息处理器
 */
public class RoomMsgHandler {
    private static final String TAG = "RoomMsgHandler";

    // 消息路径
    private static final String MSG_PATH_TOKEN = "/bcs/anchor/chat/room/heart";
    /**
     * Each path is the request target of a POST written to the socket. sendMsg chooses the body
     * layout by comparing the queued path against these constants, and it drops a queued path that
     * matches none of them without sending it.
     */
    private static final String MSG_PATH_LOGIN = "/bcs/user/login";
    private static final String MSG_PATH_LOGOUT = "/bcs/user/logout";
    private static final String MSG_PATH_ENTER = "/bcs/anchor/chat/room/enter";
    private static final String MSG_PATH_EXIT = "/bcs/anchor/chat/room/quit";

    private static final String MSG_PATH_PUBLIC = "/bcs/chat/room/talk";
    private static final String MSG_PATH_PRIVATE = "/bcs/chat/private/talk";
    private static final String MSG_PATH_DANMU = "/bcs/chat/screen/msg";

    private static final String MSG_PATH_ZAN = "/bcs/anchor/room/praise";

    /**
     * These pieces are concatenated by sendMsg in a fixed order: POST and the path, the fixed
     * block ending in Content-Length, an optional SessionId, Host, then the UID, Sign, Timestamp
     * and Random lines from getEncryptHead, and finally the blank-line terminator followed by the
     * body. Every piece after the length starts with a line break, so reordering them would break
     * the header framing.
     */
    private static final String HTTP_HEADER_POST = "POST ";
    private static final String HTTP_HEADER_LENGTH = " HTTP/1.1\r\nAccept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n" +
            "User-Agent: Android\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: ";
    private static final String HTTP_HEADER_SIGN = "\r\nSign: ";
    private static final String HTTP_HEADER_UID = "\r\nUID: ";
    private static final String HTTP_HEADER_TIMESTAMP = "\r\nTimestamp: ";
    private static final String HTTP_HEADER_RANDOM = "\r\nRandom: ";
    private static final String HTTP_HEADER_HOST = "\r\nHost: ";
    private static final String HTTP_HEADER_SESSIONID = "\r\nSessionId: ";
    private static final String HTTP_HEADER_BODY = "\r\nConnection: Keep-Alive\r\nCache-Control: no-cache\r\n\r\n";

    /**
     * These are values of the top-level "code" field of server pushes, matched in the outer switch
     * of processMsg. Some numbers repeat among push types and mic codes (301, 400, 401). Each set
     * is compared only inside its own switch, so in the outer switch 400 and 401 mean mic invite
     * and mic accept.
     */
    private static final int CODE_PUBLIC = 100;
    private static final int CODE_PRIVATE = 101;
    private static final int CODE_DANMU = 102;
    private static final int CODE_SHUTUP_ALL = 103;
    private static final int CODE_GIFT = 200;
    private static final int CODE_UPGRADE = 300;
    private static final int CODE_ZAN = 301;
    private static final int CODE_USER_FOUCS = 305;
    private static final int CODE_SHUTUP_AND_KICKOUT = 307;
    private static final int CODE_PUSH = 810;

    /**
     * These are type values carried inside a code-810 push. parsePushBean reads them, and the
     * inner switch of processMsg matches them; PUSH_ADMIN_CHANGE is the exception and is matched
     * as a top-level code instead.
     */
    public static final int PUSH_INVEST = 210; //投资
    public static final int PUSH_FILM = 220; //电影
    public static final int GENERAL_PAUSE = 301; //主播离开
    public static final int GENERAL_RESUME = 302; //主播回来
    public static final int PUSH_ADMIN_CHANGE = 308; //管理员变化的主动推送
    /**
     * Red-envelope values are compared only against the type of an 810 push, never against the
     * top-level code, so they can share numbers with the mic codes below.
     */
    private static final int CODE_RED_ENVELOPE = 400; //红包
    private static final int CODE_RED_ENVELOPE_ANCHOR = 401; //红包针对主播的推送
    private static final int CODE_RED_ENVELOPE_SNAG = 420; //抢红包
    private static final int CODE_RED_ENVELOPE_SNAG_ANCHOR = 421; //主播端

    private static final int CODE_SHUTUP = 500;

    private static final int CODE_MIC_STATUS = 600;
    private static final int CODE_MIC_LIST = 601;

    private static final int CODE_GUEST = 700;

    private static final int CODE_REJECT = 800;
    private static final int CODE_BE_CLOSED = 405;
    private static final int CODE_BE_CLOSED2 = 406; //关闭直播后返回的总观看人数
    private static final int CODE_USER_DISABLE = 801; //用户被禁止IM服务
    private static final int CODE_KICK_OUT = 805; //踢出房间

    /**
     * These are top-level codes for the mic invitation flow. Refuse and fail drop the invitee from
     * the inviting list, and change rebuilds the mic-ing list from the pushed array.
     */
    private static final int CODE_MIC_INVITE = 400;
    private static final int CODE_MIC_ACCEPT = 401;
    private static final int CODE_MIC_REFUSE = 402;
    private static final int CODE_MIC_FAIL = 403;
    private static final int CODE_MIC_CHANGE = 404;

    /**
     * Session ids tie a reply to its request, and processMsg routes a retcode reply by the
     * SessionId header it carries. Enter, danmu and heartbeat use fixed ids. The ids 10000 and
     * 20000 mark a relogin and a logout sent without waiting. Blocking login and logout draw ids
     * from 10001–19999 and 20001–29999.
     */
    private static final int ENTER_SESSIONID = 1987;
    private static final int DANMU_SESSIONID = 1988;
    private static final int TOKEN_SESSIONID = 1989;
    private static final int LOGIN_SESSIONID = 10000;
    private static final int LOGOUT_SESSIONID = 20000;
    /**
     * This is the number of milliseconds that login and logout poll for their reply before they
     * give up and return null or false.
     */
    private static final int LOGIN_OUT_TIME_OUT = 10000; //10秒超时

    /**
     * This is the single shared instance. destroy sets it back to null, so the next getInstance
     * builds a new handler with its own socket and threads.
     */
    private static RoomMsgHandler mRoomMsgHandler = null;
    /**
     * This generator supplies the Random header value that getEncryptHead passes into the
     * signature.
     */
    private static Random mRandom = new Random();

    /**
     * Wall-clock time of the last confirmed link. It is set when the connect thread starts and
     * after each successful urgent-data probe, and it gives the seconds value passed to
     * callback.connect for both up and down reports.
     */
    private long mUtcMsLastConnected = 0;
    /**
     * This is true while the send thread treats the link as down. It lets the disconnect callback
     * be posted once per outage, and it is cleared as soon as isConnected succeeds again.
     */
    private boolean mBroken = true;

    /**
     * This is the stop flag for all three worker threads and for the polling loops in login and
     * logout. Only destroy clears it, and nothing sets it back, which is why getInstance must
     * build a fresh instance afterwards.
     */
    private boolean mRunning = true;
    /**
     * This is set during a blocking logout. checkLogin then queues no relogin on reconnect. A
     * reply in the 20001–29999 range that arrives while it is set leaves the teardown to logout
     * itself.
     */
    private boolean mLogouting = false; //登出中
    private Socket mSocket = null;
    private String mIp = "";
    private int mPort = 0;

    /**
     * This is replaced on every public enterRoom call. Each posted runnable checks it for null
     * before calling, except the kick-out push handler.
     */
    private MsgCallback mMsgCallback = null;//消息回调
    /**
     * Outgoing queue. Each pass sends only the head, and the head is removed only after a
     * successful write or when it is deliberately dropped, so a failed write retries the same
     * message first. Guarded by mSyncSend.
     */
    private List<SendBean> mListSend = new ArrayList<>();//消息发送队列
    /**
     * This lock guards both mListSend and zan2Send, so that taking the like count and resetting it
     * happen as one step.
     */
    private Object mSyncSend = new Object();
    /**
     * enterRoom queues nothing while this is negative. Heartbeat, chat and like bodies carry this
     * id.
     */
    private long mUserId = -1;//已经进入某个房间的用户id，-1表示未进入房间
    private long mUserIdLogin = -1;//已登录的用户id
    private String mNickname = "";

    private boolean mMicOpen = false;
    private boolean mMicConnected = false;

	/**
     * 获取是否成功进入房间
     */
    public boolean isEnterSuccess() {
        return mEnterSuccess;
    }

    /**
     * 获取是否已连接上
     */
    public boolean isConnectedReal() {
        return mConnected;
    }

    /**
     * Current shut-up record, set by a code-500 push or rebuilt from the enter reply, and null
     * while the user may talk. getShutUpReleaseSecond derives the remaining seconds from its start
     * time and duration.
     */
    private MsgBeanShutUp mMsgBeanShutUp = null;


    /**
     * This is set when a socket opens or an enter reply arrives. It is cleared by the disconnect
     * runnable that the send thread posts.
     */
    private boolean mConnected = false;//是否已连接

    /**
     * Holds the last mic invitation, stored by the code-400 push so that an invite screen opened
     * as a new activity can read it through getMicInviteBean.
     */
    private MsgBeanMic mMicBean = null;

    /**
     * Room setters, zan, the public and danmu sends and several push handlers dereference this
     * without a null check, so they require a room to have been set by enterRoom or setRoomBean.
     */
    private RoomBean mRoomBean = null;//进入了的房间

    /**
     * Counts likes tapped but not yet sent. The send thread flushes them as one message at most
     * once every two seconds.
     */
    private int zan2Send = 0;
    private long zanUtcMs = 0;
    private long zanSendNanoTime = 0;//赞的发送nanotime
    /**
     * This is reset after every successful socket write and on each heartbeat reply. The send
     * thread queues a heartbeat once 30 seconds pass without either.
     */
    private long mTokenNanoTime = 0;//发送token的nanotime
    /**
     * This records the time of the last urgent-data probe, so isConnected probes the socket at
     * most once every 30 seconds.
     */
    private long mChkConnNanoTime = 0;
    private boolean mEnterSuccess = false;

    /**
     * Mic list, replaced by setMicList or by a code-601 push. exitRoom clears all three user lists
     * while holding this list's monitor.
     */
    private List<UserInfo> mMicList = new ArrayList<UserInfo>();
    /**
     * Users currently on the mic, kept unique by id. A code-404 push replaces the whole list.
     */
    private List<UserInfo> mMicingList = new ArrayList<UserInfo>();
    /**
     * Users invited but not yet answered, kept unique by id. A refuse, fail or change push removes
     * entries from it.
     */
    private List<UserInfo> mInvitingList = new ArrayList<UserInfo>();
    private boolean mIsMicing = false;//连接上维线后自已是否在维线中

    /**
     * Handoff from reply routing to the blocking login. A session id appears in this list once its
     * result, which may be null, is stored in mLoginResult. login removes both entries when it
     * reads them, and both are accessed under this list's monitor.
     */
    private List<Integer> mListSessionIdLogin = new ArrayList<Integer>();//登陆回应的消息的sessionId
    /**
     * This list is the logout counterpart of mListSessionIdLogin. Its result map holds true for a
     * server reply and false for a failed write.
     */
    private List<Integer> mListSessionIdLogout = new ArrayList<Integer>();//登出回应的消息的sessionId
    private SparseArray<UserModel> mLoginResult = new SparseArray<UserModel>();//登陆的结果
    private SparseArray<Boolean> mLogoutResult = new SparseArray<Boolean>();//登出的结果
    /**
     * These hold the last ids handed out for blocking login and logout. They advance by one per
     * call and wrap within their ranges.
     */
    private int mLoginSessionIdOffset = 0;//登陆的sessionID
    private int mLogoutSessionIdOffset = 0;//登出的sessionID

    /**
     * The heartbeat timer starts now, so the first heartbeat is due 30 seconds after construction.
     * The connect thread is started before the constructor returns.
     */
    private RoomMsgHandler() {
        mIp = Urls.getBcsMsgHost();
        mPort = Urls.getMessagePort();
        mTokenNanoTime = System.nanoTime();
        startIM();
    }

    /**
     * The instance is created lazily, so the first call opens the connection. It returns the same
     * object until destroy clears it.
     */
    public static RoomMsgHandler getInstance() {
        if (mRoomMsgHandler == null) {
            mRoomMsgHandler = new RoomMsgHandler();
        }
        return mRoomMsgHandler;
    }

    public void init() {
    }

    /**
     * Records the user, room and callback. It then queues an enter request ahead of anything
     * already pending. The user id also becomes the signing id. The reply, tagged 1987, later
     * fills the room counters and shut-up state and calls callback.enterRoom(true).
     */
    public void enterRoom(long userId, String nickname, RoomBean roomRoomBean, MsgCallback callback) {
        mUserId = userId;
        mUserIdLogin = mUserId;
        mNickname = nickname;
        mRoomBean = roomRoomBean;
        mMsgCallback = callback;
        enterRoom(mUserId, mRoomBean.id, false);
    }

    /**
     * Cancels any pending delayed re-enter first, so it cannot re-enter the room after the exit.
     * The exit request is queued only when a room is set and the user id is non-negative. After
     * that, mic, like and user state is reset, so getUserId returns -1 until the next enter.
     */
    public void exitRoom() {
        SWToast.getToast().getHandler().removeCallbacks(mRunnableEnterRoom);
        mEnterSuccess = false;
        if (mRoomBean != null) {
            exitRoom(mUserId, mRoomBean.id);
        }
        synchronized (mMicList) {
            mMicList.clear();
            mMicingList.clear();
            mInvitingList.clear();
        }
        mIsMicing = false;
        mMicBean = null;
        zan2Send = 0;
        zanUtcMs = 0;
        mUserId = -1;
        mMicOpen = false;
    }

    //设置维线列表
    public void setMicList(List<UserInfo> micList) {
        synchronized (mMicList) {
            List<UserInfo> ll = new ArrayList<UserInfo>();
            if (micList != null && micList.size() > 0) {
                for (UserInfo bean : micList) {
                    ll.add(bean);
                }
            }
            mMicList = ll;
        }
    }

    //获取维线列表
    public List<UserInfo> getMicList() {
        synchronized (mMicList) {
            List<UserInfo> ll = new ArrayList<UserInfo>();
            if (mMicList.size() > 0) {
                for (UserInfo bean : mMicList) {
                    ll.add(bean);
                }
            }
            return ll;
        }
    }

    //当前用户是否在麦列表中
    public boolean isInMics() {
        synchronized (mMicList) {
            if (mMicList.size() > 0) {
                for (UserInfo bean : mMicList) {
                    if (("" + mRoomMsgHandler.getUserId()).equals(bean.id)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    //维线中的列表
    public void addMicing(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return;
        }

        synchronized (mMicingList) {
            if (mMicingList.size() > 0) {
                for (UserInfo b : mMicingList) {
                    if (bean.id.equals(b.id)) {
                        return;
                    }
                }
            }
            mMicingList.add(bean);
        }
    }

    /**
     * Removes only the first entry whose id matches. Because addMicing never stores duplicates,
     * that is the only entry.
     */
    public void removeMicing(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return;
        }
        synchronized (mMicingList) {
            if (mMicingList.size() > 0) {
                int index = -1;
                for (int i = 0; i < mMicingList.size(); i++) {
                    if (bean.id.equals(mMicingList.get(i).id)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mMicingList.remove(index);
                }
            }
        }
    }

    /**
     * Membership is decided by id equality only, and other fields of the argument are ignored.
     */
    public boolean isMicing(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return false;
        }
        synchronized (mMicingList) {
            if (mMicingList.size() > 0) {
                for (UserInfo b : mMicingList) {
                    if (bean.id.equals(b.id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //邀请中的列表
    public void addInviting(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return;
        }

        synchronized (mInvitingList) {
            if (mInvitingList.size() > 0) {
                for (UserInfo b : mInvitingList) {
                    if (bean.id.equals(b.id)) {
                        return;
                    }
                }
            }
            mInvitingList.add(bean);
        }
    }

    /**
     * The refuse, fail and change push handlers call this with a UserInfo rebuilt from the
     * invitee's numeric id.
     */
    public void removeInviting(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return;
        }
        synchronized (mInvitingList) {
            if (mInvitingList.size() > 0) {
                int index = -1;
                for (int i = 0; i < mInvitingList.size(); i++) {
                    if (bean.id.equals(mInvitingList.get(i).id)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    mInvitingList.remove(index);
                }
            }
        }
    }

    public boolean isInviting(UserInfo bean) {
        if (bean == null || bean.id == null) {
            return false;
        }
        synchronized (mInvitingList) {
            if (mInvitingList.size() > 0) {
                for (UserInfo b : mInvitingList) {
                    if (bean.id.equals(b.id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the value it just stored, so a caller can set the flag and test it in one
     * expression.
     */
    public boolean setIsMicing(boolean value) {
        mIsMicing = value;
        return mIsMicing;
    }

    public boolean isMicing() {
        return mIsMicing;
    }

    public long getUserId() {
        return mUserId;
    }

    public long getUserIdLogin() {
        return mUserIdLogin;
    }

    public RoomBean getRoomBean() {
        return mRoomBean;
    }

    public void setMicConnected(boolean b) {
        mMicConnected = b;
    }

    public boolean isMicConnected() {
        return mMicConnected;
    }
    /**
     * Like the other room setters below, this writes to mRoomBean without a null check and needs a
     * room set first.
     */
    public void setFocused(boolean b) {
        mRoomBean.focused = b;
    }

    public void setZaned(boolean b) {
        mRoomBean.zaned = b;
    }

    public String getUserName() {
        return mNickname;
    }

    public void setRoomBean(RoomBean roomBean) {
        mRoomBean = roomBean;
    }

    public boolean isMicOpen() {
        return mMicOpen;
    }

    public void setMicOpen(boolean b) {
        mMicOpen = b;
    }

    public MsgBeanShutUp getShutUp() {
        return mMsgBeanShutUp;
    }

    /**
     * 获取当前禁言剩余时间
     */
    public int getShutUpReleaseSecond() {
        int second = 0;
        if (mMsgBeanShutUp != null) {
            long curUtc = NetUtil.getUtcMsServer();//当前UTC毫秒
            if (curUtc < 1000000) {//表示服务器时间没有获取到，使用手机本地时间
                curUtc = System.currentTimeMillis();
            }
            second = Math.max(0, mMsgBeanShutUp.durationSecond - (int) ((curUtc - mMsgBeanShutUp.utcMs) / 1000));
        }
        return second;
    }

    public void setOnLineCount(int onLineCount) {
        mRoomBean.onlineCount = onLineCount;
    }

    public void setFansCount(int fansCount) {
        mRoomBean.fansCount = fansCount;
    }

    public void setPlayCount(int playCount) {
        mRoomBean.playCount = playCount;
    }

    public void setZanCount(int zanCount) {
        mRoomBean.zanCount = zanCount;
    }

    public MsgBeanMic getMicInviteBean() {
        return mMicBean;
    }

    public void setMicInviteBean(MsgBeanMic micInviteBean) {
        mMicBean = micInviteBean;
    }

    /**
     * Updates the nickname every time. When the id changes and a room is set, the old id is exited
     * and the new id entered, and both requests go through the queue in that order of calls.
     */
    public void setUserId(long newUserId, String nickname) {
        mNickname = nickname;
        if (newUserId != mUserId) {
            long oldUserId = mUserId;
            mUserId = newUserId;
            if (mRoomBean != null) {
                exitRoom(oldUserId, mRoomBean.id);
                enterRoom(mUserId, mRoomBean.id, false);
            }
        }
    }

    /**
     * Stopping the flag makes the connect, send and receive loops exit. The send thread closes the
     * socket as it leaves. Clearing the static reference lets getInstance start over.
     */
    public void destroy() {
        mEnterSuccess = false;
        mRunning = false;
        mRoomMsgHandler = null;
    }

    /**
     * 检查是否已登录，如果登录了就自动重登录服务器
     */
    private void checkLogin() {
        if (!mLogouting) {//如果不是登出中
            UserRequestModel user = UserManager.getInstance().getLoginParams();
            if (user != null && !TextUtils.isEmpty(user.id)) {
                sendLoginMsg(user.loginType, user.id, user.password, user.sex, user.photo, user.nickname, false, true);
            }
        }
    }

    /**
     * Closes any previous socket before it opens a new one. OOB inline is enabled and keep-alive
     * is set on the new socket. A relogin is queued when needed. Any exception, including a
     * refused connection, makes it return false so the caller can retry after a second.
     */
    private boolean createSocket() {
        boolean success = false;
        if (mRunning) {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
                mSocket = new Socket(mIp, mPort);
                mSocket.setOOBInline(true);
                mSocket.setKeepAlive(true);
                checkLogin();//检查是否需要重新登录
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Interruption is caught and printed rather than rethrown, so the worker loops that call this
     * keep running until the stop flag is cleared.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries a connection once per second until one succeeds or the handler is stopped. After
     * success it starts the receive and send threads and posts connect(true, seconds since the
     * thread started) to the callback.
     */
    private void startIM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUtcMsLastConnected = System.currentTimeMillis();
                while (mRunning) {
                    Log.i(TAG, "startIM try createSocket, running = " + mRunning);
                    if (createSocket()) {
                        Log.i(TAG, "startIM, createSocket success");
						mConnected = true;
                        startReceive();//启动线程来接收服务器下发的消息
                        startSend();//启动线程来发送消息给服务器

                        SWToast.getToast().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMsgCallback != null) {
                                    mMsgCallback.connect(true, (int) ((System.currentTimeMillis() - mUtcMsLastConnected) / 1000));
                                }
                            }
                        });

                        // The connect thread ends here. Later reconnections are made by the send
                        // thread, which calls createSocket itself.
                        return;
                    } else {
                        sleep(1000);
                    }
                }
                if (mSocket != null) {
                    try {
                        mSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取加密串
     */
    private String getEncryptHead() {
        StringBuilder sb = new StringBuilder();
        UserRequestModel user = UserManager.getInstance().getLoginParams();
        if (user != null && mUserIdLogin >= 0) {
            long uid = mUserIdLogin;
            String password = user.password;
            if (password == null) {
                password = "";
            }
            long time = System.currentTimeMillis();//utc毫秒,long类型
            // The result lies between 10000 and 99999. Draws below 10000 are raised to 10000, so a
            // draw of 42 sends 10000.
            int random = Math.max(10000, mRandom.nextInt(100000));
            sb.append(HTTP_HEADER_UID).append(uid);
            sb.append(HTTP_HEADER_SIGN).append(NetUtil.getEncrypt(uid, password, time, random));
            sb.append(HTTP_HEADER_TIMESTAMP).append(time);
            sb.append(HTTP_HEADER_RANDOM).append(random);
        } else {
            long uid = 0;
            String password = "";
            if (password == null) {
                password = "";
            }
            long time = System.currentTimeMillis();//utc毫秒,long类型
            int random = Math.max(10000, mRandom.nextInt(100000));
            sb.append(HTTP_HEADER_UID).append(uid);
            sb.append(HTTP_HEADER_SIGN).append(NetUtil.getEncrypt(uid, password, time, random));
            sb.append(HTTP_HEADER_TIMESTAMP).append(time);
            sb.append(HTTP_HEADER_RANDOM).append(random);
        }
        return sb.toString();
    }

    /**
     * One pass of the send loop. It peeks at the queue head, builds the form body for that path,
     * writes the whole request and removes the head only on success. A pass always ends with a 10
     * ms pause, whether the queue held a message or not.
     */
    private void sendMsg() {
        SendBean bb = null;
        synchronized (mSyncSend) {
            // The head is read but not removed here. It stays queued until the write finishes, so
            // a failed write leaves it in place for the next pass.
            if (mListSend.size() > 0) {
                bb = mListSend.get(0);
            }
        }
        if (bb != null) {
            final SendBean bean = bb;
            String mmsg = "";
            if (MSG_PATH_ENTER.equals(bean.path)) {
                EnterExitRoom b = (EnterExitRoom) bean.obj;
                mmsg = "userId=" + b.userId + "&roomId=" + b.roomId + "&live=" + ((b.reConnect ? 1 : 0));
            } else if (MSG_PATH_EXIT.equals(bean.path)) {
                EnterExitRoom b = (EnterExitRoom) bean.obj;
                mmsg = "userId=" + b.userId + "&roomId=" + b.roomId;
            } else if (MSG_PATH_PUBLIC.equals(bean.path)) {
                MsgBeanChat b = (MsgBeanChat) bean.obj;
                mmsg = "userId=" + b.userId + "&roomId=" + b.receiverId + "&content=" + b.content;
            } else if (MSG_PATH_PRIVATE.equals(bean.path)) {
                MsgBeanChat b = (MsgBeanChat) bean.obj;
                mmsg = "userId=" + b.userId + "&receiverId=" + b.receiverId + "&content=" + b.content;
            } else if (MSG_PATH_DANMU.equals(bean.path)) {
                MsgBeanChat b = (MsgBeanChat) bean.obj;
                mmsg = "userId=" + b.userId + "&roomId=" + b.receiverId + "&content=" + b.content;
            } else if (MSG_PATH_ZAN.equals(bean.path)) {
                MsgBeanZan b = (MsgBeanZan) bean.obj;
                mmsg = "userId=" + b.userId + "&anchorId=" + b.receiverId + "&praiseCount=" + b.praiseCount;
            } else if (MSG_PATH_TOKEN.equals(bean.path)) {
                MsgBeanChat b = (MsgBeanChat) bean.obj;
                mmsg = "userId=" + b.userId;
            } else if (MSG_PATH_LOGIN.equals(bean.path)) {
                LogInOutBean b = (LogInOutBean) bean.obj;
                // For type "2" the body stops after the password. For any other type the sex,
                // photo and nickname fields are also sent. For example, type "1" with id "a" gives
                // live=0&type=1&id=a&password=… followed by the three profile fields.
                mmsg = "live=" + (b.reConnect ? 1 : 0) + "&type=" + b.type +
                        "&id=" + b.id + "&password=" + b.password +
                        (("2".equals(b.type)) ? "" :
                                "&sex=" + b.sex + "&photo=" + b.photo + "&nickname=" + b.nickname);
            } else if (MSG_PATH_LOGOUT.equals(bean.path)) {
                LogInOutBean b = (LogInOutBean) bean.obj;
                mmsg = "id=" + b.id;
            } else {
                Log.i(TAG, "sendMsg unknown path " + bean.path);
                synchronized (mSyncSend) {
                    if (mListSend.size() > 0) {
                        mListSend.remove(0);
                    }
                }
                sleep(10);
                return;
            }
            String encrypt = getEncryptHead();
            // Content-Length counts the body bytes in the platform default charset. The body
            // "userId=5&roomId=9" gives 17. A SessionId line is added only for positive ids, so
            // exit, chat and like requests carry none and their replies are routed as unknown.
            String msg = HTTP_HEADER_POST + bean.path + HTTP_HEADER_LENGTH + mmsg.getBytes().length +
                    ((bean.sessionId > 0) ? HTTP_HEADER_SESSIONID + bean.sessionId : "") + HTTP_HEADER_HOST + mIp + ":" + mPort +
                    ((encrypt != null) ? encrypt : "") + HTTP_HEADER_BODY + mmsg;
            Log.i(TAG, "sendMsg start " + bean.path);
            try {
                OutputStream ots = mSocket.getOutputStream();
                ots.write(msg.getBytes());
                ots.flush();
                // Any successful write counts as activity, so heartbeats are sent only when the
                // link has been idle for 30 seconds.
                mTokenNanoTime = System.nanoTime();
                synchronized (mSyncSend) {
                    if (mListSend.size() > 0) {
                        mListSend.remove(0);
                    }
                }
                // Send confirmations are posted to the SWToast handler so the callback runs there.
                // Only public, private and danmu messages are reported, and each report carries
                // the bean that was queued.
                SWToast.getToast().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (MSG_PATH_ENTER.equals(bean.path)) {
                        } else if (MSG_PATH_EXIT.equals(bean.path)) {
                        } else if (MSG_PATH_PUBLIC.equals(bean.path)) {
                            if (mMsgCallback != null) {
                                mMsgCallback.msgSendSuccess((MsgBeanChat) bean.obj);
                            }
                        } else if (MSG_PATH_PRIVATE.equals(bean.path)) {
                            if (mMsgCallback != null) {
                                mMsgCallback.msgSendSuccess((MsgBeanChat) bean.obj);
                            }
                        } else if (MSG_PATH_DANMU.equals(bean.path)) {
                            if (mMsgCallback != null) {
                                mMsgCallback.msgSendSuccess((MsgBeanChat) bean.obj);
                            }
                        }
                    }
                });
                Log.i(TAG, "sendMsg success " + bean.path);
            } catch (Exception e) {
                Log.e(TAG, "sendMsg exception " + bean.path);
                e.printStackTrace();
                // A failed login write is removed from the queue, and its session is marked
                // answered with no result, so a waiting login returns null at once instead of
                // waiting out the timeout. The async relogin id 10000 falls in this range as well.
                if (bean.sessionId >= LOGIN_SESSIONID && bean.sessionId < LOGOUT_SESSIONID) {
                    synchronized (mListSessionIdLogin) {
                        mLoginResult.remove(bean.sessionId);
                        mListSessionIdLogin.add(bean.sessionId);
                    }
                    synchronized (mSyncSend) {
                        if (mListSend.size() > 0) {
                            mListSend.remove(0);
                        }
                    }
                } else if (bean.sessionId >= LOGOUT_SESSIONID && bean.sessionId < 30000) {
                    mLogoutResult.put(bean.sessionId, false);
                    mListSessionIdLogout.add(bean.sessionId);
                    synchronized (mSyncSend) {
                        if (mListSend.size() > 0) {
                            mListSend.remove(0);
                        }
                    }
                }
            }
            sleep(10);
        } else {
            sleep(10);
        }
    }

    /**
     * Loops while running. When the link is up it flushes likes, queues heartbeats and sends one
     * queued message per pass. When the link is down it reports the outage once and reconnects,
     * retrying every second until it succeeds or the handler is stopped.
     */
    private void startSend() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    if (isConnected()) {
                        mBroken = false;
                        //检查赞
                        if (zan2Send > 0 && System.nanoTime() - zanSendNanoTime > 2000000000) {
                            sendMsgZan();
                            zanSendNanoTime = System.nanoTime();
                        }
                        //检查token发送
                        if (System.nanoTime() - mTokenNanoTime > 30000000000L){
                            mTokenNanoTime += 2000000000;
                            sendMsgToken();
                            sleep(10);
                        }
                        sendMsg();
                    } else {
                        Log.i(TAG, "socket broken, running = " + mRunning);
                        if (!mRunning) {
                            break;
                        }
                        // The disconnect callback runs on the handler and also clears mConnected
                        // there. mBroken makes sure only one such post is made per outage.
                        if (!mBroken) {
                            SWToast.getToast().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
									mConnected = false;
                                    if (mMsgCallback != null) {
                                        mMsgCallback.connect(false, (int) ((System.currentTimeMillis() - mUtcMsLastConnected) / 1000));
                                    }
                                }
                            });
                            mBroken = true;
                        }
                        // On success the loop goes straight back to the connected branch. A
                        // relogin is already queued at the front by createSocket.
                        if (createSocket()) {
                            Log.i(TAG, "createSocket success");
                            continue;
                        } else if (!mRunning) {
                            break;
                        } else {
                            Log.i(TAG, "createSocket fail");
                            sleep(1000);
                        }
                    }
                }
                if (mSocket != null) {
                    try {
                        mSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Polls the socket's input stream and splits it into messages framed by header blocks with
     * Content-Length. Each body is handed to processMsg with the SessionId found in its header.
     * Parsing state lives in locals, so any exception discards a partial frame and the loop starts
     * fresh.
     */
    private void startReceive() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream ins;

                // This is the four-byte CR LF CR LF sequence that ends a header block.
                final byte[] lineString = "\r\n\r\n".getBytes();
                // A 100 KiB working buffer. Header plus body of one message must fit in it, and
                // both the Content-Length check and the overflow check enforce that.
                final byte[] buffer = new byte[1024 * 100];
                while (mRunning) {
                    try {
                        ins = mSocket.getInputStream();
                    } catch (Exception e1) {
                        try {
                            sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        // Reads only when bytes are already waiting. Otherwise it sleeps 10 ms and
                        // checks again, so it never blocks on an idle link.
                        if (ins.available() != 0) {
                            int byteOffset = 0, headLength = 0, contentLength = 0, sessionId = 0;
                            int pos;
                            String[] heads;
                            // The first read starts at offset 0 and takes at most 1024 bytes.
                            int read = ins.read(buffer, byteOffset, 1024);
                            Log.i(TAG, "read something1111 " + read);
                            // Keeps reading and parsing while part of a message is still buffered.
                            // It ends once the buffer has been fully consumed, and control then
                            // returns to the available() poll.
                            while (-1 != read && mRunning) {
                                byteOffset += read;
                            label:
                                while (true) {
                                    boolean loop = false;
                                    if (headLength == 0) {
                                        pos = 0;
                                        // Scans the buffered bytes for the header terminator. The
                                        // pos + 3 < byteOffset test stops a terminator that is
                                        // only partly received from being matched.
                                        while (pos < byteOffset) {
                                            if (buffer[pos] == lineString[0]
                                                    && pos + 3 < byteOffset
                                                    && buffer[pos + 1] == lineString[1]
                                                    && buffer[pos + 2] == lineString[2]
                                                    && buffer[pos + 3] == lineString[3]) {//发现\r\n\r\n时，一个包的头结束
                                                // headLength covers the header and its terminator.
                                                // For example, a terminator found at pos 56 gives
                                                // headLength 60, and the body then starts at offset
                                                // 60.
                                                headLength = pos + 3 + 1;
                                                // The last two bytes are left out, so the block ends
                                                // with a single line break. Splitting on line breaks
                                                // then yields exactly the header lines.
                                                String head = new String(buffer, 0, headLength - 2);
                                                Log.i(TAG, "heads = " + head);
                                                heads = head.split("\r\n");
                                                if (heads != null && heads.length > 0) {
                                                    for (int i = 0; i < heads.length; i++) {
                                                        if (heads[i].contains("Content-Length")) {
                                                            // Reads the number after ": " and rejects any length
                                                            // that cannot fit after the header. With headLength
                                                            // 60, the most it accepts is 102400 - 60 = 102340.
                                                            // Only a header with Content-Length sets loop, so
                                                            // the body check runs straight away.
                                                            contentLength = Integer.parseInt(heads[i].split(": ")[1].trim());
                                                            if (contentLength < 0 || contentLength > buffer.length - headLength) {
                                                                throw new IOException("invalid Content-Length: " + contentLength);
                                                            }
                                                            loop = true;
                                                            break;
                                                        }
                                                    }
                                                    sessionId = 0;
                                                    for (int i = 0; i < heads.length; i++) {
                                                        if (heads[i].contains("SessionId")) {
                                                            // sessionId is reset to 0 first, so a reply without
                                                            // a SessionId header is routed as 0. processMsg then
                                                            // logs it as unknown when it carries a retcode.
                                                            sessionId = Integer.parseInt(heads[i].split(": ")[1]);
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            ++pos;
                                        }
                                    } else {
                                        // Waits until the whole body has arrived. For example,
                                        // with headLength 60 and contentLength 20, 80 bytes are
                                        // needed. If 100 are buffered, the message is parsed, the
                                        // remaining 20 bytes move to the front, and the loop then
                                        // looks for the next header.
                                        if (byteOffset >= (headLength + contentLength)) {
                                            String msg = new String(buffer, headLength, contentLength);
                                            Log.i(TAG, sessionId + ", msg = " + msg);
                                            if (!TextUtils.isEmpty(msg)) {
                                                processMsg(msg, sessionId);
                                            }
                                            // Leftover bytes belong to the next message. They are
                                            // shifted to offset 0, and the header state is reset
                                            // so the scan starts again from the front.
                                            byteOffset -= (headLength + contentLength);
                                            if (byteOffset > 0) {
                                                loop = true;
                                                System.arraycopy(buffer, headLength + contentLength, buffer, 0, byteOffset);
                                            }
                                            headLength = 0;
                                            contentLength = 0;
                                        }
                                    }
                                    // Pauses one millisecond between parse passes.
                                    sleep(1);
                                    if (!loop) {
                                        break label;
                                    }
                                }
                                // More bytes are read only while a partial message is still in the
                                // buffer. An empty buffer sets read to -1, which ends this burst
                                // without blocking.
                                if (byteOffset > 0) {
                                    if (byteOffset >= buffer.length) {
                                        throw new IOException("message exceeds buffer size");
                                    }
                                    // Each read takes at most 1024 bytes, and never more than the
                                    // space left in the buffer.
                                    read = ins.read(buffer, byteOffset, Math.min(1024, buffer.length - byteOffset));
                                } else {
                                    read = -1;
                                }
                                Log.i(TAG, "read something2222 ,read = " + read + ", byteOffset = " + byteOffset);
                            }
                        } else {
                            sleep(10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * A socket that is missing or was never connected counts as down. Otherwise one urgent byte is
     * sent at most every 30 seconds. If that send fails, the link counts as down and the send
     * thread opens a new socket. Between probes, the link is assumed to be up.
     */
    private boolean isConnected() {
        if (mSocket == null || !mSocket.isConnected()) {
            return false;
        } else {
            long delta = (System.nanoTime() - mChkConnNanoTime) / 1000000;
            if (delta > 1000 * 30) {
                mChkConnNanoTime = System.nanoTime();
                try {
                    // A successful probe also refreshes the last-connected time that is reported
                    // to the callback.
                    mSocket.sendUrgentData(1);
                    mUtcMsLastConnected = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Clears the shut-up record and tells the callback with a null bean that the user may talk
     * again.
     */
    private Runnable mShutUpRunnable = new Runnable() {
        @Override
        public void run() {
            mMsgBeanShutUp = null;
            if (mMsgCallback != null) {
                mMsgCallback.msgShutUp(null);
            }
        }
    };

    /**
     * The guard tests the field mUserId rather than the userId argument. The request goes to the
     * front of the queue with session 1987, so its reply is routed to the enter-reply branch.
     */
    private void enterRoom(long userId, long roomId, boolean reConnect) {
        if (mUserId >= 0) {
            EnterExitRoom bean = new EnterExitRoom();
            bean.roomId = roomId;
            bean.userId = userId;
            bean.reConnect = reConnect;
            bean.sessionId = ENTER_SESSIONID;
            sendMsg(MSG_PATH_ENTER, bean);
        }
    }

    /**
     * Marks the room as left at once, without waiting for the exit reply. The request carries no
     * session id, so its reply is not routed.
     */
    private void exitRoom(long userId, long roomId) {
        if (userId >= 0) {
            mEnterSuccess = false;
            EnterExitRoom bean = new EnterExitRoom();
            bean.roomId = roomId;
            bean.userId = userId;
            sendMsg(MSG_PATH_EXIT, bean);
        }
    }

    /**
     * Queue rules. A login replaces any queued login with the same id and goes first. A logout
     * empties the queue and goes first, so nothing queued earlier is sent after it. An enter goes
     * first. Everything else goes to the back in arrival order.
     */
    private void sendMsg(String path, SendObj bean) {
        SendBean sendbean = new SendBean(path, bean);
        synchronized (mSyncSend) {
            sendbean.sessionId = bean.sessionId;
            if (MSG_PATH_LOGIN.equals(path)) {
                // mSyncSend is already held here, so sync is false. Because every relogin shares
                // id 10000, repeated reconnects leave only one relogin queued.
                removeMsg(bean.sessionId, false);
                mListSend.add(0, sendbean);//发送到第一位
            } else if (MSG_PATH_LOGOUT.equals(path)) {
                mListSend.clear();
                mListSend.add(0, sendbean);//发送到第一位
            } else if (MSG_PATH_ENTER.equals(path)) {
                mListSend.add(0, sendbean);//发送到第一位
            } else if (MSG_PATH_DANMU.equals(path)) {
                mListSend.add(sendbean);
            } else {
                mListSend.add(sendbean);
            }
        }
    }

    /**
     * The heartbeat carries only the user id. Its reply, tagged 1989, resets the heartbeat timer.
     */
    private void sendMsgToken() {
        MsgBeanChat bean = new MsgBeanChat();
        bean.userId = mUserId;
        bean.sessionId = TOKEN_SESSIONID;
        sendMsg(MSG_PATH_TOKEN, bean);
    }

    /**
     * A null message queues nothing and returns null. Content and nickname are URL-encoded before
     * queuing, and the room id is sent as the roomId field, so a room must be set first.
     */
    public MsgBeanChat sendMsgPublic(String msg) {
        MsgBeanChat bean = null;
        if (msg != null) {
            bean = new MsgBeanChat();
            bean.userId = mUserId;
            bean.receiverId = mRoomBean.id;
            bean.utcMs = System.currentTimeMillis();
            bean.content = NetUtil.UrlEncodeUTF8(msg);
            bean.nickname = NetUtil.UrlEncodeUTF8(mNickname);
            sendMsg(MSG_PATH_PUBLIC, bean);
        }
        return bean;
    }


    /**
     * After queuing, the nickname is replaced with the anchor's name for the notice engine. The
     * queued body is built only from userId, receiverId and content, so that change does not alter
     * what is sent.
     */
    public MsgBeanChat sendMsgPrivate(long receiverId, String msg) {
        MsgBeanChat bean = null;
        if (msg != null) {
            bean = new MsgBeanChat();
            bean.userId = mUserId;
            bean.receiverId = receiverId;
            bean.utcMs = System.currentTimeMillis();
            bean.content = NetUtil.UrlEncodeUTF8(msg);
            bean.nickname = NetUtil.UrlEncodeUTF8(mNickname);
            sendMsg(MSG_PATH_PRIVATE, bean);

            if (mRoomBean != null) {
                bean.nickname = mRoomBean.anchorName;
            }
            Jarvis.getInstance().createNoticeEngine().sendMessage(bean);
        }
        return bean;
    }

    /**
     * Sends the bean exactly as given. The caller must fill userId, receiverId and already
     * URL-encoded content, because this method does no encoding.
     */
    public void sendMsgPrivateFromIM(MsgBeanChat b) {
        sendMsg(MSG_PATH_PRIVATE, b);
        Jarvis.getInstance().createNoticeEngine().sendMessage(b);
    }

    /**
     * The fixed session id 1988 lets the reply's retcode reach callback.msgDanmuFail when sending
     * fails.
     */
    public MsgBeanChat sendMsgDanmu(String msg) {
        MsgBeanChat bean = null;
        if (msg != null) {
            bean = new MsgBeanChat();
            bean.userId = mUserId;
            bean.receiverId = mRoomBean.id;
            bean.sessionId = DANMU_SESSIONID;
            bean.utcMs = System.currentTimeMillis();
            bean.content = NetUtil.UrlEncodeUTF8(msg);
            bean.nickname = NetUtil.UrlEncodeUTF8(mNickname);
            sendMsg(MSG_PATH_DANMU, bean);
        }
        return bean;
    }

    /**
     * The like count shown in the room goes up at once. The pending count for the next batch is
     * raised under the send lock, and the tap time is recorded for isZaning.
     */
    public void zan() {//赞
        mRoomBean.zanCount++;
        synchronized (mSyncSend) {
            zan2Send++;
        }
        zanUtcMs = System.currentTimeMillis();
    }

    /**
     * This is true for two seconds after the last tap.
     */
    public boolean isZaning() {
        return System.currentTimeMillis() - zanUtcMs < 2000;
    }

    /**
     * Takes the pending count and zeroes it in one locked step, so taps made while this message is
     * built go into the next batch. The anchor id sent is the room id.
     */
    public void sendMsgZan() {
        MsgBeanZan bean = new MsgBeanZan();
        bean.userId = mUserId;
        bean.receiverId = mRoomBean.id;
        synchronized (mSyncSend) {
            bean.praiseCount = zan2Send;
            zan2Send = 0;
        }
        sendMsg(MSG_PATH_ZAN, bean);
    }

    /**
     * 发送登录消息
     *
     * @param type 登录类型，2时不发送性别、头像和昵称
     * @param id   登录id
     * @return 放入发送队列的登录消息
     */
    private LogInOutBean sendLoginMsg(String type, String id, String password, String sex, String photo, String nickname, boolean sync, boolean reConnect) {
        LogInOutBean bean = new LogInOutBean();
        if (id == null) {
            id = "";
        }
        if (password == null) {
            password = "";
        }
        if (sex == null) {
            sex = "";
        }
        if (photo == null) {
            photo = "";
        }
        if (nickname == null) {
            nickname = "";
        }
        bean.type = (type != null) ? type : "";
        bean.id = id;
        bean.reConnect = reConnect;
        bean.password = NetUtil.UrlEncodeUTF8(password);
        bean.sex = sex;
        bean.photo = NetUtil.UrlEncodeUTF8(photo);
        bean.nickname = NetUtil.UrlEncodeUTF8(nickname);
        if (sync) {
            // The id steps through 10001 to 19999 and then wraps. From 19999, (20000 % 10000) +
            // 10000 gives 10000, which is bumped to 10001, so a blocking login never reuses the
            // relogin id.
            mLoginSessionIdOffset = (mLoginSessionIdOffset + 1) % LOGIN_SESSIONID + LOGIN_SESSIONID;
            if (mLoginSessionIdOffset == LOGIN_SESSIONID) {
                mLoginSessionIdOffset++;
            }
            bean.sessionId = mLoginSessionIdOffset;
        } else {
            bean.sessionId = LOGIN_SESSIONID;
        }
        sendMsg(MSG_PATH_LOGIN, bean);
        return bean;
    }

    /**
     * Logs in with empty sex, photo and nickname. For type "2" those fields are left out of the
     * body anyway.
     */
    public UserModel login(String type, String id, String password) {
        return login(type, id, password, "", "", "");
    }

    /**
     * Blocks the caller for up to ten seconds, polling every 30 ms. It returns the parsed reply,
     * null on timeout or failed write, or null if the handler stops. The reply is recorded by a
     * runnable posted to the SWToast handler, so calling this on that handler's own thread holds
     * the reply back until the timeout.
     */
    public UserModel login(String type, String id, String password, String sex, String photo, String nickname) {
        mLogouting = false;
        LogInOutBean bean = sendLoginMsg(type, id, password, sex, photo, nickname, true, false);
        long start = System.currentTimeMillis();
        while (mRunning) {
            sleep(30);
            // Result lookup and removal happen under the list's monitor, the same one used by the
            // reply handler when it stores a result.
            synchronized (mListSessionIdLogin) {
                if (mListSessionIdLogin.contains(bean.sessionId)) {
                    mListSessionIdLogin.remove((Integer) bean.sessionId);
                    UserModel b = mLoginResult.get(bean.sessionId);
                    mLoginResult.remove(bean.sessionId);
                    return b;
                } else if (System.currentTimeMillis() - start > LOGIN_OUT_TIME_OUT) {
                    // On timeout the request is also pulled from the queue, so a login that was
                    // never sent is not sent later.
                    removeMsg(bean.sessionId, true);
                    mListSessionIdLogin.remove((Integer) bean.sessionId);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 退出登录接口
     *
     * @param userId 用户id
     */
    private LogInOutBean sendLogoutMsg(String userId, boolean sync) {
        LogInOutBean bean = new LogInOutBean();
        bean.id = userId != null ? userId : "";
        if (sync) {
            mLogoutSessionIdOffset = (mLogoutSessionIdOffset + 1) % LOGIN_SESSIONID + LOGOUT_SESSIONID;
            if (mLogoutSessionIdOffset == LOGOUT_SESSIONID) {
                mLogoutSessionIdOffset++;
            }
            bean.sessionId = mLogoutSessionIdOffset;
        } else {
            bean.sessionId = LOGOUT_SESSIONID;
        }
        sendMsg(MSG_PATH_LOGOUT, bean);
        return bean;
    }

    /**
     * Blocks for up to ten seconds. Whether a reply arrives or the wait times out, it clears the
     * saved login, resets the user and destroys this instance. The return value only reports
     * whether the server confirmed the logout.
     */
    public boolean logout(String userId) {
        mLogouting = true;
        LogInOutBean bean = sendLogoutMsg(userId, true);
        long start = System.currentTimeMillis();
        while (mRunning) {
            sleep(30);
            if (mListSessionIdLogout.contains(bean.sessionId)) {
                mListSessionIdLogout.remove((Integer) bean.sessionId);
                boolean success = mLogoutResult.get(bean.sessionId);
                mLogoutResult.remove(bean.sessionId);
                UserManager.getInstance().updateLoginParams(null);
                mLogouting = false;
                mUserId = -1;
                mUserIdLogin = mUserId;
                mNickname = "";
                // After this call the send thread exits and closes the socket. The next
                // getInstance opens a new connection, with no saved login to replay.
                destroy();
                Log.i(TAG, "logout, return, success = " + success);
                return success;
            } else if (System.currentTimeMillis() - start > LOGIN_OUT_TIME_OUT) {
                removeMsg(bean.sessionId, true);
                mListSessionIdLogout.remove((Integer) bean.sessionId);
                UserManager.getInstance().updateLoginParams(null);
                mLogouting = false;
                mUserId = -1;
                mUserIdLogin = mUserId;
                mNickname = "";
                destroy();
                Log.w(TAG, "logout, return, time out");
                return false;
            }
        }
        return false;
    }

    /**
     * Removes the first queued message with this session id. sync chooses whether to take
     * mSyncSend here, and callers that already hold it pass false. Any exception is swallowed, so
     * a failed removal leaves the queue unchanged.
     */
    private void removeMsg(int sessionId, boolean sync) {
        try {
            if (sync) {
                synchronized (mSyncSend) {
                    if (mListSend.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < mListSend.size(); i++) {
                            if (mListSend.get(i).sessionId == sessionId) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            mListSend.remove(index);
                        }
                    }
                }
            } else {
                if (mListSend.size() > 0) {
                    int index = -1;
                    for (int i = 0; i < mListSend.size(); i++) {
                        if (mListSend.get(i).sessionId == sessionId) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        mListSend.remove(index);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * All parsing and callback work is posted to the SWToast handler, so the receive thread
     * returns to reading at once and callbacks run in arrival order on that handler. A body that
     * is not a JSON object is logged and ignored.
     */
    private void processMsg(final String jsonmsg, final int sessionId) {

        SWToast.getToast().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject jso = null;
                StarLog.d("TAG", "jsonmsg:" + jsonmsg);

                try {
                    jso = new JSONObject(jsonmsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jso != null) {
                    // A body with "code" is a server push. One with "retcode" is a reply to an
                    // earlier request, routed by session id.
                    if (jso.has("code")) {
                        int code = jso.optInt("code");
                        switch (code) {
                            case CODE_PUSH: {
                                // The message is parsed again so that content, and any
                                // JSON-looking strings nested inside it, become objects before
                                // parsePushBean reads them.
                                JSONObject content = convertJsonObject(jsonmsg);
                                if (content != null) {
                                    PushBean bean = parsePushBean(content);
                                    if (bean != null && mMsgCallback != null) {
                                        switch (bean.type) {
                                            case PUSH_INVEST: //投资等
                                                mMsgCallback
                                                        .msgPushInvest((InvestBean) bean.obj);
                                                break;
                                            case PUSH_FILM:
                                                mMsgCallback
                                                        .msgPushFilm((FilmBean) bean.obj);
                                                break;
                                            case CODE_RED_ENVELOPE: //红包
                                                RedEvelopeBean redEvelopeBean = (RedEvelopeBean) bean.obj;
                                                mMsgCallback.openEvelope(redEvelopeBean, false);
                                                break;
                                            case GENERAL_PAUSE: //主播离开
                                                mMsgCallback
                                                        .msgUserLeave((GeneralBean) bean.obj);
                                                break;
                                            case GENERAL_RESUME: //主播回来
                                                mMsgCallback
                                                        .msgUserBack((GeneralBean) bean.obj);
                                                break;
                                            case CODE_RED_ENVELOPE_ANCHOR: //红包，主播端
                                                redEvelopeBean = (RedEvelopeBean) bean.obj;
                                                mMsgCallback.openEvelope(redEvelopeBean, true);
                                                break;
                                            case CODE_RED_ENVELOPE_SNAG:
                                                RedEvelopeSnagBean redEvelopeSnagBean = (RedEvelopeSnagBean) bean.obj;
                                                mMsgCallback.redEvelopeSnag(redEvelopeSnagBean);
                                                break;
                                            case CODE_RED_ENVELOPE_SNAG_ANCHOR:
                                                mMsgCallback.refreshEarnings();
                                                break;
                                        }
                                    }
                                }
                                break;
                            }
                            // For type 9, list entries are system lines built without the userId
                            // check, and other types go through parseMsgChat. Entries that yield
                            // null are skipped, so the callback may receive an empty list.
                            case CODE_PUBLIC: {
                                int type = jso.optInt("type");
                                //类型9：系统聊天内容，里面包含用户和通知，需要分开
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    // A push without onlineCount resets the stored count to 0,
                                    // because optInt returns 0 for a missing key.
                                    mRoomBean.onlineCount = jjso.optInt("onlineCount");
                                    JSONArray jsa = jjso.optJSONArray("list");
                                    List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
                                    if (jsa != null && jsa.length() > 0) {
                                        for (int i = 0; i < jsa.length(); i++) {
                                            MsgBeanChat msg = parsePublicMsgChat(type, jsa.optJSONObject(i));
                                            if (msg != null) {
                                                list.add(msg);
                                            }
                                        }
                                    }
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgPublic(list, mRoomBean.onlineCount);
                                    }
                                }
                                break;
                            }
                            // The same parsed list goes to three places: the callback, the notice
                            // engine, and an EventBus event whose intent carries the list under
                            // "messageList".
                            case CODE_PRIVATE: {
                                JSONArray jsa = jso.optJSONArray("content");
                                List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
                                if (jsa != null && jsa.length() > 0) {
                                    for (int i = 0; i < jsa.length(); i++) {
                                        MsgBeanChat msg = parseMsgChat(jsa.optJSONObject(i));
                                        if (msg != null) {
                                            list.add(msg);
                                        }
                                    }
                                }
                                if (mMsgCallback != null) {
                                    mMsgCallback.msgPrivate(list);
                                }
                                Jarvis.getInstance().createNoticeEngine().receiveMessage(list);
                                Intent intent = new Intent();
                                // The cast works because the list is an ArrayList, which is
                                // Serializable.
                                intent.putExtra("messageList", (Serializable) list);
                                EventBus.getDefault().post(new EventAction(intent,
                                        "e_message_im_receiver_message_success"));
                                break;
                            }
                            case CODE_DANMU: {
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    mRoomBean.onlineCount = jjso.optInt("onlineCount");
                                    JSONArray jsa = jjso.optJSONArray("list");
                                    List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
                                    if (jsa != null && jsa.length() > 0) {
                                        for (int i = 0; i < jsa.length(); i++) {
                                            MsgBeanChat msg = parseMsgChat(jsa.optJSONObject(i));
                                            if (msg != null) {
                                                list.add(msg);
                                            }
                                        }
                                    }
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgDanmu(list, mRoomBean.onlineCount);
                                    }
                                }
                                break;
                            }
                            // A notalk value of 0 is reported as true and any other value as
                            // false. The system-notice content is URL-decoded before delivery.
                            case CODE_SHUTUP_ALL: {
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    int status = jjso.optInt("notalk");
                                    MsgBeanChat msg = new MsgBeanChat();
                                    msg.msgType = 4;//系统通知
                                    boolean isStutUp = true;
                                    if (status != 0) {
                                        isStutUp = false;
                                    }
                                    msg.content = NetUtil.UrlDecodeUTF8(jjso.optString("content"));
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgStutUpAll(msg, isStutUp);
                                    }
                                }
                                break;
                            }
                            case CODE_GIFT: {
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    mRoomBean.onlineCount = jjso.optInt("onlineCount");
                                    JSONArray jsa = jjso.optJSONArray("list");
                                    List<MsgBeanGift> list = new ArrayList<MsgBeanGift>();
                                    if (jsa != null && jsa.length() > 0) {
                                        for (int i = 0; i < jsa.length(); i++) {
                                            MsgBeanGift msg = parseMsgGift(jsa.optJSONObject(i));
                                            if (msg != null) {
                                                list.add(msg);
                                            }
                                        }
                                    }
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgGift(list, mRoomBean.onlineCount);
                                    }
                                }
                                break;
                            }
                            case CODE_UPGRADE:
                                if (mMsgCallback != null) {
                                    // A missing content array yields an empty list rather than
                                    // null.
                                    mMsgCallback.msgUpgrade(parseMsgUpgrade(jso.optJSONArray("content")));
                                }
                                break;
                            case CODE_ZAN:
                                if (mMsgCallback != null) {
                                    // The callback receives the increase over the locally known
                                    // count, and the stored count is updated as a side effect.
                                    mMsgCallback.msgZan(parseMsgZan(jso.optJSONObject("content")));
                                }
                                break;
                            // The notice is delivered only when the followed id equals the current
                            // room id, which these comparisons use as the anchor's user id.
                            case CODE_USER_FOUCS: {
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    long foucsId = jjso.optLong("focusId");
                                    String nickname = NetUtil.UrlDecodeUTF8(jjso.optString("nickname"));
                                    if (mRoomBean != null && mRoomBean.id == foucsId) {
                                        MsgBeanChat msg = new MsgBeanChat();
                                        msg.msgType = 3;//关注通知
                                        msg.nickname = nickname;
                                        msg.userId = (jjso.optLong("userId"));
                                        msg.content = AppApplication.getInstance().getString(R.string.st_hmm_text4344);
                                        if (mMsgCallback != null) {
                                            mMsgCallback.msgFoucs(msg);
                                        }
                                    }
                                }
                                break;
                            }
                            case CODE_SHUTUP_AND_KICKOUT: {
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    MsgBeanChat msg = new MsgBeanChat();
                                    msg.msgType = 4;//系统通知
                                    msg.content = NetUtil.UrlDecodeUTF8(jjso.optString("content"));
                                    long userId = jjso.optLong("userId");
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgDeleteStutUpAndKickOut(msg, userId);
                                    }
                                }
                                break;
                            }
                            // Only a change for the current user updates the stored admin level
                            // and reaches the callback.
                            case PUSH_ADMIN_CHANGE: { //管理员变化
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    long userId = jjso.optLong("userId");
                                    if (userId == mUserId && mRoomBean != null) {
                                        mRoomBean.admin = jjso.optInt("setadmin");
                                        if (mMsgCallback != null) {
                                            mMsgCallback.adminChange(jjso.optInt("setadmin"));
                                        }
                                    }
                                }
                                break;
                            }
                            // The invitation is stored before the callback runs, so an invite
                            // screen opened without a callback can still read it.
                            case CODE_MIC_INVITE: {
                                MsgBeanMic bean = parseMsgMic(jso.optJSONObject("content"));
                                if (bean != null) {
                                    mMicBean = bean;
                                    // When the user is in no room, the invite screen opens as a
                                    // new task and the callback is skipped even if one is set.
                                    if (mUserId == -1) {
                                    	Intent intent = new Intent(SWToast.getToast().getAppContext(), ActivityLiveInvite.class);
                                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    	SWToast.getToast().getAppContext().startActivity(intent);
                                    	return;
                                    }
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgMicInvite(bean);
                                    } else {
                                    	Intent intent = new Intent(SWToast.getToast().getAppContext(), ActivityLiveInvite.class);
                                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    	SWToast.getToast().getAppContext().startActivity(intent);
                                    }
                                }
                                break;
                            }
                            case CODE_MIC_ACCEPT: {
                                MsgBeanMic bean = parseMsgMic(jso.optJSONObject("content"));
                                if (bean != null) {
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgMicAccept(bean);
                                    }
                                }
                                break;
                            }
                            case CODE_MIC_REFUSE: {
                                MsgBeanMic bean = parseMsgMic(jso.optJSONObject("content"));
                                if (bean != null) {
                                    UserInfo ui = new UserInfo();
                                    ui.id = "" + bean.beinvitorId;
                                    ui.nickname = bean.beinvitorNickname;
                                    ui.photo = bean.image;
                                    removeInviting(ui);
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgMicRefuse(bean);
                                    }
                                }
                                break;
                            }
                            case CODE_MIC_FAIL: {
                                MsgBeanMic bean = parseMsgMic(jso.optJSONObject("content"));
                                if (bean != null) {
                                    UserInfo ui = new UserInfo();
                                    ui.id = "" + bean.beinvitorId;
                                    ui.nickname = bean.beinvitorNickname;
                                    ui.photo = bean.image;
                                    removeInviting(ui);
                                }
                                break;
                            }
                            // The play count is always overwritten, with 0 when absent. The
                            // mic-ing list is rebuilt from every entry except the anchor, and each
                            // listed user is also dropped from the inviting list. The callback
                            // still receives the full list, anchor included.
                            case CODE_MIC_CHANGE: {
                                List<MsgBeanMic> list = parseMsgMicChange(jso.optJSONArray("content"));
                                mRoomBean.playCount = jso.optInt("playCount");
                                if (list != null) {
                                    List<UserInfo> ll = new ArrayList<UserInfo>();
                                    for (MsgBeanMic b : list) {
                                        if (b.beinvitorId != mRoomBean.id) {
                                            UserInfo bean = new UserInfo();
                                            bean.id = "" + b.beinvitorId;
                                            bean.nickname = b.beinvitorNickname;
                                            bean.photo = b.image;
                                            ll.add(bean);
                                            removeInviting(bean);
                                        }
                                    }
                                    mMicingList = ll;
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgMicChange(list);
                                    }
                                }
                                break;
                            }
                            // parseMsgBeClosed returns null for another room's anchor, so only the
                            // current room's close reaches the callback.
                            case CODE_BE_CLOSED: {
                                MsgBeanBeClosed bean = parseMsgBeClosed(jso.optJSONObject("content"));
                                if (bean != null) {
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgBeClosed(bean);
                                    }
                                }
                                break;
                            }
                            case CODE_BE_CLOSED2: {
                                JSONObject jsonObject = jso.optJSONObject("content");
                                if (jsonObject != null) {
                                    long watchCount = jsonObject.optLong("watch_count");
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgBeClosedWatchCount(watchCount);
                                    }
                                }
                                break;
                            }
                            case CODE_SHUTUP: {
                                MsgBeanShutUp bean = parseMsgShutUp(jso.optJSONObject("content"));
                                if (bean != null) {
                                    mMsgBeanShutUp = bean;
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgShutUp(bean);
                                    }
                                    //记录被禁言的房间
                                    OutBean ob = new OutBean();
                                    ob.roomId = String.valueOf(bean.roomId);
                                    ob.userId = String.valueOf(bean.userId);
                                    ob.distanceTime = bean.durationSecond;
                                    ob.outBeginTime = System.currentTimeMillis();

                                    // The shut-up room is saved through LiveStatuManager with the
                                    // local start time. The toast shows whole minutes by integer
                                    // division, so 600 s shows 10 and 90 s shows 1.
                                    LiveStatuManager.getInstance().saveShutUpRoom(ob);

                                    //提示禁言时长（分钟）
                                    DMG.showNoamlToast(AppApplication.getInstance().getString(R.string.st_hmm_text4339,String.valueOf(ob.distanceTime/60)));
                                }
                                break;
                            }
                            case CODE_MIC_STATUS: {
                                // A push without content turns the mic status off.
                                mMicOpen = parseMsgMicStatus(jso.optJSONObject("content"));
                                if (mMsgCallback != null) {
                                    mMsgCallback.msgMicStatus(mMicOpen);
                                }
                                break;
                            }
                            case CODE_MIC_LIST: {
                                synchronized (mMicList) {
                                    // The content is parsed twice, so the stored list and the list
                                    // given to the callback are separate objects.
                                    mMicList = parseMsgMicList(jso.optJSONArray("content"));
                                }
                                if (mMsgCallback != null) {
                                    mMsgCallback.msgMicList(parseMsgMicList(jso.optJSONArray("content")));
                                }
                                break;
                            }
                            case CODE_GUEST: {
                                // Here onlineCount is read from the top level, not from inside
                                // content as in the chat and gift pushes.
                                mRoomBean.onlineCount = jso.optInt("onlineCount");
                                if (mMsgCallback != null) {
                                    mMsgCallback.msgGuestCome(parseMsgGuestList(jso.optJSONArray("content")), mRoomBean.onlineCount);
                                }
                                break;
                            }
                            // closeRoom decides between the anchor path and the kick-out path.
                            // destroy then stops all threads, and an auth-failed event is posted.
                            case CODE_REJECT:
                                JSONObject jsoo = jso.optJSONObject("content");
                                if (jsoo != null) {
                                    long userId = jsoo.optLong("userId");
                                    closeRoom(userId);
                                    destroy();
                                    EventBus.getDefault().post(
                                            new EventAction(null, "e_message_login_auth_faild"));
                                }
                                break;
                            // The user-disable event is posted even when content is missing, in
                            // which case closeRoom is skipped.
                            case CODE_USER_DISABLE: { //用户被禁止IM服务
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    long userId = jjso.optLong("userId");
                                    closeRoom(userId);
                                }
                                EventBus.getDefault().post(
                                        new EventAction(null, "e_message_user_disable"));

                                break;
                            }
                            // This acts only when both the room id and the user id match the
                            // current session. The kick is then recorded through LiveStatuManager
                            // with the local time.
                            case CODE_KICK_OUT: { //踢出房间
                                JSONObject jjso = jso.optJSONObject("content");
                                if (jjso != null) {
                                    long roomId = jjso.optLong("roomid");
                                    long userId = jjso.optLong("userid");
                                    if (mRoomBean != null && mRoomBean.id == roomId && mUserId == userId) {
                                        GeneralBean bean = new GeneralBean();
                                        bean.roomId = roomId;
                                        bean.userId = userId;
                                        mMsgCallback.msgKickOut(bean);

                                        //记录被踢出的房间
                                        OutBean ob = new OutBean();
                                        ob.roomId = String.valueOf(roomId);
                                        ob.userId = String.valueOf(userId);
                                        ob.outBeginTime = System.currentTimeMillis();

                                        LiveStatuManager.getInstance().saveOutRoom(ob);
                                    }
                                }


                                break;

                            }
                            default:
                                Log.e(TAG, "unknown msg code = " + code + ", str = " + jso.toString());
                                break;
                        }
                    } else if (jso.has("retcode")) {
                        int retcode = jso.optInt("retcode");
                        // Retcode 0 fills the room from the result. -2 means the user was put out
                        // of the room. Any other value is still treated as a successful enter.
                        if (sessionId == ENTER_SESSIONID) { //进入房间回应信息
                            if (retcode == 0) {
                                JSONObject jsoo = jso.optJSONObject("result");
                                if (jsoo != null) {
                                    mMicOpen = jsoo.optInt("micStatus") == 1;
                                    long shutupUtcMs = jsoo.optLong("userShutupUtc"); //禁言utc毫秒,long类型
                                    int duration = jsoo.optInt("userShutupDuration");
                                    long curUtc = NetUtil.getUtcMsServer();//当前UTC毫秒
                                    if (curUtc < 1000000) {//表示服务器时间没有获取到，使用手机本地时间
                                        curUtc = System.currentTimeMillis();
                                    }
                                    // The shut-up is still active when its elapsed time does not
                                    // exceed the duration. For example, with a duration of 300 s
                                    // imposed 100 s ago, 100000 ms ≤ 300000 ms, so the record is
                                    // rebuilt with the current user.
                                    if (curUtc - shutupUtcMs > (duration * 1000L)) {
                                        mMsgBeanShutUp = null;
                                    } else {
                                        mMsgBeanShutUp = new MsgBeanShutUp();
                                        mMsgBeanShutUp.durationSecond = duration;
                                        mMsgBeanShutUp.userId = mUserId;
                                        mMsgBeanShutUp.utcMs = (shutupUtcMs);
                                    }
                                    mRoomBean.fansCount = jsoo.optInt("fansCnt");
                                    mRoomBean.onlineCount = jsoo.optInt("onlineCnt");
                                    mRoomBean.focused = (jsoo.optInt("myFocus") == 1);
                                    mRoomBean.admin = jsoo.optInt("admin");
                                    mRoomBean.userShutupDuration = jsoo.optInt("userShutupDuration");
                                    mRoomBean.userShutupRestTime = jsoo.optInt("userShutupRestTime");
                                    mRoomBean.userShutupUtc = jsoo.optLong("userShutupUtc");
                                }
                                mConnected = true;
                                mEnterSuccess = true;
                                if (mMsgCallback != null) {
                                    mMsgCallback.enterRoom(true);
                                }
                            } else if (-2 == retcode) { //被踢出房间
                                JSONObject jsoo = jso.optJSONObject("result");
                                if (jsoo != null  ) {
                                    mRoomBean.userGetOutRestTime = jsoo.optInt("userGetOutRestTime");
                                    getOut(mRoomBean.userGetOutRestTime);
                                }
                            } else {
                                mConnected = true;
                                mEnterSuccess = true;
                                if (mMsgCallback != null) {
                                    mMsgCallback.enterRoom(true);
                                }
                            }
                        } else if (sessionId == DANMU_SESSIONID) { //发送弹幕回应信息
                            switch (retcode) {
                                case 0:
                                    break;
                                case -1:
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgDanmuFail(false);
                                    }
                                    break;//弹幕余额不足
                                case -2:
                                    if (mMsgCallback != null) {
                                        mMsgCallback.msgDanmuFail(true);
                                    }
                                    break;//直播中或禁言中不能发送弹幕
                            }
                        } else if (sessionId > LOGIN_SESSIONID && sessionId < LOGOUT_SESSIONID) {
                            UserModel model = (UserModel) AppUtil.parse(jsonmsg, UserModel.class);
                            if (model != null && model.result != null) {
                                try {
                                    if (!TextUtils.isEmpty(model.result.nickname)) {
                                        mNickname = model.result.nickname;
                                    }
                                    mUserId = Long.valueOf(model.result.id);
                                    mUserIdLogin = mUserId;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            synchronized (mListSessionIdLogin) {
                                mLoginResult.put(sessionId, model);
                                mListSessionIdLogin.add(sessionId);
                            }
                        } else if (sessionId > 20000 && sessionId < 30000) {
                            mLogoutResult.put(sessionId, true);
                            mListSessionIdLogout.add(sessionId);
                            if (!mLogouting) {
                                mUserId = -1;
                                mNickname = "";
                                mUserIdLogin = mUserId;
                                destroy();
                            }
                        } else if (sessionId == LOGIN_SESSIONID) { //登陆回应信息
                            UserModel model = (UserModel) AppUtil.parse(jsonmsg, UserModel.class);
                            if (model != null && model.result != null) {
                                if (model.retcode == 0) {
                                    try {
                                        if (!TextUtils.isEmpty(model.result.nickname)) {
                                            mNickname = model.result.nickname;
                                        }
                                        mUserId = Long.valueOf(model.result.id);
                                        mUserIdLogin = mUserId;
                                        if (mRoomBean != null) {
                                            enterRoom(mUserId, mRoomBean.id, true);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    EventBus.getDefault().post(
                                            new EventAction(null, "e_message_user_logout"));
                                }
                            }
                        } else if (sessionId == LOGOUT_SESSIONID) { //登出回应信息
                            mUserId = -1;
                            mNickname = "";
                            mUserIdLogin = mUserId;
                            destroy();
                            UserManager.getInstance().updateLoginParams(null);
                            mLogouting = false;
                        } else if (sessionId == TOKEN_SESSIONID) {
                            mTokenNanoTime = System.nanoTime();
                        } else {
                            Log.e(TAG, "unknown sessionId = " + sessionId + ", str = " + jso.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Only a positive remaining time counts. The toast and kick callback are both skipped when no
     * callback is set.
     */
    private void getOut(int userGetOutRestTime) {
        if (userGetOutRestTime > 0 ){
            if (mMsgCallback != null) {
                DMG.showNoamlToast( AppApplication.getInstance().getString(R.string.st_hmm_text4338));
                mMsgCallback.msgKickOut(null);
            }
        }

    }

    /**
     * A locally saved shut-up record for this room takes priority. If none is saved, the remaining
     * time is computed from the start time and duration that the enter reply stored on the room.
     */
    public int getUserShutupRestTime() {
        int limitTime = 0;
        limitTime = LiveStatuManager.getInstance().distanceHasAuthShutUpRoom(
                String.valueOf(mRoomBean.id));
        if (limitTime > 0) {
            return limitTime;
        }
        limitTime = LiveStatuManager.getInstance().getShutupResidueTime(mRoomBean.userShutupUtc,
                mRoomBean.userShutupDuration);
        return limitTime;
    }

    /**
     * The room id doubles as the anchor's user id. An action against the anchor closes the room,
     * and an action against anyone else is reported as a kick with a null bean.
     */
    private void closeRoom(long userId) {
        if (mRoomBean != null && mRoomBean.id == userId) {//操作主播直接退回首页
            if (mMsgCallback != null) {
                mMsgCallback.msgBeClosed(null);
            }
        } else {//踢出了房间
            if (mMsgCallback != null) {
                mMsgCallback.msgKickOut(null);
            }
        }
    }

    /**
     * Returns null when the entry is missing or has no userId, and callers skip such entries. Text
     * fields are URL-decoded.
     */
    private MsgBeanChat parseMsgChat(JSONObject jso) {
        MsgBeanChat msg = new MsgBeanChat();
        if (jso != null && jso.has("userId")) {
            msg.userId = (jso.optLong("userId"));
            msg.receiverId = (jso.optLong("receiverId"));
            msg.utcMs = (jso.optLong("utc"));
            msg.nickname = (NetUtil.UrlDecodeUTF8(jso.optString("nickname")));
            msg.content = (NetUtil.UrlDecodeUTF8(jso.optString("content")));
            msg.head = (NetUtil.UrlDecodeUTF8(jso.optString("photo")));
            msg.related = jso.optInt("related");
        } else {
            msg = null;
        }
        return msg;
    }

    /**
     * A type-9 entry becomes a system line of type 2 with only nickname and content, and it is not
     * checked for userId.
     */
    private MsgBeanChat parsePublicMsgChat(int type, JSONObject jso) {
        MsgBeanChat msg = new MsgBeanChat();
        if (type == 9) {
            //系统消息
            msg.nickname = (NetUtil.UrlDecodeUTF8(jso.optString("nickname")));
            msg.content = (NetUtil.UrlDecodeUTF8(jso.optString("content")));
            msg.msgType = 2;
        } else {
            msg = parseMsgChat(jso);
        }
        return msg;
    }

    /**
     * Returns null for entries without userId, so they are left out of the gift list.
     */
    private MsgBeanGift parseMsgGift(JSONObject jso) {
        MsgBeanGift gift = null;
        if (jso != null && jso.has("userId")) {
            gift = new MsgBeanGift();
            gift.userId = (jso.optLong("userId"));
            gift.nickname = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
            gift.giftId = (jso.optInt("giftId"));
            gift.count = (jso.optInt("giftCnt"));
            gift.giftName = NetUtil.UrlDecodeUTF8(jso.optString("giftName"));
            gift.giftImage = NetUtil.UrlDecodeUTF8(jso.optString("giftImage"));
            gift.limit = jso.optInt("limit");
            gift.speed = jso.optInt("speed");
            gift.giftValue = jso.optInt("giftValue");
            gift.animType = jso.optInt("type");
        }
        return gift;
    }

    /**
     * The description is read from the "desp" key.
     */
    private List<MsgBeanUpgrade> parseMsgUpgrade(JSONArray jsa) {
        List<MsgBeanUpgrade> list = new ArrayList<MsgBeanUpgrade>();
        if (jsa != null && jsa.length() > 0) {
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jso = jsa.optJSONObject(i);
                if (jso != null && jso.has("userId")) {
                    MsgBeanUpgrade bean = new MsgBeanUpgrade();
                    bean.userId = (jso.optLong("userId"));
                    bean.nickname = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
                    bean.desc = NetUtil.UrlDecodeUTF8(jso.optString("desp"));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Returns the increase over the local count and adopts the server count. For example, local 10
     * and server 15 give 3. Local 12 after one's own taps and server 10 give 0, because negatives
     * are clamped.
     */
    private int parseMsgZan(JSONObject jso) {
        int delta = 0;
        if (jso != null && jso.has("goodCount")) {
            long zanCount = jso.optLong("goodCount");
            delta = (int) (zanCount - mRoomBean.zanCount);
            mRoomBean.zanCount = (zanCount);
            if (delta < 0) {
                delta = 0;
            }
        }
        return delta;
    }

    /**
     * A pushUrl without the rtmp scheme is completed as the scheme plus the given value, then a
     * slash and the current user id, then uid and timestamp query parameters. This means it
     * depends on getUserId at parse time.
     */
    private MsgBeanMic parseMsgMic(JSONObject jso) {
        MsgBeanMic bean = null;
        if (jso != null && jso.has("invitorId")) {
            bean = new MsgBeanMic();
            bean.invitorId = (jso.optLong("invitorId"));
            bean.invitorNickname = NetUtil.UrlDecodeUTF8(jso.optString("invitorNickname"));
            bean.beinvitorId = (jso.optLong("beinvitorId"));
            bean.beinvitorNickname = NetUtil.UrlDecodeUTF8(jso.optString("beinvitorNickname"));
            bean.url = NetUtil.UrlDecodeUTF8(jso.optString("pushUrl"));
            bean.timestamp = (jso.optLong("timestamp"));
            bean.portrait = jso.optInt("screenStatus") == 1;
            bean.image = (jso.optString("image"));
            if (!bean.url.startsWith("rtmp://")) {//没有rtmp头，需补全
                bean.url = "rtmp://" + bean.url + "/" + getUserId() + "?uid=" + getUserId() + "&timestamp=" + bean.timestamp;
            }
        }

        return bean;
    }


    /**
     * The inviter is always the current room. An empty photo is replaced by the header URL built
     * from the user's id.
     */
    private List<MsgBeanMic> parseMsgMicChange(JSONArray jsa) {
        List<MsgBeanMic> list = new ArrayList<MsgBeanMic>();
        if (jsa != null && jsa.length() > 0) {
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jso = jsa.optJSONObject(i);
                if (jso != null && jso.has("userId")) {
                    MsgBeanMic msg = new MsgBeanMic();
                    msg.invitorId = (mRoomBean.id);
                    msg.invitorNickname = ("");
                    msg.beinvitorId = (jso.optLong("userId"));
                    msg.beinvitorNickname = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
                    msg.image = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
                    msg.url = NetUtil.UrlDecodeUTF8(jso.optString("url"));
                    if (TextUtils.isEmpty(msg.image)) {
                        msg.image = Urls.getBCSHeaderUrl("" + msg.beinvitorId);
                    }
                    list.add(msg);
                }
            }
        }
        return list;
    }

    /**
     * Returns null without userId. The utc field is the start time used by getShutUpReleaseSecond.
     */
    private MsgBeanShutUp parseMsgShutUp(JSONObject jso) {
        MsgBeanShutUp bean = null;
        if (jso != null && jso.has("userId")) {
            bean = new MsgBeanShutUp();
            bean.userId = (jso.optLong("userId"));
            bean.durationSecond = (jso.optInt("duration"));
            bean.utcMs = (jso.optLong("utc"));
            bean.roomId = (jso.optLong("roomId"));
        }
        return bean;
    }

    /**
     * Returns null when no room is set or when the anchor differs from the current room.
     */
    private MsgBeanBeClosed parseMsgBeClosed(JSONObject jso) {
        MsgBeanBeClosed msg = null;
        if (jso != null && jso.has("anchorId")) {
            msg = new MsgBeanBeClosed();
            msg.anchorId = (jso.optLong("anchorId"));
            if (mRoomBean == null || msg.anchorId != mRoomBean.id) {
                return null;
            }
            msg.description = jso.optString("msg");
        }
        return msg;
    }

    /**
     * Ids are kept as strings, matching the string comparison in isInMics.
     */
    private List<UserInfo> parseMsgMicList(JSONArray jsa) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        if (jsa != null && jsa.length() > 0) {
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jso = jsa.optJSONObject(i);
                if (jso != null && jso.has("id")) {
                    UserInfo bean = new UserInfo();
                    bean.id = jso.optString("id");
                    bean.nickname = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
                    bean.photo = NetUtil.UrlDecodeUTF8(jso.optString("photo"));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Only a status of exactly 1 means the mic is open. A missing object means closed.
     */
    private boolean parseMsgMicStatus(JSONObject jso) {
        boolean status = false;
        if (jso != null) {
            status = jso.optInt("status") == 1;
        }
        return status;
    }

    /**
     * Entries without userId are skipped. Every text field is URL-decoded.
     */
    private List<MsgBeanGuestCome> parseMsgGuestList(JSONArray jsa) {
        List<MsgBeanGuestCome> list = new ArrayList<MsgBeanGuestCome>();
        if (jsa != null && jsa.length() > 0) {
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jso = jsa.optJSONObject(i);
                if (jso != null && jso.has("userId")) {
                    MsgBeanGuestCome bean = new MsgBeanGuestCome();
                    bean.userId = jso.optLong("userId");
                    bean.nickname = NetUtil.UrlDecodeUTF8(jso.optString("nickname"));
                    bean.fansLevel = NetUtil.UrlDecodeUTF8(jso.optString("fansLevel"));
                    bean.vipRes = NetUtil.UrlDecodeUTF8(jso.optString("vipRes"));
                    bean.car = NetUtil.UrlDecodeUTF8(jso.optString("car"));
                    bean.carUrl = NetUtil.UrlDecodeUTF8(jso.optString("carUrl"));
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Re-enters the current room with reConnect set. It first cancels any other queued copies of
     * itself, and exitRoom also cancels it.
     */
    private Runnable mRunnableEnterRoom = new Runnable() {
        @Override
        public void run() {
			SWToast.getToast().getHandler().removeCallbacks(mRunnableEnterRoom);
            if (mUserId >= 0) {
                enterRoom(mUserId, mRoomBean.id, true);
            }
        }
    };

    /**
     * Builds a typed payload for an 810 push. It returns null when invest or film lacks "extra",
     * or when a pause or resume concerns the current user. A type with no case here keeps a null
     * obj, which the processMsg callback for 421 does not read.
     */
    private PushBean parsePushBean(JSONObject json) {
        PushBean pushBean = null;
        if (json != null && json.has("type")) {
            pushBean = new PushBean();
            pushBean.type = json.optInt("type");
            switch (pushBean.type) {
                case PUSH_INVEST: {
                    InvestBean investBean = new InvestBean();
                    JSONObject jso = json.optJSONObject("extra");
                    if (jso != null) {
                        investBean.count = (jso.optInt("count"));
                        investBean.userId = jso.optInt("uid");
                        investBean.userName = NetUtil.UrlDecodeUTF8(jso.optString("uname"));
                        investBean.msg = NetUtil.UrlDecodeUTF8(jso.optString("msg"));
                        investBean.unit = NetUtil.UrlDecodeUTF8(jso.optString("unit"));
                        investBean.prefix = (jso.optString("prefix"));
                        investBean.icon = NetUtil.UrlDecodeUTF8(jso.optString("icon"));
                        investBean.head = Urls.getBCSHeaderUrl("" + investBean.userId);
                        investBean.type = PUSH_INVEST;
                    } else {
                        return null;
                    }
                    pushBean.obj = investBean;

                    break;
                }
                case PUSH_FILM: {
                    FilmBean filmBean = new FilmBean();
                    JSONObject jso = json.optJSONObject("extra");
                    if (jso != null) {
                        filmBean.count = (jso.optInt("count"));
                        filmBean.userId = jso.optInt("uid");
                        filmBean.userName = NetUtil.UrlDecodeUTF8(jso.optString("uname"));
                        filmBean.msg = NetUtil.UrlDecodeUTF8(jso.optString("msg"));
                        filmBean.unit = NetUtil.UrlDecodeUTF8(jso.optString("unit"));
                        filmBean.prefix = (jso.optString("prefix"));
                        filmBean.icon = NetUtil.UrlDecodeUTF8(jso.optString("icon"));
                        filmBean.head = Urls.getBCSHeaderUrl("" + filmBean.userId);
                        filmBean.type = PUSH_FILM;
                    } else {
                        return null;
                    }
                    pushBean.obj = filmBean;

                    break;
                }
                case GENERAL_PAUSE:
                case GENERAL_RESUME:
                    GeneralBean bean = new GeneralBean();
                    bean.userId = json.optLong("userId");
                    // The current user's own pause or resume push is dropped, so only other users'
                    // leave and return notices reach the callback.
                    if (bean.userId == mUserId) {
                        return null;
                    }
                    bean.nickname = (json.optString("nickName"));
                    pushBean.obj = bean;
                    break;
                case CODE_RED_ENVELOPE:
                case CODE_RED_ENVELOPE_ANCHOR:
                    RedEvelopeBean redEvelopeBean = new RedEvelopeBean();
                    // flag is set only for the audience-side envelope (400), and stays false for
                    // the anchor-side one (401).
                    if (pushBean.type == CODE_RED_ENVELOPE) {
                        redEvelopeBean.flag = true;
                    }
                    redEvelopeBean.envid = json.optLong("envid");
                    redEvelopeBean.nick = json.optString("nick");
                    redEvelopeBean.desc = json.optString("desc");
                    redEvelopeBean.photo = json.optString("photo");
                    redEvelopeBean.up_id = json.optLong("up_id");
                    redEvelopeBean.msgType = 5;//抢红包
                    pushBean.obj = redEvelopeBean;
                    break;
                case CODE_RED_ENVELOPE_SNAG:
                    RedEvelopeSnagBean redEvelopeSnagBean = new RedEvelopeSnagBean();
                    redEvelopeSnagBean.send_id = json.optLong("send_id");
                    redEvelopeSnagBean.send_nick = json.optString("send_nick");
                    redEvelopeSnagBean.receive_id = json.optLong("receive_id");
                    redEvelopeSnagBean.receive_nick = json.optString("receive_nick");
                    redEvelopeSnagBean.receive_coin = json.optString("receive_coin");
                    redEvelopeSnagBean.msgType = 6;//抢红包的消息体
                    pushBean.obj = redEvelopeSnagBean;
                    break;
            }

        }
        return pushBean;
    }

    /**
     * Returns content as an object only after any JSON text inside it has been unwrapped.
     * Non-object content, an empty string or bad JSON gives null.
     */
    private JSONObject convertJsonObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Object content = unwrapJson(jsonObject.opt("content"));
                return (content instanceof JSONObject) ? (JSONObject) content : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Recursively turns string values that look like JSON objects into objects, replacing them in
     * place. For example, a content string holding an object with type 210 becomes an object with
     * type 210. Strings that fail to parse stay strings, and arrays are not descended into.
     */
    private Object unwrapJson(Object value) throws JSONException {
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.startsWith("{") && s.endsWith("}")) {
                try {
                    value = new JSONObject(s);
                } catch (JSONException e) {
                    return value;
                }
            }
        }
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            // Keys are copied before any put, so values can be replaced without changing the map
            // while the key iterator is still walking it.
            List<String> keys = new ArrayList<String>();
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            for (String key : keys) {
                obj.put(key, unwrapJson(obj.opt(key)));
            }
        }
        return value;
    }

}
