/*
 * Keeps one TCP connection to the server on SERVERPORT alive in the background and passes raw
 * bytes in both directions. The first instance starts a single static monitor thread, which runs
 * that instance's runnable and so uses that instance's handler and socket fields; later instances
 * start none. StartSocket clears mStop and wakes the monitor. The monitor connects, resets
 * FrameManager, then starts a reader thread that feeds received bytes to FrameManager and a writer
 * thread that drains the queue filled by snedMessage. When both threads have counted down the
 * latch, the monitor posts CONST_SOCKET_CLOSE, closes the socket and reconnects, with all shared
 * state guarded by mWait.
 */
package com.zg118.service;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

public class XNTCPClient {

	/**
	 * Message codes sent to the handler: a received frame, and each reconnect cycle's close and
	 * connect events.
	 */
	public static final int CONST_SOCKET_RECV = 10003;
	public static final int CONST_SOCKET_CLOSE = 3004;
	public static final int CONST_SOCKET_CONNECT = 3005;

	/**
	 * Caps the retry counter that sets the back-off delay: failed connects wait 5 s, 10 s and so
	 * on, up to 6 × 5000 = 30000 ms.
	 */
	public static final int CONST_MAX_CONNECTTIME = 6;
	
	public final static int SERVERPORT = 7999;

	// 读写线程结束计数
	private static CountDownLatch mCountDownLatch;

	// 监护线程
	private static Thread mMonitorThread = null;

	// 用于线程同步的对象
	private static Object mWait = new Object();

	// 是否终止Socket连接
	private static boolean mStop = true;

	// 当前Socket连接的状态
	private static boolean mStatus = false;
	
	// 心跳时间
	public static final int CONST_HEARTBEAT_ANSWER = 1000 * 60 * 6;

	// 消息队列
	private static Queue<XNHandeMessage.XNFramePacket> mWaitSendQueue = new LinkedList<XNHandeMessage.XNFramePacket>();

	/**
	 * Written by the monitor thread on every connect and read by the reader and writer threads of
	 * that cycle.
	 */
	private Socket mSocket = null;
	private Handler mHandler = null;
	private String mServerIP = "www.tracker.example";
	private DataInputStream mBufferedReader = null;
	private DataOutputStream mBufferedWriter = null;

	public XNTCPClient(Handler aHandler) {
		
		// 消息句柄
		mHandler = aHandler;
		
		// 创建监护线程
		synchronized (mWait) {
			if (mMonitorThread == null) {
				mMonitorThread = new Thread(mMonitorRunnable);
				mMonitorThread.start();
			}
		}
		
	}
	
	/**
	 * Returns true only when the packet was queued. A null packet, a stopped client or no live
	 * connection gives false, and queued packets are dropped on the next connect.
	 */
	public boolean snedMessage(XNHandeMessage.XNFramePacket aRawData) {
		
		Boolean tmpResult = false;
		if (aRawData == null || mStop)
			return tmpResult;
		
		synchronized (mWait) {
			
			if (mStatus) {
				mWaitSendQueue.add(aRawData);
				mWait.notifyAll();
				tmpResult = true;
			}
		}
		
		return tmpResult;
		
	}
	
	public void StopSocket() {
		
		// 设置是否Stop的标志
		synchronized (mWait) {
			
			if (!mStop) {
				
				mStop = true;
				
				try {
					
					// Closing the socket unblocks the reader's pending read so the current cycle
					// can end.
					if (mSocket != null && mSocket.isConnected()) {
						mSocket.shutdownInput();
						mSocket.shutdownOutput();
						mSocket.close();
					}					
					// Wakes the writer from its timed wait so it sees mStop and exits.
					mWait.notifyAll();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}

	private Runnable mMonitorRunnable = new Runnable() {

		@Override
		public void run() {
			// 计数器
			int ConnectCount = 0;
			for (;;) {
				try {
					// 等待启动信号后建立连接
					synchronized (mWait) {
						// While stopped, the monitor sleeps on mWait, and the continue re-checks
						// mStop after each wake-up.
						if (mStop) {
							mWait.wait();
							continue;
						}
						// The connect runs while holding mWait, so snedMessage, StartSocket and
						// StopSocket block until it succeeds or fails.
						mSocket = new Socket(mServerIP, SERVERPORT);
						// The 360000 ms (6 min) read timeout ends the cycle when the server stays
						// silent that long.
						mSocket.setSoTimeout(CONST_HEARTBEAT_ANSWER);
						mSocket.setKeepAlive(true);						
						mBufferedReader = new DataInputStream(
								mSocket.getInputStream());
						mBufferedWriter = new DataOutputStream(
								mSocket.getOutputStream());
						// Drops packets left from the previous connection before the new session
						// is announced.
						mWaitSendQueue.clear();
						mStatus = true;
						mHandler.sendEmptyMessage(CONST_SOCKET_CONNECT);
					}
				}				
				catch (Exception ec) {
					ec.printStackTrace();
					// Example: after the third failure in a row ConnectCount is 3, so the sleep is
					// 15000 ms.
					if (ConnectCount < CONST_MAX_CONNECTTIME) {
						ConnectCount++;
					}
					try {
						Thread.sleep(ConnectCount * 5000);
					} catch (InterruptedException ele) {
						ele.printStackTrace();
					}
					continue;
				}

				ConnectCount = 0;
				// 重置帧管理器
				XNService.getService().FrameManager.Reset();

				// 开启读写管理线程
				mCountDownLatch = new CountDownLatch(2);

				XNService.getService().OnStartConnect();

				new Thread(mReadRunnable).start();
				new Thread(mWriteRunnable).start();

				try {
					// Blocks until both threads have ended before the socket is closed and a
					// reconnect is tried.
					mCountDownLatch.await();
					// 消息通知
					mHandler.sendEmptyMessage(CONST_SOCKET_CLOSE);
					if (mSocket != null && mSocket.isConnected()) {
						mSocket.shutdownInput();
						mSocket.shutdownOutput();
						mSocket.close();
					}
					Thread.sleep(2000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	private Runnable mReadRunnable = new Runnable() {
		@Override
		public void run() {

			int tmpCount = 0;
			// Received bytes go to FrameManager in chunks of up to 64 KiB, and FrameManager does
			// the framing.
			byte[] tmpBuffer = new byte[65536];

			while (!mStop && mStatus) {
				try {

					// A return of -1 at end of stream, a read timeout or any other error falls
					// through to break and ends the reader.
					tmpCount = mBufferedReader.read(tmpBuffer);
					
					// 正常读取数据
					if (tmpCount > 0) {
						XNService.getService().FrameManager.loadData(tmpBuffer, 0, tmpCount);
						continue;
					}
					
				} catch (SocketTimeoutException timeout) {
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			// 设置异常状态
			mCountDownLatch.countDown();

			// Clears mStatus and wakes the writer, so it leaves its timed wait now rather than
			// after up to 6 min.
			synchronized (mWait) {
				mStatus = false;
				mWait.notifyAll();
			}
		}
	};

	private Runnable mWriteRunnable = new Runnable() {
		@Override
		public void run() {

			while (!mStop && mStatus) {

				XNHandeMessage.XNFramePacket tmpRawData = null;

				// 取出待发送数据
				synchronized (mWait) {

					if (mWaitSendQueue.size() > 0) {
						tmpRawData = mWaitSendQueue.poll();
					} else {
						try {
							// Wakes on a new packet, on a status change or after the timeout; the
							// loop condition is then checked again.
							mWait.wait(CONST_HEARTBEAT_ANSWER);
							if (mWaitSendQueue.size() > 0) {
								tmpRawData = mWaitSendQueue.poll();
							}
						} catch (InterruptedException ins) {
							ins.printStackTrace();
							continue;
						}
					}
				}

				// 无数据则继续等待
				if (tmpRawData == null) {
					continue;
				}

				try {
					mBufferedWriter.write(tmpRawData.RawData);
					mBufferedWriter.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Closing the socket wakes the reader from its blocked read, so both end and
					// the monitor reconnects.
					synchronized (mWait) {
						mStatus = false;
						try {
							mSocket.close();
						} catch (IOException ec) {
							ec.printStackTrace();
						}
					}
					break;
				}
			}
			// 设置异常状态
			mCountDownLatch.countDown();
		}
	};
	
	public void setServerAddr(String aServerAddr) {
		if (aServerAddr != null) {
			aServerAddr.trim().length();
		}
	}

	public void StartSocket() {
		synchronized (mWait) {
			if (mStop) {
				mStop = false;
				mWait.notifyAll();
			}
		}
	}
}
