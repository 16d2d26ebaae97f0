/*
 * Runs as a bound service that links client apps to a TCP connection. Clients talk to it through a
 * Messenger wrapping mHandler, and the same handler also takes socket events from XNTCPClient and
 * location fixes, all on the main looper. The last replyTo seen becomes the client that receives
 * status changes and incoming messages. Registration info and the "user,pass" login string are
 * saved in shared preferences, so onCreate can restore them and onHandleIntent can reconnect.
 * Incoming chat frames become system notifications when their command asks for it or when no
 * client is attached.
 */
package com.zg118.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;

public class XNService extends IntentService {
	
	public static final String TAG = "XNService";
	public static final int CONST_APP_REGSOCKET = 10000;
	public static final int CONST_APP_UNREGSOCKET = 10001;
	public static final int CONST_APP_SENDMESSAGE = 10002;
	public static final int CONST_APP_REGUSER = 10004;
	public static final int CONST_APP_UNREGUSER = 10005;
	public static final int CONST_LOCATION_EVENT = 10006;
	private Messenger mServiceMsgr = null;
	private Messenger mClientMessage = null;
	private XNProtocolMessage.XNAppInfo mAppInfo = null;
	private String mSocketInitData = null;
	private XNTCPClient mTCPClient = null;
	private SharedPreferences mSharePreferences = null;
	/**
	 * Set at the end of onCreate; until then getService returns null and getTCPClient throws.
	 */
	private static XNService mSingleton = null;
	/**
	 * Declared before mHandler, so it is already set when the handler field is initialized;
	 * binding to the main looper makes handleMessage run on the main thread, not on the
	 * IntentService worker.
	 */
	private Looper looper = Looper.getMainLooper();
	private XNHandeMessage.XNSocketLoginUser mUserLogin;
	
	public XNService() {
		super("XNService");
	}
	
	public static XNService getService(){ return( mSingleton ); }
	
	@Override
	public IBinder onBind(Intent arg0) {
		// mServiceMsgr is created in onCreate, which the platform runs before onBind.
		return( this.mServiceMsgr.getBinder() );
	}
	
	@Override
	  public void onCreate() {
		super.onCreate();
    	this.mServiceMsgr = new Messenger( this.mHandler );
    	this.mTCPClient = new XNTCPClient( this.mHandler );
    	// The login starts with empty credentials, so location frames sent before OnStartConnect
    	// carry an empty Source.
    	this.mUserLogin = new XNHandeMessage.XNSocketLoginUser("", "");
    	
    	this.mSharePreferences = getApplicationContext().getSharedPreferences("zg118", MODE_PRIVATE);
    	this.mSocketInitData = mSharePreferences.getString("SocketInitData", "");
    	// Restores the registration saved by CONST_APP_REGSOCKET.
    	this.mAppInfo = new XNProtocolMessage.XNAppInfo( this , mSharePreferences.getString( "AppInfo", "" ) );
		mSingleton = this;
	}
	
	@Override
	protected void onHandleIntent(Intent vService){
		// Reconnects only when a login string was saved earlier, so a start intent before any
		// CONST_APP_REGUSER does nothing.
		if( this.mSocketInitData != null && this.mSocketInitData.length() > 0 ){
			this.mTCPClient.StartSocket();
		}
	}
	
	public static XNTCPClient getTCPClient(){ return( XNService.mSingleton.mTCPClient ); }
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler( looper ){
		@Override
		public void handleMessage( Message vMessage )
		{
			// Any message carrying replyTo replaces the stored client, so the most recent sender
			// receives all later forwarded events.
			if( vMessage.replyTo != null )
				mClientMessage = vMessage.replyTo;
			switch ( vMessage.what )
			{
				case XNTCPClient.CONST_SOCKET_CLOSE :
					// 将状态转发给客户端
					if( mClientMessage != null ){
						try {
							mClientMessage.send( Message.obtain( mHandler, XNTCPClient.CONST_SOCKET_CLOSE ) );
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				case XNTCPClient.CONST_SOCKET_CONNECT :
					// 将状态转发给客户端
					if( mClientMessage != null ){
						try {
							mClientMessage.send( Message.obtain( mHandler, XNTCPClient.CONST_SOCKET_CONNECT ) );
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
				case XNService.CONST_APP_REGSOCKET :
					// Stores the client's XNAppInfo and saves its toString form, which onCreate
					// parses back on the next start.
					mAppInfo = (XNProtocolMessage.XNAppInfo)vMessage.obj;
					{
						SharedPreferences.Editor tmpEditor = mSharePreferences.edit();
						tmpEditor.putString("AppInfo", mAppInfo.toString() );
						tmpEditor.commit();
					}
					break;
				case XNService.CONST_APP_UNREGSOCKET :
					mTCPClient.StopSocket();
					break;
				case XNService.CONST_APP_REGUSER :
					String tmpData = (String)vMessage.obj;
					// Sending the same login string again just restarts the socket. A new
					// non-empty string is saved first and then used to connect. An empty or null
					// one replaces the value in memory but is neither saved nor used to connect.
					if( mSocketInitData != null && mSocketInitData.equals(tmpData) )
						mTCPClient.StartSocket();
					else{
						mSocketInitData = tmpData;
						if( mSocketInitData != null && mSocketInitData.length() > 0 ) {
							SharedPreferences.Editor tmpEditor = mSharePreferences.edit();
							tmpEditor.putString("SocketInitData", mSocketInitData );
							tmpEditor.commit();
							mTCPClient.StartSocket();
						}
					}
					break;
				case XNService.CONST_LOCATION_EVENT:
					XNHandeMessage.XNProtocolBase tmpLocation = (XNHandeMessage.XNProtocolBase)vMessage.obj;
					// Location frames go to an empty target and carry the logged-in user's bytes
					// as source.
					tmpLocation.Target = new byte[]{};
					tmpLocation.Source = mUserLogin.Source;
					FrameManager.MakeMessageFrame(null, tmpLocation );
					break;
				case XNService.CONST_APP_UNREGUSER :
					mTCPClient.StopSocket();
					break;
				case XNService.CONST_APP_SENDMESSAGE :
					// XNTerminalData goes out as a raw XNSocketMessage; any other object is cast
					// to XNMessageData and sent as a chat message.
					if( vMessage.obj instanceof XNProtocolMessage.XNTerminalData ){
						XNProtocolMessage.XNTerminalData tmpMessage = (XNProtocolMessage.XNTerminalData)vMessage.obj;
						XNHandeMessage.XNSocketMessage SocketMessage = new XNHandeMessage.XNSocketMessage();
						SocketMessage.mMessage = tmpMessage;
						SocketMessage.Target = tmpMessage.Target;
						SocketMessage.Source = tmpMessage.Source;
                        FrameManager.MakeMessageFrame( null, SocketMessage );
					}
					else{
						XNProtocolMessage.XNMessageData tmpMessage = (XNProtocolMessage.XNMessageData)vMessage.obj;
						XNHandeMessage.XNChatMessage SocketMessage = new XNHandeMessage.XNChatMessage();
						SocketMessage.mMessage = tmpMessage;
						SocketMessage.Target = tmpMessage.Target;
						SocketMessage.Source = tmpMessage.Source;
                        FrameManager.MakeMessageFrame( null, SocketMessage );
					}
					break;
				case XNTCPClient.CONST_SOCKET_RECV:
					// 收到的数据帧
					try
					{
						XNHandeMessage.XNFramePacket tmpFrame = (XNHandeMessage.XNFramePacket)vMessage.obj;
						if( tmpFrame.CommandID == XNHandeMessage.XNSocketSignout.CONST_COMMAND_ID ){
							mTCPClient.StopSocket();
						} else if( tmpFrame.CommandID == XNHandeMessage.XNSocketMessage.CONST_COMMAND_ID ){
							// Restores the addresses on the data object from the payload's
							// frame-level fields before handing it to the client.
							XNHandeMessage.XNSocketMessage tmpSocketMessage = (XNHandeMessage.XNSocketMessage)tmpFrame.Payload;
							tmpSocketMessage.mMessage.Source = tmpSocketMessage.Source;
							tmpSocketMessage.mMessage.Target = tmpSocketMessage.Target;
							if( mClientMessage != null ){
								mClientMessage.send( Message.obtain( mHandler, XNTCPClient.CONST_SOCKET_RECV, tmpSocketMessage.mMessage ) );
							}
						} else if( tmpFrame.CommandID == XNHandeMessage.XNChatMessage.CONST_COMMAND_ID ){
							XNHandeMessage.XNChatMessage tmpChatMessage = (XNHandeMessage.XNChatMessage)tmpFrame.Payload;
							tmpChatMessage.mMessage.Source = tmpChatMessage.Source;
							tmpChatMessage.mMessage.Target = tmpChatMessage.Target;
							// Odd commands raise a notification. Command exactly 1 is parsed as a
							// comma list: "a,b,c" gives type b, title b and content c, six or more
							// fields use fields 1, 4 and 5, and fewer than three fall back to the
							// sender bytes. Other odd commands notify only when no client is
							// attached.
							if( (tmpChatMessage.mMessage.Command & 0x01) == 0x01 &&
								tmpChatMessage.mMessage != null && tmpChatMessage.mMessage.Message != null ){
								String tmpStringMessage = new String( tmpChatMessage.mMessage.Message );
								if( tmpChatMessage.mMessage.Command == 0x01 ){
									String[] tmpMess = tmpStringMessage.split( "," );
									if( tmpMess.length >= 6 ){
										sendNotification( tmpMess[ 1 ], tmpMess[ 4 ], tmpMess[ 5 ], tmpStringMessage );
									} else if( tmpMess.length >= 3 ){
										sendNotification( tmpMess[ 1 ], tmpMess[ 1 ], tmpMess[ 2 ], tmpStringMessage );
									} else {
										sendNotification( "", new String( tmpChatMessage.mMessage.Source ), new String( tmpChatMessage.mMessage.Source ), tmpStringMessage );
									}
								} else {
									if( mClientMessage == null )
										sendNotification( "", new String( tmpChatMessage.mMessage.Source ), new String( tmpChatMessage.mMessage.Source ), tmpStringMessage );
								}
							}
							// The chat data is forwarded to the client whether or not a
							// notification was shown.
							if( mClientMessage != null ){
								mClientMessage.send( Message.obtain( mHandler, XNTCPClient.CONST_SOCKET_RECV, tmpChatMessage.mMessage ) );
							}
						}
					}
					catch (Exception e)
					{
						// Any failure, including a RemoteException from a dead client, drops the
						// stored client, so later chat messages fall back to notifications until a
						// new replyTo arrives.
						e.printStackTrace();
						mClientMessage = null;
					}
					break;
				default:
					super.handleMessage(vMessage);
					break;
			}
		}
	};
	
	/**
	 * Builds a notification that launches Packname + ".XNMainActivity" with the raw message as the
	 * "Notification" extra. Every call uses id 1, so a new notification replaces the previous one.
	 */
	public void sendNotification( String type, String title , String content, String srcdata ){
		//Android关键代码，获取NotificationManager管理Service
        NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        //创建一个自定义通知，包含标题和副标题
        Notification notification=new Notification(0, title, System.currentTimeMillis());//创建通知 
       
        // The icon is the Logo resource id from the registered app info, which defaults to 0 in
        // XNAppInfo.
        notification.icon = this.mAppInfo.Logo;
        
        Intent mIntent = new Intent(Intent.ACTION_MAIN); 
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
        ComponentName mCn = new ComponentName( mAppInfo.Packname , mAppInfo.Packname + ".XNMainActivity" ); 
        mIntent.setComponent(mCn); 
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED ); 
        mIntent.putExtra( "Notification" , srcdata );  
        PendingIntent contentItent = PendingIntent.getActivity(this , 0,
              mIntent , PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT );  
        
        notification.contentIntent = contentItent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
        // When the registered info has a non-empty "title" entry, the sound is the file type +
        // ".wav" in the registering context's files directory, so type "2" plays 2.wav; otherwise
        // the system default sound is added.
        if( this.mAppInfo.RawArray.get("title") != null && this.mAppInfo.RawArray.get("title").length() != 0 )
        	notification.sound = Uri.fromFile(new File(this.mAppInfo.mContext.getFilesDir(), type + ".wav"));
        else
        	notification.defaults |= Notification.DEFAULT_SOUND; // 系统默认通知来临提醒
        // Assigns rather than ORs, so FLAG_AUTO_CANCEL is the only flag set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        nm.notify( 1 , notification );
	}
	public XNFrameManager FrameManager = new XNFrameManager();
	
	public void OnStartConnect() {
		// Sends the login frame from the saved string: "u1,p1" logs in u1 with p1. The split uses
		// limit -1, so "u1," keeps an empty password, and a string without a comma is all user
		// name. With nothing saved, the socket is stopped instead.
		if( this.mSocketInitData != null && this.mSocketInitData.length() > 0 ) {
			if( this.mSocketInitData.indexOf(",") >= 0 )
				this.mUserLogin.setPayload( this.mSocketInitData.split(",", -1)[0], this.mSocketInitData.split(",", -1)[1] );
			else
				this.mUserLogin.setPayload( this.mSocketInitData, "" );
			FrameManager.MakeMessageFrame( null, this.mUserLogin );
		} else
			this.mTCPClient.StopSocket();
	}
}
