/*
 * Keeps the app's process-wide state in one singleton plus a static key/value store, and routes
 * work between the screens, a bound messaging service and the map SDK. initSingleton and then
 * initGlobal must run first: they register the map and location listeners, keep the main activity
 * and its fragment manager, and create the Messenger that wraps mHandler. A screen is changed by
 * pushing it onto a history stack and posting MSG_SHOW_FRAGMENT to mHandler, which adjusts the
 * main layout and replaces the fragment; goBack walks that stack. Chat and audio data go to the
 * service through sendService and come back into mHandler, while map results go to whichever
 * Handler last asked for them. Helpers build API URLs from the current user and device, record and
 * play 8000 Hz PCM, and fetch text over HTTP.
 */
package com.zg118.xnlbs.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zg118.dytechtracking.R;
import com.zg118.service.XNProtocolMessage;
import com.zg118.xnlbs.XNAlarmFragment;
import com.zg118.xnlbs.XNBMonitorFragment;
import com.zg118.xnlbs.XNBServiceFragment;
import com.zg118.xnlbs.XNCarInfoFragment;
import com.zg118.xnlbs.XNChatFragment;
import com.zg118.xnlbs.XNConditionFragment;
import com.zg118.xnlbs.XNControlFragment;
import com.zg118.xnlbs.XNDeviceFragment;
import com.zg118.xnlbs.XNGHistoryFragment;
import com.zg118.xnlbs.XNLoginFragment;
import com.zg118.xnlbs.XNMainActivity;
import com.zg118.xnlbs.XNMainDefFragment;
import com.zg118.xnlbs.XNMainStdFragment;
import com.zg118.xnlbs.XNReguserFragment;
import com.zg118.xnlbs.XNStrokeFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class XNGlobal implements OnGetPoiSearchResultListener, OnGetRoutePlanResultListener, BDLocationListener,
        OnGetGeoCoderResultListener {
    /**
     * Message codes that mHandler handles or that map results carry to the Handler which made the
     * request; SYS_LOADING and SYS_LOADEND show and hide the loading view.
     */
    public static final int SYS_LOADING = 1005;
    public static final int SYS_LOADEND = 1006;
    public static final int MSG_SHOW_FRAGMENT = 100;
    public static final int MSG_SHOW_MESSAGE = 1000;
    public static final int MSG_MAPRESTULT_ADDR = 1001;
    public static final int MSG_MAPRESTULT_WALKROUTE = 1002;
    public static final int MSG_MAPRESTULT_LOCATION = 1003;
    public static final int MSG_MAPRESTULT_POI = 1004;
    public static final int MSG_SHOW_PUSH = 1007;
    /**
     * Codes used as the what of Messages to and from the bound service, and for the web audio
     * commands mHandler runs; replies come back into mHandler because each sent Message carries
     * mMessenger as replyTo.
     */
    private static final int CONST_APP_REGSOCKET = 10000;
    private static final int CONST_APP_UNREGSOCKET = 10001;
    public static final int CONST_APP_SENDMESSAGE = 10002;
    private static final int CONST_APP_RECVMESSAGE = 10003;
    public static final int CONST_APP_REGUSER = 10004;
    private static final int CONST_APP_UNREGUSER = 10005;
    public static final int CONST_WEB_PLAY = 10006;
    public static final int CONST_WEB_RECORD = 10007;
    public static final int CONST_WEB_STOP = 10008;
    public static final int CONST_WEB_DEL = 10009;
    public static final int CONST_WEB_RETURNDATA = 10010;
    /**
     * Set by UserLogin to the V4.<ServerPrefix>.<name> string that also starts the credentials
     * UserSignIn sends.
     */
    public String PushID = "";
    /**
     * Cached app data; getAPPData fills it from preferences on first use and setAPPData persists
     * it.
     */
    private static XNCommon.XNVerData mAPPData = null;
    /**
     * Process-wide store for the contexts, user, device, handlers and flags; it is also the lock
     * that guards the AudioRecord flag and the shared AudioTrack.
     */
    private static Dictionary<String, Object> mShareObject = new Hashtable<String, Object>();
    /**
     * Base for getDefURLAPI; getURLAPI and the command URL use the ApiUrl of the app data instead.
     */
    public static String MainServer = "http://server.example/utils/";
    private static XNGlobal mSingleton = null;
    /**
     * Single playback track shared by live frames, voice messages and file playback; created
     * lazily and released by StopAudioPlay.
     */
    private static AudioTrack mAudioTrack = null;
    private FragmentManager mFMgr;
    private GeoCoder mSearch = null;
    private PoiSearch mPoiSearch = null;
    private RoutePlanSearch mMKSearch = null;
    private XNMessageDialog mDialog = null;
    private LocationClient mLocationClient = null;
    private SharedPreferences mSharePreferences = null;
    /**
     * Back stack of shown screens; the top is the current one, and goBack never pops the main
     * screen off it.
     */
    private Stack<XNCommon.XNFragmentExt> mHistoryFragment = new Stack<XNCommon.XNFragmentExt>();
    /**
     * Fragments cached by tag, so reopening a module reuses the same instance.
     */
    private Dictionary<String, Fragment> mFragList = new Hashtable<String, Fragment>();
    /**
     * Chat messages per peer, keyed by the lower-cased peer name.
     */
    private Dictionary<String, List<XNProtocolMessage.XNMessageData>> mChatsList = new Hashtable<String, List<XNProtocolMessage.XNMessageData>>();
    private boolean mLogin = false;
    private boolean mBound = false;
    private Messenger mServiceSend = null;
    /**
     * Wraps mHandler; passed as replyTo so the service answers into mHandler.
     */
    private Messenger mMessenger = null;
    private List<Handler> mMsgHandlers = new ArrayList<Handler>();
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect, wraps the binder and registers the app with the service, passing its
            // logo, main activity and package name; getMainActivity must already return the
            // activity set by initGlobal.
            if (service != null) {
                mServiceSend = new Messenger(service);
                mBound = true;
                XNProtocolMessage.XNAppInfo tmpAppInfo = new XNProtocolMessage.XNAppInfo();
                tmpAppInfo.Logo = R.drawable.ic_launcher;
                tmpAppInfo.mContext = getMainActivity();
                tmpAppInfo.Packname = getMainActivity().getPackageName();
                sendService(CONST_APP_REGSOCKET, tmpAppInfo);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both makes sendService a silent no-op until the next connect.
            mServiceSend = null;
            mBound = false;
        }
    };

    public boolean mGPSState = false;

    /**
     * Stores the context under the app key, creates the geocoder, POI and route searches and the
     * location client with this object as listener for all of them, and opens the private
     * preferences.
     */
    private XNGlobal(Context aContext) {
        setShareObject(const_app, aContext);
        mSearch = GeoCoder.newInstance();
        mPoiSearch = PoiSearch.newInstance();
        mMKSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mMKSearch.setOnGetRoutePlanResultListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mLocationClient = new LocationClient(aContext);
        mLocationClient.registerLocationListener(this);
        mSharePreferences = aContext.getSharedPreferences("zg118", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; contexts passed later are ignored.
     */
    public static void initSingleton(Context aContext) {
        if (mSingleton == null) {
            mSingleton = new XNGlobal(aContext);
        }
    }

    /**
     * Unregisters and stops location, destroys the POI and route searches, clears the login state
     * and the stored user, then ends the process; mSingleton must already exist.
     */
    public static void CloseSystem() {
        mSingleton.mLocationClient.unRegisterLocationListener(mSingleton);
        mSingleton.mLocationClient.stop();
        mSingleton.mLocationClient = null;
        mSingleton.mPoiSearch.destroy();
        mSingleton.mMKSearch.destroy();
        mSingleton.mPoiSearch = null;
        mSingleton.mMKSearch = null;

        mSingleton.mSharePreferences = null;
        mSingleton.mLogin = false;
        mSingleton.mDialog = null;
        setUser(null);
        System.exit(0);
    }

    /**
     * Must run once the main activity exists and before any screen is shown: mHandler needs the
     * fragment manager and dialog set here, and mMessenger must exist before sendService sets it
     * as replyTo.
     */
    public static void initGlobal(XNMainActivity aMainActive) {
        initSingleton(aMainActive);
        XNSmileyParser.init(aMainActive);
        setShareObject(const_main, aMainActive);
        mSingleton.mMessenger = new Messenger(getHandler());
        mSingleton.mFMgr = aMainActive.getSupportFragmentManager();
        mSingleton.mDialog = new XNMessageDialog(aMainActive);
    }

    public ServiceConnection getConnection() {
        return mConnection;
    }

    // 连接消息处理
    public static List<XNProtocolMessage.XNMessageData> getChats(String aUserName) {
        List<XNProtocolMessage.XNMessageData> tmpValue = null;
        // Keys are lower-cased, so "Abc" and "abc" share one list; a missing list is created and
        // stored, so the result is never null and adding to it updates the store.
        tmpValue = mSingleton.mChatsList.get(aUserName.toLowerCase());
        if (tmpValue == null) {
            tmpValue = new ArrayList<XNProtocolMessage.XNMessageData>();
            mSingleton.mChatsList.put(aUserName.toLowerCase(), tmpValue);
        }
        return tmpValue;
    }

    public void UserSignIn() {
        // Credentials go to the service as V4.<ServerPrefix>.<name>,<password>; getAPPData must be
        // non-null here.
        String tmpData = "V4." + getAPPData().ServerPrefix + "." + getUserName() + "," + getUserPassword();
        sendService(CONST_APP_REGUSER, tmpData);
    }

    public void UserSignOut() {
        sendService(CONST_APP_UNREGUSER, null);
    }

    @SuppressWarnings("unused")
    public void sendService(int aCommand, Object aData) {
        // Nothing is sent and nothing is reported while the service is unbound; a failed send is
        // shown as a toast through show.
        if (mBound && mServiceSend != null) {
            try {
                Message tmpMsg = Message.obtain(null, aCommand, aData);
                tmpMsg.replyTo = mMessenger;
                mServiceSend.send(tmpMsg);
            } catch (Exception e) {
                show("send Service error:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void registerHandler(Handler aMsgHandler) {
        mMsgHandlers.add(aMsgHandler);
    }

    public void unRegisterHandler(Handler aMsgHandler) {
        mMsgHandlers.remove(aMsgHandler);
    }

    // ----------------------------消息处理区
    // 消息处理区--------------------------------------------------
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message aMsg) {
            switch (aMsg.what) {
            // Shows the fragment in aMsg.obj: login and register screens hide the header and
            // bottom bar, only the main screens show the car info bar, and the device pages, main
            // screens and service page show the plate row. For example, opening XNControlFragment
            // shows header, bottom bar and plate row but hides the car info bar.
            case XNGlobal.MSG_SHOW_FRAGMENT:
                XNCommon.XNFragmentExt tmpFragment = (XNCommon.XNFragmentExt) aMsg.obj;
                Boolean tmpIsMain = tmpFragment.fragment instanceof XNMainDefFragment
                        || tmpFragment.fragment instanceof XNMainStdFragment;
                Boolean tmpshow = tmpFragment.fragment instanceof XNLoginFragment
                        || tmpFragment.fragment instanceof XNReguserFragment;
                getMainActivity().findViewById(R.id.main_head).setVisibility(tmpshow ? View.GONE : View.VISIBLE);
                getMainActivity().findViewById(R.id.main_bottom).setVisibility(tmpshow ? View.GONE : View.VISIBLE);
                getMainActivity().findViewById(R.id.main_carinfo).setVisibility(tmpIsMain ? View.VISIBLE : View.GONE);
                getMainActivity().findViewById(R.id.main_carshow).setVisibility(View.GONE);
                ((TextView) getMainActivity().findViewById(R.id.main_plate)).setText(XNGlobal.getDevicePlate(true));
                getMainActivity().findViewById(R.id.main_plate).setOnClickListener(getMainActivity());
                tmpshow = tmpFragment.fragment instanceof XNBMonitorFragment
                        || tmpFragment.fragment instanceof XNControlFragment
                        || tmpFragment.fragment instanceof XNConditionFragment
                        || tmpFragment.fragment instanceof XNCarInfoFragment
                        || tmpFragment.fragment instanceof XNStrokeFragment
                        || tmpFragment.fragment instanceof XNDeviceFragment
                        || tmpFragment.fragment instanceof XNAlarmFragment || tmpIsMain;
                getMainActivity().findViewById(R.id.main_platemain).setVisibility(
                        (tmpshow || tmpFragment.fragment instanceof XNBServiceFragment) ? View.VISIBLE : View.GONE);
                // A device page opened with neither plate nor macid also shows the dialog held
                // under the Message key; the screen still changes.
                if (XNGlobal.getDevicePlate(false).isEmpty() && tmpshow) {
                    showMsgCC();
                }
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state, where commit would throw.
                mSingleton.mFMgr.beginTransaction().replace(R.id.fragment_container, tmpFragment.fragment)
                        .commitAllowingStateLoss();
                break;
            case XNGlobal.MSG_SHOW_MESSAGE:
                // Null or empty text is dropped; arg1 0 gives a long toast and any other value a
                // dialog, and show always sends 0.
                if (aMsg.obj == null || aMsg.obj.equals("")) {
                    break;
                }
                if (aMsg.arg1 == 0) {
                    Toast.makeText(getMainActivity(), (String) aMsg.obj, Toast.LENGTH_LONG).show();
                } else {
                    showDialog((String) aMsg.obj, true, null);
                }
                break;
            case XNGlobal.MSG_SHOW_PUSH:
                if (aMsg.obj == null || aMsg.obj.equals("")) {
                    break;
                }
                // Push text always goes to a dialog, never a toast.
                showDialog((String) aMsg.obj, true, null);
                break;
            case XNGlobal.SYS_LOADING:
                // The loading view is toggled only while a main activity is stored.
                if (getMainActivity() != null) {
                    getMainActivity().findViewById(R.id.fragment_loading).setVisibility(View.VISIBLE);
                }
                break;
            case XNGlobal.SYS_LOADEND:
                if (getMainActivity() != null) {
                    getMainActivity().findViewById(R.id.fragment_loading).setVisibility(View.GONE);
                }
                break;
            case XNGlobal.CONST_APP_RECVMESSAGE:
                // Chat and voice messages are stored under their sender and passed on to the chat
                // screen; live audio frames are only played, not stored.
                XNProtocolMessage.XNMessageData mChatData = (XNProtocolMessage.XNMessageData) aMsg.obj;
                switch (mChatData.Command) {
                case 3: // chat message
                    getChats(new String(mChatData.Source)).add(mChatData);
                    sendChatFragment(aMsg);
                    break;
                case 8: // voice message
                    getChats(new String(mChatData.Source)).add(mChatData);
                    sendChatFragment(aMsg);
                    if (mChatData.Message != null) {
                        // A voice message holds a whole recording, so true releases the track once
                        // it has been written.
                        XNGlobal.StartAudioPlay(mChatData.Message, true);
                    }
                    break;
                case 4: // real-time audio frame
                    // Live frames keep the track open, so consecutive frames play as one stream
                    // until the end command stops it.
                    StartAudioPlay(mChatData.Message, false);
                    break;
                case 6: // real-time audio end
                    StopAudioPlay();
                    break;
                default:
                    break;
                }
                break;
            case XNGlobal.CONST_WEB_PLAY:
                // File playback runs on this handler's thread and holds it until the whole file
                // has been written to the track.
                PlayAudioRecorderToFile((String) aMsg.obj);
                break;
            case XNGlobal.CONST_WEB_RECORD:
                // the recording loops until CONST_WEB_STOP, which this handler must stay free to take
                final String tmpAlarmType = (String) aMsg.obj;
                new Thread() {
                    @Override
                    public void run() {
                        StartAudioRecorderToFile(tmpAlarmType);
                    }
                }.start();
                break;
            case XNGlobal.CONST_WEB_STOP:
                StopAudioRecorder();
                break;
            case XNGlobal.CONST_WEB_DEL:
                DeleteAudioRecorderToFile((String) aMsg.obj);
                break;
            // These two codes open the car info and history modules with no parameter.
            case 200001:
                loadModule("CarInfo", XNCarInfoFragment.class, null);
                break;
            case 200002:
                loadModule("History", XNGHistoryFragment.class, null);
                break;
            }
        }
    };

    /**
     * Builds the JSON by hand, quoting each text value with JSONObject.quote; Command stays a bare
     * number, a null Message becomes an empty string, and MakeDate uses the default locale's date
     * text, so its format varies by device.
     */
    public static String MessageToJson(XNProtocolMessage.XNMessageData aMsg) {
        String tmpValue;
        if (aMsg.Message == null) {
            tmpValue = String.format("{\"Source\":%s,\"Target\":%s,\"Command\":%d,\"Message\":%s,\"MakeDate\":%s}",
                    JSONObject.quote(String.valueOf(aMsg.Source)), JSONObject.quote(String.valueOf(aMsg.Target)),
                    aMsg.Command, JSONObject.quote(""), JSONObject.quote(aMsg.MakeDate.toLocaleString()));
        } else {
            tmpValue = String.format("{\"Source\":%s,\"Target\":%s,\"Command\":%d,\"Message\":%s,\"MakeDate\":%s}",
                    JSONObject.quote(String.valueOf(aMsg.Source)), JSONObject.quote(String.valueOf(aMsg.Target)),
                    aMsg.Command, JSONObject.quote(new String(aMsg.Message)),
                    JSONObject.quote(aMsg.MakeDate.toLocaleString()));
        }
        return tmpValue;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("unused")
    protected static void sendChatFragment(Message aMsg) {
        // With no chat screen stored under ChatFragment, opens the chat module with the sender as
        // its parameter and does not forward the message; otherwise sends a copy to that screen's
        // handler, since a Message being dispatched is still in use and can't be sent again.
        XNChatFragment tmpChat = (XNChatFragment) getShareObject("ChatFragment");
        if (tmpChat == null) {
            loadModule("ChatWindow", XNChatFragment.class, new String(((XNProtocolMessage.XNMessageData) aMsg.obj).Source));
        } else {
            tmpChat.mHandler.sendMessage(Message.obtain(null, aMsg.what, aMsg.obj));
        }
    }

    /**
     * The push comes before the show, so goBack already sees the new screen on top; the show
     * message is posted from a fresh thread and handled on mHandler's thread.
     */
    private static void loadModule(XNCommon.XNFragmentExt fragmentext) {
        mSingleton.mHistoryFragment.push(fragmentext);
        final XNCommon.XNFragmentExt threadfragmentext = fragmentext;
        (new Thread(new Runnable() {
            public void run() {
                mHandler.sendMessage(Message.obtain(null, XNGlobal.MSG_SHOW_FRAGMENT, 4, 0,
                        threadfragmentext));
            }
        })).start();
    }

    public static synchronized void loadModule(String strtag, Class<?> aObj, Object param) {
        Fragment tmpFragment;
        // A fragment is made only once per tag and then reused; each call hands it the new param,
        // so a reused instance sees the latest one.
        tmpFragment = mSingleton.mFragList.get(strtag);
        if (tmpFragment == null) {
            try {
                // aObj must have a public no-argument constructor and extend XNBaseFragment; a
                // failure is only logged.
                tmpFragment = (XNBaseFragment) aObj.newInstance();
                ((XNBaseFragment) tmpFragment).setParam(param);
                mSingleton.mFragList.put(strtag, tmpFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((XNBaseFragment) tmpFragment).setParam(param);
        }
        loadModule(new XNCommon.XNFragmentExt(param, tmpFragment));
    }

    public static synchronized void goBack() {
        // With one entry the exit dialog appears; with an empty stack nothing happens.
        if (mSingleton.mHistoryFragment.size() == 1) {
            mSingleton.mDialog.show(getString(R.string.string_xnmainactivity_exit), false,
                    2, getMainActivity());
        } else if (mSingleton.mHistoryFragment.size() > 1) {
            XNCommon.XNFragmentExt tmpObj = mSingleton.mHistoryFragment.pop();
            Boolean tmpIsMain = tmpObj.fragment instanceof XNMainDefFragment
                    || tmpObj.fragment instanceof XNMainStdFragment;
            if (tmpIsMain) {
                // kept, as the exit dialog may be cancelled
                mSingleton.mHistoryFragment.push(tmpObj);
                mSingleton.mDialog.show(getString(R.string.string_xnmainactivity_exit), false,
                        2, getMainActivity());
            } else {
                // After popping a sub-screen, the stack is cut down to just the main screen when
                // that is now on top. For example, [Login, Main, CarInfo] becomes [Main] and Main
                // is shown, while [Main, CarInfo, History] becomes [Main, CarInfo] and CarInfo is
                // shown.
                tmpObj = mSingleton.mHistoryFragment.peek();
                tmpIsMain = tmpObj.fragment instanceof XNMainDefFragment
                        || tmpObj.fragment instanceof XNMainStdFragment;
                if (tmpIsMain) {
                    while (mSingleton.mHistoryFragment.size() > 0) {
                        mSingleton.mHistoryFragment.pop();
                    }
                    mSingleton.mHistoryFragment.push(tmpObj);
                }
                getHandler().sendMessage(Message.obtain(null, XNGlobal.MSG_SHOW_FRAGMENT, 0, 0, tmpObj));
            }
        }
    }

    /**
     * Shows the top screen again without changing the stack; does nothing when the stack is empty.
     */
    public static synchronized void goBackCurrent() {
        if (mSingleton.mHistoryFragment.size() > 0) {
            XNCommon.XNFragmentExt tmpObj = mSingleton.mHistoryFragment.peek();
            getHandler().sendMessage(Message.obtain(null, XNGlobal.MSG_SHOW_FRAGMENT, 0, 0, tmpObj));
        }
    }

    public static XNGlobal getXNGlobal() {
        return mSingleton;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    // XNDeviceData Device
    // -------------------------------------------------------------
    public static XNCommon.XNDeviceData getDevice() {
        // Lazily creates and stores an empty device, so callers never get null.
        XNCommon.XNDeviceData retValue = (XNCommon.XNDeviceData) getShareObject(const_currentuser);
        if (retValue == null) {
            retValue = new XNCommon.XNDeviceData();
            setShareObject(const_currentuser, retValue);
        }
        return retValue;
    }

    public static void setDevice(XNCommon.XNDeviceData device) {
        setShareObject(const_currentuser, device);
    }

    public static String getDeviceMacid() {
        return getDevice().Macid;
    }

    public static String getDevicePassword() {
        return getDevice().Password;
    }

    /**
     * Falls back from the trimmed plate number to the macid, and with bAll also to the user name.
     * For example, an empty plate and macid "123" give "123"; with both empty, bAll gives the user
     * name and otherwise an empty string.
     */
    public static String getDevicePlate(boolean bAll) {
        String tmpPlate = getDevice().Platenumber.trim();
        if (tmpPlate.isEmpty()) {
            tmpPlate = getDevice().Macid;
        }
        if (bAll && tmpPlate.isEmpty()) {
            tmpPlate = getUser().Name;
        }
        return tmpPlate;
    }

    public static String getUserName() {
        return getUser().Name;
    }

    public static String getUserID() {
        return getUser().Id;
    }

    public static String getUserPassword() {
        XNCommon.XNUserData tmpUser = getUser();
        return tmpUser == null ? "" : tmpUser.Password;
    }

    /**
     * Sets PushID, unregisters any previous user from the service, then logs in through
     * XNWebUtil.Login on the calling thread. Only on success are the name and password saved as
     * defuser and defpass, the user registered with the service, and an empty MSG_SHOW_FRAGMENT
     * sent to the main activity's own handler, not to mHandler.
     */
    public static boolean UserLogin(XNCommon.XNUserData aUser) {
        mSingleton.PushID = "V4." + getAPPData().ServerPrefix + "." + aUser.Name;
        Log.e("+++++++++++++", mSingleton.PushID + "");
        mSingleton.UserSignOut();
        mSingleton.mLogin = XNWebUtil.Login(aUser);
        if (mSingleton.mLogin) {
            SharedPreferences.Editor tmpEdit = mSingleton.mSharePreferences.edit();
            tmpEdit.putString("defuser", aUser.Name);
            tmpEdit.putString("defpass", aUser.Password);
            tmpEdit.commit();
            mSingleton.UserSignIn();

            getMainActivity().getHandler().sendEmptyMessage(XNGlobal.MSG_SHOW_FRAGMENT);
        }
        return mSingleton.mLogin;
    }

    public static boolean getLoginType() {
        // Returns the user's Type flag; getUser creates an empty user when none is stored.
        XNCommon.XNUserData user = getUser();
        return user == null ? true : user.Type;
    }

    public static boolean isLogin() {
        return mSingleton.mLogin;
    }

    public static XNMainActivity getMainActivity() {
        // Null until initGlobal stores the activity.
        return (XNMainActivity) mShareObject.get(const_main);
    }

    public static Context getAppContext() {
        return (Context) mShareObject.get(const_app);
    }

    public static void show(String aMsg) {
        getHandler().sendMessage(Message.obtain(null, MSG_SHOW_MESSAGE, 0, 0, aMsg));
    }

    public static void show(int retId) {
        show(getString(retId));
    }

    public static boolean isSingleUser() {
        XNCommon.XNUserData user = getUser();
        return user == null ? true : user.Type;
    }

    public static int getScreenWidth() {
        // Uses DisplayMetrics stored under the Metrics key if present; otherwise measures the main
        // activity's display on every call without storing the result.
        DisplayMetrics tmpObj = (DisplayMetrics) getShareObject(const_metrics);
        if (tmpObj == null) {
            tmpObj = new DisplayMetrics();
            getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(tmpObj);
        }
        return tmpObj.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics tmpObj = (DisplayMetrics) getShareObject(const_metrics);
        if (tmpObj == null) {
            tmpObj = new DisplayMetrics();
            getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(tmpObj);
        }
        return tmpObj.heightPixels;
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    public static boolean isChina() {
        // The URL builders take their map type and language from this check of the Language
        // resource against CN.
        return getAppContext().getString(R.string.Language).equals("CN");
    }

    public static int getVer() {
        return mVer;
    }

    private static final String const_metrics = "Metrics";
    /**
     * Compared with the server's version number in chkServerVer.
     */
    private static int mVer = 16062001;
    private static final String const_app = "Appliction";
    private static final String const_main = "MainActive";

    public static Object getShareObject(String aKey) {
        return mShareObject.get(aKey);
    }

    public static void setShareObject(String aKey, Object aObj) {
        // A null value removes the key, as Hashtable rejects null values; this is how
        // setUser(null) clears the user.
        if (aObj == null) {
            mShareObject.remove(aKey);
        } else {
            mShareObject.put(aKey, aObj);
        }
    }

    /**
     * Reads the stream in 2048-byte chunks, copies each into an exactly sized array, joins them
     * into one buffer of the summed length and decodes it with the platform default charset. An
     * empty stream gives ""; on an IOException the data read so far is dropped and "" is returned.
     * The stream is not closed here.
     */
    public static String InputStreamToString(InputStream aIs) {
        int tmpBytesSum = 0;
        List<byte[]> tmpList = new ArrayList<byte[]>();
        int i = 0;
        byte[] tmpBuffer = new byte[2048];
        byte[] tmpData = null;
        StringBuffer tmpSb = new StringBuffer();
        try {
            while ((i = aIs.read(tmpBuffer)) != -1) {
                tmpData = new byte[i];
                System.arraycopy(tmpBuffer, 0, tmpData, 0, i);
                tmpList.add(tmpData);
                tmpBytesSum += i;
            }
            i = 0;
            tmpBuffer = new byte[tmpBytesSum];
            for (int x = 0; x < tmpList.size(); x++) {
                tmpData = tmpList.get(x);
                System.arraycopy(tmpData, 0, tmpBuffer, i, tmpData.length);
                i += tmpData.length;
            }
            tmpSb.append(new String(tmpBuffer, 0, tmpBytesSum));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tmpSb.toString();
    }

    /**
     * Returns the lowercase hex MD5 of the string, or "" when MD5 is unavailable. Each char is
     * cast to a byte and keeps only its low 8 bits, so 'A' (65) is hashed as 0x41 and characters
     * above 255 lose their high bits.
     */
    public static String MD5(String aStr) {
        MessageDigest tmpMd5;
        try {
            tmpMd5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] tmpCharArray = aStr.toCharArray();
        byte[] tmpByteArray = new byte[tmpCharArray.length];

        for (int i = 0; i < tmpCharArray.length; i++) {
            tmpByteArray[i] = (byte) tmpCharArray[i];
        }

        byte[] tmpMd5Bytes = tmpMd5.digest(tmpByteArray);

        StringBuffer tmpHexValue = new StringBuffer();

        for (int i = 0; i < tmpMd5Bytes.length; i++) {

            int val = tmpMd5Bytes[i] & 0xff;

            // Pads to two digits per byte, so 0x0a becomes "0a" rather than "a" and the result is
            // always 32 characters.
            if (val < 16) {
                tmpHexValue.append("0");
            }

            tmpHexValue.append(Integer.toHexString(val));
        }

        return tmpHexValue.toString();
    }

    private static final String const_currentuser = "CurrentUser";

    // 用户信息处理
    // ------------------------------------------------
    private static final String const_user = "User";
    private static final String const_addrinfo = "AddrInfo";

    public static Handler getShareHandler() {
        // Handler that receives map results; every map request replaces it.
        return (Handler) getShareObject("sharehandler");
    }

    public static void setShareHandler(Handler aObj) {
        setShareObject("sharehandler", aObj);
    }

    public static void setUser(XNCommon.XNUserData tmpUser) {
        setShareObject(const_user, tmpUser);
    }

    public static XNCommon.XNUserData getUser() {
        // Lazily creates and stores an empty user, so callers never get null.
        XNCommon.XNUserData retValue = (XNCommon.XNUserData) getShareObject(const_user);
        if (retValue == null) {
            retValue = new XNCommon.XNUserData();
            setShareObject(const_user, retValue);
        }
        return retValue;
    }

    public static void setAddrInfo(ReverseGeoCodeResult tmpInfo) {
        setShareObject(const_addrinfo, tmpInfo);
    }

    public static ReverseGeoCodeResult getAddrInfo() {
        return (ReverseGeoCodeResult) getShareObject(const_addrinfo);
    }

    public static void showDialog(String aMsg, View.OnClickListener aListener) {
        mSingleton.mDialog.show(aMsg, false, 2, aListener);
    }

    /**
     * The one-listener form is the same as this one with aPass false.
     */
    public static void showDialog(String aMsg, boolean aPass, View.OnClickListener aListener) {
        mSingleton.mDialog.show(aMsg, aPass, 2, aListener);
    }

    public static void showMsgCC() {
        // Shows the text stored under the Message key in the shared dialog.
        mSingleton.mDialog.show((String) getShareObject("Message"), true, 3, null);
    }

    public static SharedPreferences getSharePreferences() {
        return mSingleton.mSharePreferences;
    }

    public static String getAddrUrl() {
        return (String) getShareObject("addrUrl");
    }

    public static void setAddrUrl(String url) {
        setShareObject("addrUrl", url);
    }

    public static void setUserType(List<String> url) {
        setShareObject("UserType", url);
    }

    public static String getIllegaUrl() {
        return (String) getShareObject("illegaUrl");
    }

    public static void setIllegaUrl(String url) {
        setShareObject("illegaUrl", url);
    }

    @SuppressWarnings("unchecked")
    public static List<String> getUserType() {
        return (List<String>) getShareObject("UserType");
    }

    public static void setAPPData(XNCommon.XNVerData tmpData) {
        // Keeps the data in memory and writes its toString form to preferences under APPData with
        // a synchronous commit, which getAPPData later passes to loadString; tmpData must not be
        // null.
        mAPPData = tmpData;
        SharedPreferences.Editor tmpEdit = getSharePreferences().edit();
        tmpEdit.putString("APPData", tmpData.toString());
        tmpEdit.commit();
    }

    public static XNCommon.XNVerData getAPPData() {
        // Returns the cached data or, on first use, rebuilds it with loadString from the APPData
        // preference. It gives null when nothing is stored or the loaded ServerPrefix is empty,
        // and then tries again on the next call; callers that read ServerPrefix or ApiUrl need a
        // non-null result.
        XNCommon.XNVerData retValue = null;
        if (mAPPData == null) {
            String tmpData = getSharePreferences().getString("APPData", "");
            if (tmpData == null || tmpData.isEmpty()) {
                return retValue;
            }
            mAPPData = new XNCommon.XNVerData();
            mAPPData.loadString(tmpData);
            if (mAPPData.ServerPrefix == null || mAPPData.ServerPrefix.isEmpty()) {
                mAPPData = null;
            }
        }
        retValue = mAPPData;
        return retValue;
    }

    public static void setGPSState(boolean state) {
        mSingleton.mGPSState = state;
    }

    public static boolean isNotExistDevice() {
        return getDevice().Id.isEmpty();
    }

    /**
     * 拨打电话，需要android.permission.CALL_PHONE权限
     *
     * @param phoneNumber
     */
    public static void callphone(String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        getMainActivity().startActivity(intent);

    }

    public static boolean isKammu() {
        // Reads mAPPData directly rather than through getAPPData, so the app data must already be
        // loaded.
        return mAPPData.ServerPrefix.equals("kammu");
    }

    public static Class<?> getVerClass() {
        // isMain always returns true, so this always gives XNMainStdFragment.
        return XNGlobal.isMain() ? XNMainStdFragment.class : XNMainDefFragment.class;
    }

    public static boolean isMain() {
        return true;
    }

    /**
     * Eleven placeholders in order: base URL, act, uid, username, password, macid, pwd, usertype,
     * maptype, language, timestamp; the builders below must pass their arguments in this order.
     */
    private static final String CONST_API = "%sajax.aspx?act=%s&uid=%s&username=%s&password=%s&macid=%s&pwd=%s&usertype=%d&maptype=%s&language=%s&timestamp=%s";

    /**
     * Builds the API URL on MainServer for the current user and device. usertype is 1 when the
     * user's Type is false and 0 when it is true; maptype and language follow isChina, and the
     * default-locale date is URL-encoded as the timestamp. For example, when Language is CN the
     * URL carries maptype=BAIDU&language=cn.
     */
    public static String getDefURLAPI(String aCommand) {
        XNCommon.XNUserData user = getUser();
        XNCommon.XNDeviceData device = getDevice();
        return String.format(Locale.getDefault(), CONST_API // api?act=
                , MainServer // server
                , aCommand // Authentication_user
                , user.Id // uid
                , encode(user.Name) // username
                , encode(user.Password) // password
                , encode(device.Macid) // macid
                , encode(device.Password) // pwd
                , !user.Type ? 1 : 0 // usertype
                , isChina() ? "BAIDU" : "GOOGLE" // maptype
                , isChina() ? "cn" : "en" // language
                , encode(new Date().toLocaleString()) // timestamp
        );
    }

    /**
     * Same query as getDefURLAPI but on the ApiUrl of the app data, which must be loaded.
     */
    public static String getURLAPI(String aCommand) {
        XNCommon.XNUserData user = getUser();
        XNCommon.XNDeviceData device = getDevice();
        return String.format(Locale.getDefault(), CONST_API // api?act=
                , getAPPData().ApiUrl // api
                , aCommand // Authentication_user
                , user.Id // uid
                , encode(user.Name) // username
                , encode(user.Password) // password
                , encode(device.Macid) // macid
                , encode(device.Password) // pwd
                , !user.Type ? 1 : 0 // usertype
                , isChina() ? "BAIDU" : "GOOGLE" // maptype
                , isChina() ? "cn" : "en" // language
                , encode(new Date().toLocaleString()) // timestamp
        );
    }

    /**
     * Seven placeholders in order: base URL, cmd, macid, pwd, device id, language, timestamp.
     */
    private static final String CONST_CMDAPI = "%sAPPCommandService.aspx?method=sendCommand&cmd=%s&macid=%s&pwd=%s&id=%s&language=%s&timestamp=%s";

    /**
     * Uses the given user in place of the stored one, while the device still comes from getDevice.
     */
    public static String getURLAPI(String aCommand, XNCommon.XNUserData user) {
        XNCommon.XNDeviceData device = getDevice();
        return String.format(CONST_API // api?act=
                , getAPPData().ApiUrl // api
                , aCommand // Authentication_user
                , user.Id // uid
                , encode(user.Name) // username
                , encode(user.Password) // password
                , encode(device.Macid) // macid
                , encode(device.Password) // pwd
                , !user.Type ? 1 : 0 // usertype
                , isChina() ? "BAIDU" : "GOOGLE" // maptype
                , isChina() ? "cn" : "en" // language
                , encode(new Date().toLocaleString()) // timestamp
        );
    }

    /**
     * Puts the device's macid and id in as they are, and URL-encodes the current user's password
     * and the timestamp; the cmd text goes in unencoded, so it must already be URL-safe.
     */
    public static String getURLCMDAPI(String aCommand) {
        XNCommon.XNDeviceData device = getDevice();
        return String.format(CONST_CMDAPI // cmdapi?method=
                , getAPPData().ApiUrl // api
                , aCommand // cmd
                , device.Macid // macid
                , encode(getUserPassword()) // pwd
                , device.Id // id
                , isChina() ? "cn" : "en" // language
                , encode(new Date().toLocaleString()) // timestamp
        );
    }

    public static Bitmap getDefLogo() {
        return BitmapFactory.decodeResource(getMainActivity().getResources(), R.drawable.login_logo);
    }

    public static String getDefAppName() {
        return getString(R.string.app_name);
    }

    public static String encode(String aStr) {
        // The one-argument URLEncoder encodes with the platform default charset and turns spaces
        // into +.
        return URLEncoder.encode(aStr);
    }

    /**
     * Records 16-bit mono PCM at 8000 Hz from the microphone on the calling thread until
     * StopAudioRecorder sets the AudioRecord flag to 0, and returns at once if a recording already
     * holds it at 1. Live mode sends each read as its own gzip frame with command 4 and ends with
     * a command 6 message; otherwise all reads go into one gzip stream sent as a single command 8
     * message when stopped.
     */
    public static void StartAudioRecorder(boolean realtime, String target) {
        // Checking and setting the flag under one lock keeps two recordings from starting
        // together.
        synchronized (mShareObject) {
            if (mShareObject.get("AudioRecord") != null) {
                if (mShareObject.get("AudioRecord").equals("1")) {
                    return;
                }
            }
            mShareObject.put("AudioRecord", "1");
        }
        int tmpSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, tmpSize * 10);
        mRecorder.startRecording();
        ByteArrayOutputStream memos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream zmemos = new GZIPOutputStream(memos);
            // Each 1024-byte read holds 512 samples, about 64 ms of sound at 8000 Hz.
            byte[] tmpBuffer = new byte[1024];
            boolean tmpBreak = false;
            try {
                while (!tmpBreak) {
                    // The flag is checked before every read, so a stop takes effect once the read
                    // in progress has returned.
                    synchronized (mShareObject) {
                        if (mShareObject.get("AudioRecord") != null) {
                            if (mShareObject.get("AudioRecord").equals("0")) {
                                tmpBreak = true;
                                continue;
                            }
                        }
                    }
                    int length = mRecorder.read(tmpBuffer, 0, tmpBuffer.length);
                    if (length > 0) {
                        if (realtime) {
                            // each frame is a whole gzip stream of its own, as the receiver
                            // unpacks every frame alone
                            memos.reset();
                            GZIPOutputStream tmpFrame = new GZIPOutputStream(memos);
                            tmpFrame.write(tmpBuffer, 0, length);
                            tmpFrame.close();
                            XNProtocolMessage.XNMessageData chatData = new XNProtocolMessage.XNMessageData();
                            // real-time audio frame
                            chatData.Command = 4;
                            chatData.Source = ("V4." + XNGlobal.getAPPData().ServerPrefix + "." + XNGlobal.getUserName())
                                    .getBytes();
                            chatData.Target = target.getBytes();
                            chatData.Message = memos.toByteArray();
                            chatData.MakeDate = new Date();
                            getXNGlobal().sendService(XNGlobal.CONST_APP_SENDMESSAGE, chatData);
                        } else {
                            zmemos.write(tmpBuffer, 0, length);
                        }
                    }
                }
            } finally {
                // Closing writes the gzip trailer, which must happen before memos.toByteArray
                // below for a recorded message to unpack.
                zmemos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        XNProtocolMessage.XNMessageData chatData = new XNProtocolMessage.XNMessageData();
        // 6: end of real-time audio, 8: recorded voice message
        chatData.Command = realtime ? 6 : 8;
        chatData.Source = ("V4." + XNGlobal.getAPPData().ServerPrefix + "." + XNGlobal.getUserName()).getBytes();
        chatData.Target = target.getBytes();
        // The end of a live session carries no payload, as the frames already held the audio.
        chatData.Message = realtime ? null : memos.toByteArray();
        chatData.MakeDate = new Date();
        getXNGlobal().sendService(XNGlobal.CONST_APP_SENDMESSAGE, chatData);

        mRecorder.stop();
        mRecorder.release();
    }

    public static void StopAudioRecorder() {
        // Setting 0 both ends a running loop and lets the next recording start, as only 1 blocks a
        // start.
        synchronized (mShareObject) {
            mShareObject.put("AudioRecord", "0");
        }
    }

    /**
     * Creates the shared track on first use at 8000 Hz mono 16-bit in stream mode at full volume,
     * gunzips the whole of data into memory and writes it to the track. A true stop releases the
     * track after the write; live frames pass false so it stays open across frames. If data is not
     * valid gzip, the error is logged and only what was unpacked is written.
     */
    public static void StartAudioPlay(byte[] data, boolean stop) {
        synchronized (mShareObject) {
            if (mAudioTrack == null) {
                int tmpSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, tmpSize, AudioTrack.MODE_STREAM);
                mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                mAudioTrack.play();
            }
        }
        ByteArrayOutputStream memos = new ByteArrayOutputStream();
        try {
            GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                memos.write(buffer, 0, n);
            }
            gunzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mAudioTrack.write(memos.toByteArray(), 0, memos.size());
        if (stop) {
            StopAudioPlay();
        }
    }

    public static void StopAudioPlay() {
        synchronized (mShareObject) {
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    /**
     * Shares the AudioRecord flag with StartAudioRecorder, so only one of them records at a time.
     * Writes raw 8000 Hz 16-bit mono samples, with no header, to the app-private file
     * <alarmtype>.wav, replacing any earlier one, until the flag turns 0; mHandler runs this on
     * its own thread.
     */
    public static void StartAudioRecorderToFile(String alarmtype) {
        synchronized (mShareObject) {
            if (mShareObject.get("AudioRecord") != null) {
                if (mShareObject.get("AudioRecord").equals("1")) {
                    return;
                }
            }
            mShareObject.put("AudioRecord", "1");
        }
        int tmpSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, tmpSize * 10);
        mRecorder.startRecording();
        try {
            FileOutputStream memos = getMainActivity().openFileOutput(alarmtype + ".wav", Context.MODE_PRIVATE);
            byte[] tmpBuffer = new byte[1024];
            boolean tmpBreak = false;
            while (!tmpBreak) {
                synchronized (mShareObject) {
                    if (mShareObject.get("AudioRecord") != null) {
                        if (mShareObject.get("AudioRecord").equals("0")) {
                            tmpBreak = true;
                            continue;
                        }
                    }
                }
                int length = mRecorder.read(tmpBuffer, 0, tmpBuffer.length);
                if (length > 0) {
                    memos.write(tmpBuffer, 0, length);
                }
            }
            memos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mRecorder.stop();
        mRecorder.release();
    }

    /**
     * Streams <alarmtype>.wav into the shared track in 1024-byte pieces as raw PCM and then
     * releases the track; a missing file is only logged.
     */
    public static void PlayAudioRecorderToFile(String alarmtype) {
        synchronized (mShareObject) {
            if (mAudioTrack == null) {
                int tmpSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, tmpSize, AudioTrack.MODE_STREAM);
                mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                mAudioTrack.play();
            }
        }
        try {
            FileInputStream memos = getMainActivity().openFileInput(alarmtype + ".wav");
            byte[] buffer = new byte[1024];
            int n;
            while ((n = memos.read(buffer)) >= 0) {
                mAudioTrack.write(buffer, 0, n);
            }
            StopAudioPlay();
            memos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void DeleteAudioRecorderToFile(String alarmtype) {
        // Deletes the app-private file for alarmtype; an absent file is not reported.
        synchronized (mShareObject) {
            getMainActivity().deleteFile(alarmtype + ".wav");
        }
    }

    // ----------------------------地图处理区
    // 地图处理区--------------------------------------------------
    public static void mapWalkingSearch(PlanNode tmpStart, PlanNode tmpEnd, Handler mHandler) {
        // Each map request first stores its Handler as the shared one, so results go to the latest
        // caller only; the route arrives later through onGetWalkingRouteResult.
        setShareHandler(mHandler);
        mSingleton.mMKSearch.walkingSearch(new WalkingRoutePlanOption().from(tmpStart).to(tmpEnd));
    }

    public static void mapPOISearchNearBy(String type, LatLng point, Handler mHandler) {
        // Searches for the keyword within a radius of 5000 around the point; results come through
        // onGetPoiResult.
        setShareHandler(mHandler);
        mSingleton.mPoiSearch.searchNearby(
                new PoiNearbySearchOption().keyword(type).radius(5000).location(point));
    }

    public static void mapGeocode(LatLng point, Handler mHandler) {
        // Asks for the address at the point; onGetReverseGeoCodeResult delivers it.
        setShareHandler(mHandler);
        mSingleton.mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    public static void mapRequestLocation(Handler mHandler) {
        setShareHandler(mHandler);
        // Starts the location client on first use and then asks for a fix; onReceiveLocation
        // delivers it.
        if (!mSingleton.mLocationClient.isStarted()) {
            mSingleton.mLocationClient.start();
        }
        mSingleton.mLocationClient.requestLocation();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // Null and not-found results are dropped without notice; any other result, including other
        // error codes, goes to the shared handler.
        if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Handler tmpHandler = getShareHandler();
            if (tmpHandler != null) {
                tmpHandler.sendMessage(Message.obtain(tmpHandler, MSG_MAPRESTULT_POI, result));
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // A null result shows the navigation-failed text; otherwise the route goes to the shared
        // handler, if one is set.
        if (result == null) {
            show(R.string.global_navigation_failed);
        } else {
            Handler tmpHandler = getShareHandler();
            if (tmpHandler != null) {
                tmpHandler.sendMessage(Message.obtain(tmpHandler, MSG_MAPRESTULT_WALKROUTE, result));
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation aLocation) {
        if (aLocation == null) {
            show(R.string.global_pos_failed);
        } else {
            // The last fix is also kept under the location key for later reads.
            setShareObject("location", aLocation);
            Handler tmpHandler = getShareHandler();
            if (tmpHandler != null) {
                tmpHandler.sendMessage(Message.obtain(tmpHandler, MSG_MAPRESTULT_LOCATION, aLocation));
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result shows the query-failed text; otherwise the address goes to the shared
        // handler, if one is set.
        if (result == null) {
            show(R.string.global_query_failed);
        } else {
            Handler tmpHandler = getShareHandler();
            if (tmpHandler != null) {
                tmpHandler.sendMessage(Message.obtain(tmpHandler, MSG_MAPRESTULT_ADDR, result));
            }
        }
    }

    // ---------------------常规方法处理区--------------------------------------------------
    public static String chkServerVer() {
        // Fetches the update descriptor and returns its Download_Addr only when success is the
        // string true and Version_number, parsed as a double and truncated, is above getVer; for
        // example 7.9 counts as 7. A failed fetch or parse, or an app that is up to date, gives
        // "".
        String retValue = "";
        try {
            JSONTokener jsonParser = new JSONTokener(
                    XNGlobal.getWebData("http://update.example/app/downloadadr.txt").trim());
            JSONObject tmpObj = (JSONObject) jsonParser.nextValue();
            if (tmpObj.getString("success").equals("true")) {
                if (!tmpObj.getString("Version_number").isEmpty()) {
                    Log.d("vivi",
                            "Integer.pa--" + ((int) Double.parseDouble(tmpObj.getString("Version_number")) + ""));
                    System.out.println((int) Double.parseDouble(tmpObj.getString("Version_number")));
                    if (XNGlobal.getVer() < (int) Double.parseDouble(tmpObj.getString("Version_number"))) {
                        retValue = tmpObj.getString("Download_Addr");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Opens a plain connection on the calling thread and returns the whole body as text, or "" on
     * any failure, including HTTP error codes that make getInputStream throw.
     */
    public static String getWebData(String url) {
        String retValue = "";
        try {
            URL myurl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            retValue = XNGlobal.InputStreamToString(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
