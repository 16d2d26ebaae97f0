/*
 * Sits between the TCP client and the service in both directions. MakeMessageFrame turns a payload
 * object into a finished frame and passes it on for sending. loadData collects incoming bytes,
 * which may be split or joined across reads, into one frame at a time and hands each complete
 * frame to loadFrame. loadFrame parses the frame and may call MakeMessageFrame to answer it. The
 * only state is the frame being assembled and the send counter.
 */
package com.zg118.service;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Frames payloads for the push server and splits its byte stream back into frames.
 * <p>
 * Frame layout, every number big-endian (see XNByteConvert):
 * <pre>
 * offset size field
 *  0     2    Version    (1)
 *  2     4    Length     whole frame in bytes, this header included
 *  6     4    Sequence   serial of the frame; an answer carries the serial it answers; 0 = answer not wanted
 * 10     4    Mark       bit 0x40000000 = this is an answer, bit 0x20000000 = do not answer,
 *                        bit 0x80000000 = part of a multi-part frame (never set here)
 * 14     2    CRC16      CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) of CommandID and Sequence
 *                        (their 8 bytes as above); written, not checked on receipt
 * 16     4    CommandID  1001 login, 1002 heartbeat, 1003 location, 1004 chat, 1005 sign-out,
 *                        4001 answer, XNSocketMessage.CONST_COMMAND_ID terminal message
 * 20     2    SubId      0
 * 22     2    SubCount   0
 * 24     2    n = length of Target, then n bytes Target
 *        2    m = length of Source, then m bytes Source
 *        ...  payload (the rest, up to Length), as the payload's toByte() writes it
 * </pre>
 * A received frame with Sequence != 0 and neither the answer nor the do-not-answer bit is answered
 * with an XNSocketAnswer (CommandID 4001, Mark 0x40000000, same Sequence, Target and Source
 * swapped, empty payload). Every received frame then goes to XNService.mHandler as message 10003
 * with the XNFramePacket as obj (RawData = payload bytes, Payload = the parsed payload object).
 * A frame being sent holds the whole frame in RawData, which XNTCPClient writes as it is.
 */
public class XNFrameManager {

	public static final short CONST_VERSION = 1;
	/**
	 * Covers the bytes up to and including SubCount. It is also the point in the stream where
	 * loadData first learns Length.
	 */
	public static final int CONST_HEADSIZE = 24;
	public static final int CONST_MARK_ANSWER = 0x40000000;
	public static final int CONST_MARK_NOANSWER = 0x20000000;

	// 正在接收的数据帧
	private XNHandeMessage.XNFramePacket mFrame = null;

	// 发送序号
	private int mSequence = 0;

	/// <summary>
	/// 组帧并发送，vAnswered 不为空时为对该帧的应答
	/// </summary>
	public synchronized void MakeMessageFrame( XNHandeMessage.XNFramePacket vAnswered, XNHandeMessage.XNProtocolBase vPayload ) {
		// The method is synchronized so two senders, or a sender and an automatic answer from
		// loadFrame, never take the same mSequence value.
		XNHandeMessage.XNFramePacket tmpFrame = new XNHandeMessage.XNFramePacket();
		// toByte() first: the message payloads set their Target/Source there
		byte[] tmpPayload = vPayload.toByte();
		tmpFrame.Payload = vPayload;
		tmpFrame.Version = CONST_VERSION;
		tmpFrame.CommandID = vPayload.getCommandID();
		if( vAnswered != null ) {
			// An answer reuses the answered serial and swaps the addresses, so it goes back to the
			// sender. The counter does not move.
			tmpFrame.Sequence = vAnswered.Sequence;
			tmpFrame.Target = vAnswered.Source;
			tmpFrame.Source = vAnswered.Target;
		} else {
			// The pre-increment skips 0, because Sequence 0 means no answer is wanted. After
			// 0x7FFFFFFF comes Integer.MIN_VALUE, and after -1 the counter would hit 0, so it is
			// set to 1.
			if( ++this.mSequence == 0 )
				this.mSequence = 1;
			tmpFrame.Sequence = this.mSequence;
			tmpFrame.Target = vPayload.Target;
			tmpFrame.Source = vPayload.Source;
		}
		// A payload with getAnswer true and getAutoAnswer false gets 0x40000000 | 0x20000000 =
		// 0x60000000. One with false and true gets 0, so the receiver answers it.
		tmpFrame.Mark = ( vPayload.getAnswer() ? CONST_MARK_ANSWER : 0 ) | ( vPayload.getAutoAnswer() ? 0 : CONST_MARK_NOANSWER );
		tmpFrame.CRC16 = makeCRC16( tmpFrame.CommandID, tmpFrame.Sequence );
		// Adds the 24 header bytes, the two 2-byte length fields, both addresses and the payload.
		// For example, 4-byte addresses and a 10-byte payload give 24 + 2 + 4 + 2 + 4 + 10 = 46.
		tmpFrame.Length = CONST_HEADSIZE + 2 + tmpFrame.Target.length + 2 + tmpFrame.Source.length + tmpPayload.length;
		ByteArrayOutputStream tmpStream = new ByteArrayOutputStream();
		try
		{
			// Fields are written in layout order, and loadFrame reads them back in the same order.
			// A field added here must go at the same place there.
			XNByteConvert.writeShort( tmpStream, tmpFrame.Version );
			XNByteConvert.writeInt( tmpStream, tmpFrame.Length );
			XNByteConvert.writeInt( tmpStream, tmpFrame.Sequence );
			XNByteConvert.writeInt( tmpStream, tmpFrame.Mark );
			XNByteConvert.writeShort( tmpStream, tmpFrame.CRC16 );
			XNByteConvert.writeInt( tmpStream, tmpFrame.CommandID );
			XNByteConvert.writeShort( tmpStream, tmpFrame.SubId );
			XNByteConvert.writeShort( tmpStream, tmpFrame.SubCount );
			// The cast keeps the low 16 bits, and the receiver reads them back as unsigned through
			// the short overload of readRaw.
			XNByteConvert.writeShort( tmpStream, (short)tmpFrame.Target.length );
			XNByteConvert.WriteRaw( tmpStream, tmpFrame.Target );
			XNByteConvert.writeShort( tmpStream, (short)tmpFrame.Source.length );
			XNByteConvert.WriteRaw( tmpStream, tmpFrame.Source );
			XNByteConvert.WriteRaw( tmpStream, tmpPayload );
		}
		catch (Exception e)
		{
			// On failure nothing is sent, but the sequence number stays used.
			e.printStackTrace();
			return;
		}
		tmpFrame.RawData = tmpStream.toByteArray();
		tmpFrame.TimeTick = System.currentTimeMillis();
		// RawData holds the exact wire bytes. TimeTick records when the frame was built.
		XNService.getTCPClient().snedMessage( tmpFrame );
	}

	/// <summary>
	/// 接收数据，拼成完整的数据帧后逐帧处理
	/// </summary>
	public void loadData( byte[] vData, int vIndex, int vCount ) {
		// Each pass takes only what the current stage needs: up to 24 header bytes, then up to
		// Length, so bytes of the next frame wait for a later pass. For example, 30 bytes into an
		// empty buffer: 24 fill the header and Length reads 26, 2 more complete the frame, and the
		// last 4 start a new one.
		while( vCount > 0 ) {
			if( this.mFrame == null )
				this.mFrame = new XNHandeMessage.XNFramePacket();
			int tmpSize = ( this.mFrame.mStream == null ) ? 0 : this.mFrame.mStream.size();
			// Length is unknown until the header is complete, so until then only header bytes are
			// requested.
			int tmpNeed = ( tmpSize < CONST_HEADSIZE ) ? CONST_HEADSIZE - tmpSize : this.mFrame.Length - tmpSize;
			int tmpTake = Math.min( tmpNeed, vCount );
			this.mFrame.AddData( vData, vIndex, tmpTake );
			vIndex += tmpTake;
			vCount -= tmpTake;
			tmpSize += tmpTake;
			// Length is read once, exactly when the 24th byte arrives. A Length below 24 makes the
			// frame complete as soon as its header is.
			if( tmpSize == CONST_HEADSIZE )
				this.mFrame.Length = XNByteConvert.readInt( this.mFrame.mStream.toByteArray(), new XNByteConvert.IntExt( 2 ) );
			// mFrame is cleared before loadFrame runs, so the next pass always starts a fresh
			// frame, even though loadFrame may send an answer first.
			if( tmpSize >= CONST_HEADSIZE && tmpSize >= this.mFrame.Length ) {
				XNHandeMessage.XNFramePacket tmpFrame = this.mFrame;
				this.mFrame = null;
				this.loadFrame( tmpFrame );
			}
		}
	}

	/// <summary>
	/// 丢弃未接收完的数据帧
	/// </summary>
	public void Reset() {
		this.mFrame = null;
	}

	/**
	 * Re-reads the whole header from the buffered bytes, then Target and Source by their 2-byte
	 * lengths. Everything after Source up to the buffer's end becomes RawData.
	 */
	private void loadFrame( XNHandeMessage.XNFramePacket vFrame ) {
		try
		{
			byte[] tmpData = vFrame.mStream.toByteArray();
			XNByteConvert.IntExt tmpIndex = new XNByteConvert.IntExt( 0 );
			vFrame.Version = XNByteConvert.readShort( tmpData, tmpIndex );
			vFrame.Length = XNByteConvert.readInt( tmpData, tmpIndex );
			vFrame.Sequence = XNByteConvert.readInt( tmpData, tmpIndex );
			vFrame.Mark = XNByteConvert.readInt( tmpData, tmpIndex );
			vFrame.CRC16 = XNByteConvert.readShort( tmpData, tmpIndex );
			vFrame.CommandID = XNByteConvert.readInt( tmpData, tmpIndex );
			vFrame.SubId = XNByteConvert.readShort( tmpData, tmpIndex );
			vFrame.SubCount = XNByteConvert.readShort( tmpData, tmpIndex );
			// The inner readShort runs first and moves the cursor past the length. readRaw then
			// takes that many bytes, counted unsigned.
			vFrame.Target = XNByteConvert.readRaw( tmpData, tmpIndex, XNByteConvert.readShort( tmpData, tmpIndex ) );
			vFrame.Source = XNByteConvert.readRaw( tmpData, tmpIndex, XNByteConvert.readShort( tmpData, tmpIndex ) );
			vFrame.RawData = Arrays.copyOfRange( tmpData, tmpIndex.mValue, tmpData.length );
			vFrame.TimeTick = System.currentTimeMillis();
			// An unknown CommandID leaves Payload null, but the frame is still answered and
			// posted, with only RawData.
			vFrame.Payload = makePayload( vFrame.CommandID );
			if( vFrame.Payload != null ) {
				vFrame.Payload.Target = vFrame.Target;
				vFrame.Payload.Source = vFrame.Source;
				vFrame.Payload.loadData( vFrame.RawData );
			}
		}
		catch (Exception e)
		{
			// A frame that fails to parse is dropped and is neither answered nor posted. Later
			// frames still arrive intact, because loadData has already cut this one out by its
			// Length.
			e.printStackTrace();
			return;
		}
		// Answers are never answered back, which keeps two ends from answering each other's
		// answers without end.
		if( vFrame.Sequence != 0 && !vFrame.getAnswer() && vFrame.getAutoAnswer() )
			this.MakeMessageFrame( vFrame, new XNHandeMessage.XNSocketAnswer() );
		XNService.getService().mHandler.obtainMessage( XNTCPClient.CONST_SOCKET_RECV, vFrame ).sendToTarget();
	}

	/**
	 * Maps a CommandID to an empty payload object that loadFrame then fills. A command missing
	 * here arrives with a null Payload.
	 */
	private static XNHandeMessage.XNProtocolBase makePayload( int vCommandID ) {
		switch( vCommandID ) {
			case XNHandeMessage.XNSocketMessage.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketMessage() );
			case XNHandeMessage.XNChatMessage.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNChatMessage() );
			case XNHandeMessage.XNSocketSignout.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketSignout() );
			case XNHandeMessage.XNSocketAnswer.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketAnswer() );
			case XNHandeMessage.XNSocketHeartbeat.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketHeartbeat() );
			case XNHandeMessage.XNSocketLoginUser.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketLoginUser() );
			case XNHandeMessage.XNSocketLocation.CONST_COMMAND_ID :
				return( new XNHandeMessage.XNSocketLocation() );
			default :
				return( null );
		}
	}

	// CRC-16/CCITT-FALSE，校验 CommandID + Sequence
	private static short makeCRC16( int vCommandID, int vSequence ) {
		int tmpCRC = 0xFFFF;
		// Puts CommandID in the high 4 bytes and Sequence in the low 4. Without the 0xFFFFFFFFL
		// mask, a negative Sequence would sign-extend and overwrite CommandID with ones.
		long tmpValue = ( (long)vCommandID << 32 ) | ( vSequence & 0xFFFFFFFFL );
		for( int i = 56; i >= 0; i -= 8 ) {
			// Each byte enters the top of the 16-bit register, then eight shift steps apply the
			// polynomial. & 0xFFFF drops the bit shifted out past bit 15.
			tmpCRC ^= (int)( ( tmpValue >>> i ) & 0xFF ) << 8;
			for( int j = 0; j < 8; j++ )
				tmpCRC = ( ( tmpCRC & 0x8000 ) != 0 ) ? ( ( tmpCRC << 1 ) ^ 0x1021 ) & 0xFFFF : ( tmpCRC << 1 ) & 0xFFFF;
		}
		// The cast keeps all 16 bits. Values above 0x7FFF become negative shorts, which writeShort
		// still writes unchanged.
		return( (short)tmpCRC );
	}
}
