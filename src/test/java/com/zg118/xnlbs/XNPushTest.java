package com.zg118.xnlbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import com.zg118.dytechtracking.R;
import com.zg118.service.XNByteConvert;
import com.zg118.service.XNFrameManager;
import com.zg118.service.XNHandeMessage;
import com.zg118.service.XNLocationClient;
import com.zg118.service.XNProtocolMessage;
import com.zg118.service.XNService;
import com.zg118.service.XNTCPClient;
import com.zg118.xnlbs.common.XNGlobal;

/**
 * XNService's socket to the push server's stand-in, with a second client of the run as the
 * other party: its login, chat, voice messages and alarm notices.
 */
@RunWith(RobolectricTestRunner.class)
public class XNPushTest extends XNScreen {
	/**
	 * ME must be the push name of the alice account that logIn uses, because Party frames are
	 * addressed to it.
	 */
	private static final String ME = "V4.demo.alice";
	private static final String PEER = "V4.demo.fleet";

	@Test
	public void logInSignsInToThePushServer() throws Exception {
		logIn("alice", "alice123");
		waitFor(() -> online("alice"));

		// the stand-in refuses an account it does not know with a sign-out frame and hangs up
		try (Party tmpStranger = new Party("V4.demo.mallory", "secret")) {
			waitFor(() -> tmpStranger.mClosed);
			assertEquals(XNHandeMessage.XNSocketSignout.CONST_COMMAND_ID, tmpStranger.mFrames.get(0).mCommand);
		}
	}

	@Test
	public void chatWithAnotherClient() throws Exception {
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			tmpPeer.say(ME, 3, "Where are you?".getBytes());
			// An incoming chat opens the chat window with the sender as title.
			waitFor(() -> shown() instanceof XNChatFragment && rows().size() == 1);
			assertEquals(PEER, text(R.id.main_title));
			assertEquals(Arrays.asList("< Where are you?"), rows());

			type(R.id.et_content, "On my way");
			click(R.id.btn_send);
			XNProtocolMessage.XNMessageData tmpGot = tmpPeer.chat();
			assertEquals(3, tmpGot.Command);
			assertEquals(ME, new String(tmpGot.Source));
			assertEquals("On my way", new String(tmpGot.Message));
			assertEquals(Arrays.asList("< Where are you?", "> On my way"), rows());
			assertEquals("", text(R.id.et_content));

			// Sending with the field now empty only shows a toast and adds no row.
			click(R.id.btn_send);
			waitFor(() -> "Content is empty".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, rows().size());
		}
	}

	@Test
	public void voiceMessagesArePlayedAndRecorded() throws Exception {
		List<byte[]> tmpPlayed = new CopyOnWriteArrayList<>();
		// Collects, in order, every buffer written to any AudioTrack, so joined together they are
		// the played sound.
		ShadowAudioTrack.addAudioDataListener((aTrack, aData, aFormat) -> tmpPlayed.add(aData));
		byte[] tmpSound = tone(4000);
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			// Command 8 carries a gzip-compressed voice clip; the app plays it and lists a voice
			// row.
			tmpPeer.say(ME, 8, gzip(tmpSound));
			waitFor(() -> shown() instanceof XNChatFragment && rows().size() == 1);
			assertEquals(Arrays.asList("< 语音"), rows());
			ByteArrayOutputStream tmpHeard = new ByteArrayOutputStream();
			for (byte[] tmpPart : tmpPlayed)
				tmpHeard.write(tmpPart);
			assertArrayEquals(tmpSound, tmpHeard.toByteArray());

			// holding the voice button records until it is let go
			AtomicInteger tmpMic = XNHost.microphone(tmpSound);
			View tmpVoice = mMain.findViewById(R.id.btn_voice);
			// The button is held down until the microphone has given the whole tone, then
			// released.
			tmpVoice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			waitFor(() -> tmpMic.get() >= tmpSound.length);
			tmpVoice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			XNProtocolMessage.XNMessageData tmpGot = tmpPeer.chat();
			assertEquals(8, tmpGot.Command);
			assertEquals(ME, new String(tmpGot.Source));
			// The recording also holds the silence that follows, so only its first tmpSound.length
			// bytes are compared.
			assertArrayEquals(tmpSound, Arrays.copyOf(gunzip(tmpGot.Message), tmpSound.length));
		}
	}

	@Test
	public void realTimeVoiceFramesUnpackOneByOne() throws Exception {
		byte[] tmpSound = tone(4000);
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			AtomicInteger tmpMic = XNHost.microphone(tmpSound);
			// The recorder runs on its own thread so the test can go on, stop it and read the
			// frames. The thread is joined at the end.
			Thread tmpTalk = new Thread(() -> XNGlobal.StartAudioRecorder(true, PEER));
			tmpTalk.start();
			waitFor(() -> tmpMic.get() >= tmpSound.length);
			XNGlobal.StopAudioRecorder();
			// each frame (4) unpacks alone, as the receiver plays it, up to the end (6)
			ByteArrayOutputStream tmpHeard = new ByteArrayOutputStream();
			// Frames with command 4 are each gunzipped alone, and command 6 ends the loop. A frame
			// of any other command fails the assertion.
			for (XNProtocolMessage.XNMessageData tmpGot = tmpPeer.chat(); tmpGot.Command != 6; tmpGot = tmpPeer.chat()) {
				assertEquals(4, tmpGot.Command);
				tmpHeard.write(gunzip(tmpGot.Message));
			}
			assertArrayEquals(tmpSound, Arrays.copyOf(tmpHeard.toByteArray(), tmpSound.length));
			tmpTalk.join();
		}
	}

	@Test
	public void chatWindowWithoutPartnerShowsWhatIsSent() throws Exception {
		logIn("alice", "alice123");
		// A null partner opens the chat window with no one to send to, and the sent row still
		// appears.
		XNGlobal.loadModule("ChatWindow", XNChatFragment.class, null);
		waitFor(() -> shown() instanceof XNChatFragment && mMain.findViewById(R.id.et_content) != null);
		type(R.id.et_content, "Hello");
		click(R.id.btn_send);
		assertEquals(Arrays.asList("> Hello"), rows());
	}

	@Test
	public void failedSendReconnects() throws Exception {
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			assertEquals(1, logins(ME));
			// the network fails the next write; the push server keeps the connection open
			Field tmpWriter = XNTCPClient.class.getDeclaredField("mBufferedWriter");
			tmpWriter.setAccessible(true);
			// Every write through the push client's writer now throws IOException, while the
			// server side of the connection stays open.
			tmpWriter.set(XNHost.pushClient(), new DataOutputStream(new OutputStream() {
				@Override
				public void write(int aByte) throws IOException {
					throw new IOException("network is down");
				}
			}));
			XNGlobal.loadModule("ChatWindow", XNChatFragment.class, PEER);
			waitFor(() -> shown() instanceof XNChatFragment && mMain.findViewById(R.id.et_content) != null);
			type(R.id.et_content, "Lost");
			click(R.id.btn_send);
			// the client connects and logs in again, and chat goes through
			waitFor(() -> logins(ME) == 2);
			type(R.id.et_content, "Back again");
			click(R.id.btn_send);
			assertEquals("Back again", new String(tmpPeer.chat().Message));
		}
	}

	@Test
	public void locationClientSendsTheFix() throws Exception {
		logIn("alice", "alice123");
		waitFor(() -> online("alice"));
		// Creating the client is enough to start sending; success is a location frame from ME in
		// the server log.
		new XNLocationClient(RuntimeEnvironment.getApplication(), 1000);
		waitFor(() -> serverLog().contains("push frame " + XNHandeMessage.XNSocketLocation.CONST_COMMAND_ID + " from " + ME));
	}

	@Test
	public void alarmNoticePlaysTheSoundRecordedForIt() throws Exception {
		byte[] tmpSound = tone(4000);
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			// the page records the sound of alarm type 1; the screen goes on meanwhile (a stop from
			// elsewhere would end a recording that held it)
			AtomicInteger tmpMic = XNHost.microphone(tmpSound);
			// If handling CONST_WEB_RECORD blocked the main thread, this stop after 5 s would end
			// the recording, and the timing check below would fail.
			Thread tmpRescue = new Thread(() -> {
				try {
					Thread.sleep(5000);
					XNGlobal.StopAudioRecorder();
				} catch (InterruptedException e) {
				}
			});
			tmpRescue.start();
			long tmpStart = System.currentTimeMillis();
			XNGlobal.getHandler().sendMessage(Message.obtain(null, XNGlobal.CONST_WEB_RECORD, "1"));
			shadowOf(Looper.getMainLooper()).idle();
			// Under 2 s shows the record message returned without waiting for the recording.
			assertTrue(System.currentTimeMillis() - tmpStart < 2000);
			// Interrupted so it does not stop the recording that is still running.
			tmpRescue.interrupt();
			waitFor(() -> tmpMic.get() >= tmpSound.length);
			// The stop message ends the recording and writes 1.wav, which is polled until it holds
			// the whole tone.
			XNGlobal.getHandler().sendEmptyMessage(XNGlobal.CONST_WEB_STOP);
			File tmpFile = new File(mMain.getFilesDir(), "1.wav");
			waitFor(() -> tmpFile.length() >= tmpSound.length);

			// with the custom sound set, an alarm of type 1 sounds that file
			((XNProtocolMessage.XNAppInfo) field(XNService.getService(), "mAppInfo")).RawArray.put("title", "1");
			// A command 1 message with six comma-separated fields is an alarm.
			tmpPeer.say(ME, 1, "860001,1,B-12345,2026-12-15 07:55:00,Vibration alarm,B-12345 is being shaken".getBytes());
			waitFor(() -> notice() != null);
			Uri tmpTune = notice().sound;
			assertEquals("file", tmpTune.getScheme());
			assertArrayEquals(tmpSound, Arrays.copyOf(Files.readAllBytes(new File(tmpTune.getPath()).toPath()), tmpSound.length));
		}
	}

	@Test
	public void alarmNoticeOpensTheAlarmList() throws Exception {
		logIn("alice", "alice123");
		try (Party tmpPeer = new Party(PEER, "fleet123")) {
			waitFor(() -> online("alice"));
			tmpPeer.say(ME, 1, "860001,1,B-12345,2026-12-15 07:55:00,Vibration alarm,B-12345 is being shaken".getBytes());
			waitFor(() -> notice() != null);
			Notification tmpAlarm = notice();
			assertEquals("Vibration alarm", tmpAlarm.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("B-12345 is being shaken", tmpAlarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			XNHost.open(tmpAlarm);
			waitFor(() -> shown() instanceof XNAlarmFragment);

			// two fields or fewer: the sender's notice, which opens the message center
			tmpPeer.say(ME, 1, "Service due,Your car is due for service.".getBytes());
			// All notices use id 1, so a new one replaces the alarm; a different object means it
			// has arrived.
			waitFor(() -> notice() != tmpAlarm);
			Notification tmpNotice = notice();
			assertEquals(PEER, tmpNotice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			XNHost.open(tmpNotice);
			waitFor(() -> shown() instanceof XNCenterFragment);
		}
	}

	private Notification notice() {
		NotificationManager tmpManager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the notification posted with id 1, which the app uses for every notice, so this
		// is always the latest.
		return shadowOf(tmpManager).getNotification(1);
	}

	/** How often the push server's stand-in has logged in aName. */
	private static int logins(String aName) {
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one counts the
		// occurrences. For example, a log with two matches splits into 3 pieces, giving 2.
		return serverLog().split("push login " + aName + " accepted", -1).length - 1;
	}

	/** Whether the stand-in lists the account as online (getOnlineUsers). */
	private boolean online(String aName) {
		try {
			// Asks as the fleet account and looks for the name in the JSON text. Any failure
			// counts as offline, so waitFor keeps polling.
			return ask("act=getOnlineUsers&username=fleet&password=fleet123").contains("\"Name\": \"" + aName + "\"");
		} catch (Exception e) {
			return false;
		}
	}

	/** The chat as the user sees it: "> text" on the sent side (own picture right), "< text" on the received side. */
	private List<String> rows() {
		ListView tmpList = (ListView) mMain.findViewById(R.id.listview);
		shadowOf(tmpList).populateItems();
		List<String> tmpRows = new ArrayList<>();
		for (int i = 0; i < tmpList.getChildCount(); i++) {
			View tmpRow = tmpList.getChildAt(i);
			TextView tmpText = (TextView) tmpRow.findViewById(R.id.tv_content);
			// A sent row has the user's picture to the right of its text; a received row has it to
			// the left.
			boolean tmpSent = tmpRow.findViewById(R.id.iv_user_image).getLeft() > tmpText.getLeft();
			tmpRows.add((tmpSent ? "> " : "< ") + tmpText.getText());
		}
		return tmpRows;
	}

	/** aSize bytes of a 440 Hz tone, 8000 16-bit samples a second. */
	private static byte[] tone(int aSize) {
		byte[] tmpSound = new byte[aSize];
		for (int i = 0; i < aSize / 2; i++) {
			// Amplitude 8000 of the 16-bit range, written low byte first. 4000 bytes are 2000
			// samples, a quarter of a second; an odd aSize leaves its last byte zero.
			short tmpSample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			tmpSound[2 * i] = (byte) tmpSample;
			tmpSound[2 * i + 1] = (byte) (tmpSample >> 8);
		}
		return tmpSound;
	}

	private static byte[] gzip(byte[] aData) throws Exception {
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
		try (GZIPOutputStream tmpZip = new GZIPOutputStream(tmpOut)) {
			tmpZip.write(aData);
		}
		return tmpOut.toByteArray();
	}

	private static byte[] gunzip(byte[] aData) throws Exception {
		try (GZIPInputStream tmpZip = new GZIPInputStream(new ByteArrayInputStream(aData))) {
			return tmpZip.readAllBytes();
		}
	}

	/**
	 * One frame as read by Party: its command, the raw target and source names, and the payload
	 * after them.
	 */
	private static class Frame {
		int mCommand;
		byte[] mTarget;
		byte[] mSource;
		byte[] mPayload;
	}

	/**
	 * The other party: a second client of the push server on a plain socket, speaking the frames
	 * of XNFrameManager with the app's payload classes. It answers the frames that want an answer
	 * and keeps what it receives.
	 */
	private class Party implements AutoCloseable {
		final String mName;
		final Socket mSocket;
		final List<Frame> mFrames = new CopyOnWriteArrayList<>();
		volatile boolean mClosed;
		/**
		 * Incremented before each send, so the first frame has sequence 1.
		 */
		int mSequence;

		Party(String aName, String aPassword) throws Exception {
			mName = aName;
			mSocket = new Socket("www.tracker.example", XNTCPClient.SERVERPORT);
			// The reader starts before the login is sent, so a refusal's sign-out frame and the
			// closing socket are both seen.
			new Thread(this::receive).start();
			XNHandeMessage.XNSocketLoginUser tmpLogin = new XNHandeMessage.XNSocketLoginUser(aName, aPassword);
			send(tmpLogin.getCommandID(), ++mSequence, 0, tmpLogin.Target, tmpLogin.Source, tmpLogin.toByte());
		}

		void say(String aTarget, int aCommand, byte[] aMessage) throws Exception {
			XNHandeMessage.XNChatMessage tmpChat = new XNHandeMessage.XNChatMessage(aCommand, mName.getBytes(),
					aTarget.getBytes(), aMessage);
			byte[] tmpPayload = tmpChat.toByte();
			send(tmpChat.getCommandID(), ++mSequence, 0, tmpChat.Target, tmpChat.Source, tmpPayload);
		}

		/** The next chat frame that reached this client. */
		XNProtocolMessage.XNMessageData chat() throws Exception {
			// If no chat frame arrives within waitFor's time, the get() below throws
			// NoSuchElementException. The frame found is removed so the next call returns the next
			// one.
			waitFor(() -> mFrames.stream().anyMatch(f -> f.mCommand == XNHandeMessage.XNChatMessage.CONST_COMMAND_ID));
			Frame tmpFrame = mFrames.stream().filter(f -> f.mCommand == XNHandeMessage.XNChatMessage.CONST_COMMAND_ID)
					.findFirst().get();
			mFrames.remove(tmpFrame);
			XNHandeMessage.XNChatMessage tmpChat = new XNHandeMessage.XNChatMessage();
			tmpChat.Target = tmpFrame.mTarget;
			tmpChat.Source = tmpFrame.mSource;
			tmpChat.loadData(tmpFrame.mPayload);
			return tmpChat.mMessage;
		}

		/**
		 * Synchronized because both the test thread and the reader thread, when it answers, write
		 * to the same socket.
		 */
		private synchronized void send(int aCommand, int aSequence, int aMark, byte[] aTarget, byte[] aSource,
				byte[] aPayload) throws Exception {
			// makeCRC16 is private in XNFrameManager; reflection lets the check field be computed
			// over command and sequence exactly as the app does.
			Method tmpCRC = XNFrameManager.class.getDeclaredMethod("makeCRC16", int.class, int.class);
			tmpCRC.setAccessible(true);
			ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
			XNByteConvert.writeShort(tmpOut, XNFrameManager.CONST_VERSION);
			// The total length is the header plus 4 bytes for the two short length prefixes, plus
			// target, source and payload.
			XNByteConvert.writeInt(tmpOut, XNFrameManager.CONST_HEADSIZE + 4 + aTarget.length + aSource.length + aPayload.length);
			XNByteConvert.writeInt(tmpOut, aSequence);
			XNByteConvert.writeInt(tmpOut, aMark);
			XNByteConvert.writeShort(tmpOut, (Short) tmpCRC.invoke(null, aCommand, aSequence));
			XNByteConvert.writeInt(tmpOut, aCommand);
			XNByteConvert.writeShort(tmpOut, (short) 0); // SubId
			XNByteConvert.writeShort(tmpOut, (short) 0); // SubCount
			XNByteConvert.writeShort(tmpOut, (short) aTarget.length);
			tmpOut.write(aTarget);
			XNByteConvert.writeShort(tmpOut, (short) aSource.length);
			tmpOut.write(aSource);
			tmpOut.write(aPayload);
			OutputStream tmpSocket = mSocket.getOutputStream();
			tmpSocket.write(tmpOut.toByteArray());
			tmpSocket.flush();
		}

		private void receive() {
			try {
				DataInputStream tmpIn = new DataInputStream(mSocket.getInputStream());
				while (true) {
					byte[] tmpHead = new byte[XNFrameManager.CONST_HEADSIZE];
					tmpIn.readFully(tmpHead);
					// Reading starts at offset 2, skipping the version; tmpAt advances after each
					// read.
					XNByteConvert.IntExt tmpAt = new XNByteConvert.IntExt(2);
					int tmpLength = XNByteConvert.readInt(tmpHead, tmpAt);
					int tmpSequence = XNByteConvert.readInt(tmpHead, tmpAt);
					int tmpMark = XNByteConvert.readInt(tmpHead, tmpAt);
					// Skips the 2-byte check field between the mark and the command.
					tmpAt.mValue += 2;
					Frame tmpFrame = new Frame();
					tmpFrame.mCommand = XNByteConvert.readInt(tmpHead, tmpAt);
					// The frame's length includes the header, so the body is the remainder.
					byte[] tmpBody = new byte[tmpLength - tmpHead.length];
					tmpIn.readFully(tmpBody);
					tmpAt = new XNByteConvert.IntExt(0);
					tmpFrame.mTarget = XNByteConvert.readRaw(tmpBody, tmpAt, XNByteConvert.readShort(tmpBody, tmpAt));
					tmpFrame.mSource = XNByteConvert.readRaw(tmpBody, tmpAt, XNByteConvert.readShort(tmpBody, tmpAt));
					tmpFrame.mPayload = Arrays.copyOfRange(tmpBody, tmpAt.mValue, tmpBody.length);
					// Only frames with a non-zero sequence and neither answer mark get an answer.
					// It reuses the sequence, swaps target and source and has an empty payload.
					if (tmpSequence != 0 && (tmpMark & (XNFrameManager.CONST_MARK_ANSWER | XNFrameManager.CONST_MARK_NOANSWER)) == 0)
						send(XNHandeMessage.XNSocketAnswer.CONST_COMMAND_ID, tmpSequence, XNFrameManager.CONST_MARK_ANSWER,
								tmpFrame.mSource, tmpFrame.mTarget, new byte[0]);
					mFrames.add(tmpFrame);
				}
			} catch (Exception e) {
				// Any failure, including the close() below, ends the reader and marks the party
				// closed.
				mClosed = true;
			}
		}

		@Override
		public void close() throws Exception {
			mSocket.close();
		}
	}
}
