/*
 * Defines the payloads carried over the socket link and the frame that wraps them. Each subclass
 * of XNProtocolBase sets its command code in its constructor. It parses its body in
 * loadData(byte[], int, int) and rebuilds it in toByte, reusing the shared mStream buffer; toByte
 * resets that buffer first, so one instance can be serialized again and again. The public Source
 * and Target arrays sit outside the body, and the message types copy them between the base fields
 * and their data object on both load and save. XNFramePacket holds the header fields, the raw body
 * and the parsed Payload, with its flags packed into Mark.
 */
package com.zg118.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class XNHandeMessage {
	/// <summary>
	/// socket对象处理基类
	/// </summary>
	public static class XNProtocolBase
	{
	    /**
	     * Kept apart from the body bytes: no toByte here writes them, and the message types copy
	     * them to and from their data objects.
	     */
	    public byte[] Target = new byte[0];
	    public byte[] Source = new byte[0];
	    /// <summary>
	    /// 消息码
	    /// </summary>
	    protected int Command = 0;
	    /// <summary>
	    /// 是否是返回应答数据
	    /// </summary>
	    protected boolean Answer = false;
	    /// <summary>
	    /// 是否需要自动应答数据
	    /// </summary>
	    protected boolean AutoAnswer = true;
	    /// <summary>
	    /// 获取消息码，
	    /// </summary>
	    public int getCommandID()
	    {
	    	return(this.Command);
	    }
	    /**
	     * Shared scratch buffer: the byte-array constructor leaves its input here, and every
	     * subclass toByte resets it before writing, so output never carries earlier bytes.
	     */
	    protected ByteArrayOutputStream mStream = new ByteArrayOutputStream();
	    public XNProtocolBase() {
	    }
	    /**
	     * Copies the bytes into mStream and then parses them through loadData, which runs the
	     * subclass override; an IOException is only printed, and the object keeps its defaults.
	     */
	    public XNProtocolBase( byte[] vData )
	    {
	    	this();
	    	try {
	    		this.mStream.write( vData );
	    		this.loadData( vData );
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    }
	    /// <summary>
	    /// 与地址无关的数据加载
	    /// </summary>
	    public Integer loadData(byte[] vData) {
	    	// Parses the whole array from offset 0; a null array throws here on length, before any
	    	// override's null check runs.
	    	return( this.loadData( vData, 0, vData.length ) );
	    }
	    /// <summary>
	    /// 与地址无关的数据加载
	    /// </summary>
	    public Integer loadData( byte[] vData, int vIndex, int vCount )
	    {
	    	// Default parse for bodyless payloads: it consumes nothing and returns 0, which the
	    	// overrides also return through super when the input is null or shorter than their
	    	// minimum.
	    	return 0;
	    }
	    public boolean getAnswer()
	    {
	    	return( this.Answer );
	    }
	    public boolean getAutoAnswer()
	    {
	    	return( this.AutoAnswer );
	    }
	    public byte[] toByte()
	    {
	    	// Bodyless payloads such as heartbeat and signout serialize to an empty array.
	    	return( new byte[0] );
	    }
	}

	/// <summary>
	/// 位置信息
	/// </summary>
	public static class XNSocketLocation extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 1003;
		/// <summary>
		/// 最小的包数据长度
		/// </summary>
		public static final short CONST_MINSIZE =1;
		private double mLongitude;
		private double mLatitude;
		private float mHeight;
		private float mSpeed;
		private float mDir;
		private long mTime;
		public XNSocketLocation() { 
			super(); 
			this.Command = XNSocketLocation.CONST_COMMAND_ID; 
		}

		public XNSocketLocation( double vLongitude, double vLatitude, float vHeight , float vDir , float vSpeed){
			this();
			this.mLongitude = vLongitude;
			this.mLatitude = vLatitude;
			this.mHeight = vHeight;
			this.mSpeed = vSpeed;
			this.mDir = vDir;
		}

		/**
		 * Reads the fixed record in the order toByte writes it: longitude and latitude as doubles,
		 * then height, direction and speed as floats, then the time as a 64-bit value. It returns
		 * the cursor's final absolute position, not the count read, so a read starting at offset
		 * 10 returns 10 plus the record length.
		 */
		@Override
		public Integer loadData(byte[] vData, int vIndex, int vCount)
		{
			// CONST_MINSIZE is 1, so any non-empty count triggers the full fixed-size read,
			// whatever vCount says.
			if (vData == null || vCount < XNSocketLocation.CONST_MINSIZE) {
				return (super.loadData(vData, vIndex, vCount));
			}
			// One IntExt cursor is passed to every read in turn, so each field continues where the
			// previous one ended.
			XNByteConvert.IntExt tmpIndex = new XNByteConvert.IntExt(vIndex);
			this.mLongitude = XNByteConvert.readDouble(vData, tmpIndex);
			this.mLatitude = XNByteConvert.readDouble(vData, tmpIndex);
			this.mHeight = XNByteConvert.readFloat(vData, tmpIndex);
			this.mDir = XNByteConvert.readFloat(vData, tmpIndex);
			this.mSpeed = XNByteConvert.readFloat(vData, tmpIndex);
			this.mTime = XNByteConvert.readInt64(vData, tmpIndex);
			return (tmpIndex.mValue);
		}
		@Override
		public byte[] toByte() {
			this.mStream.reset();
			try
			{
				// The time is stamped with the current clock on every serialization and overwrites
				// any time parsed by loadData, so it records when the bytes were built.
				this.mTime = new Date().getTime();
				XNByteConvert.writeDouble( this.mStream, this.mLongitude );
				XNByteConvert.writeDouble( this.mStream, this.mLatitude );
				XNByteConvert.writeFloat( this.mStream, this.mHeight );
				XNByteConvert.writeFloat( this.mStream, this.mDir );
				XNByteConvert.writeFloat( this.mStream, this.mSpeed );
				XNByteConvert.writeInt64( this.mStream, this.mTime );
			}
			catch (Exception e)
			{
				// On any write failure the buffer is cleared, so the method returns an empty array
				// rather than a partial record.
				this.mStream.reset();
				e.printStackTrace();
			}
			return (this.mStream.toByteArray());
		}

	}

	/// <summary>
	/// Socket登录验证包
	/// </summary>
	public static class XNSocketLoginUser extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 1001;
		/// <summary>
		/// 最小的包数据长度
		/// </summary>
		public static final short CONST_MINSIZE = 6;
		/// <summary>
		/// 登录数据
		/// </summary>
		public XNProtocolMessage.XNLoginData mLogin;
		public XNSocketLoginUser() { 
			super(); this.Command = XNSocketLoginUser.CONST_COMMAND_ID; 
			// Starts with an empty XNLoginData, so loadData and toByte can use mLogin without a
			// null check.
			this.mLogin = new XNProtocolMessage.XNLoginData();
		}
		public XNSocketLoginUser( String vUser, String vPass ){
			this();
			this.setPayload( vUser, vPass );
		}
		/**
		 * Keeps the user name as Source bytes and the password as Target bytes (platform default
		 * charset), alongside the strings in mLogin. XNService later uses this Source as the
		 * sender of location frames. A null argument throws on getBytes before anything is stored.
		 */
		public void setPayload( String vUser, String vPass ){
			this.Source = vUser.getBytes();
			this.Target = vPass.getBytes();
			this.mLogin.Pass = vPass;
			this.mLogin.User = vUser;
		}

		@Override
		public Integer loadData(byte[] vData, int vIndex, int vCount)
		{
			// Bodies shorter than 6 bytes are not parsed and leave mLogin unchanged.
			if (vData == null || vCount < XNSocketLoginUser.CONST_MINSIZE) {
				return (super.loadData(vData, vIndex, vCount));
			}
			XNByteConvert.IntExt tmpIndex = new XNByteConvert.IntExt(vIndex);
			// User and then Pass are each read with the same third argument, 1, that toByte writes
			// with, so the two methods mirror each other.
			this.mLogin.User = XNByteConvert.readString(vData, tmpIndex , 1);
			this.mLogin.Pass = XNByteConvert.readString(vData, tmpIndex , 1);
			// Returns the cursor's absolute end offset rather than the number of bytes consumed.
			return (tmpIndex.mValue);
		}
		@Override
		public byte[] toByte() {
			this.mStream.reset();
			try
			{
				XNByteConvert.writeString( this.mStream, this.mLogin.User, 1 );
				XNByteConvert.writeString( this.mStream, this.mLogin.Pass, 1 );
			}
			catch (Exception e)
			{
				this.mStream.reset();
				e.printStackTrace();
			}
			return (this.mStream.toByteArray());
		}

	}

	/// <summary>
	/// Socket发送消息
	/// </summary>
	public static class XNSocketMessage extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 0x01010002;
		/// <summary>
		/// 最小的包数据长度
		/// </summary>
		public static final short CONST_MINSIZE = 0;
		/// <summary>
		/// 消息数据
		/// </summary>
		public XNProtocolMessage.XNTerminalData mMessage;
		public XNSocketMessage() { 
			super(); this.Command = XNSocketMessage.CONST_COMMAND_ID; 
			this.mMessage = new XNProtocolMessage.XNTerminalData();
		}
		public XNSocketMessage( byte[] vSource, byte[] vTaget, byte[] vMessage ){
			this();
			this.setPayload( vSource, vTaget, vMessage );
		}
		public void setPayload( byte[] vSource, byte[] vTaget, byte[] vMessage ){
			this.mMessage.Source = vSource;
			this.mMessage.Target = vTaget;
			this.mMessage.Message = vMessage;
		}

		@Override
		public Integer loadData(byte[] vData, int vIndex, int vCount)
		{
			// CONST_MINSIZE is 0, so any non-null array is accepted, including a zero count.
			if (vData == null || vCount < XNSocketMessage.CONST_MINSIZE) {
				return (super.loadData(vData, vIndex, vCount));
			}
			XNByteConvert.IntExt tmpIndex = new XNByteConvert.IntExt(vIndex);
			// The addressing comes from the base Source and Target as they stand at load time;
			// XNService copies them again when the frame arrives.
			this.mMessage.Source = this.Source;
			this.mMessage.Target = this.Target;
			// All vCount bytes become the message body, and the return value is the cursor's
			// advance, that is, the bytes consumed relative to vIndex.
			this.mMessage.Message = XNByteConvert.readRaw(vData, tmpIndex, vCount);
			return (tmpIndex.mValue - vIndex);
		}
		@Override
		public byte[] toByte() {
			this.mStream.reset();
			try
			{
				// The base address fields are refreshed from mMessage so the frame sees the same
				// Source and Target as the data object; only the raw message bytes form the body.
				this.Source = this.mMessage.Source;
				this.Target = this.mMessage.Target;
				XNByteConvert.WriteRaw(this.mStream, this.mMessage.Message);
			}
			catch (Exception e)
			{
				this.mStream.reset();
				e.printStackTrace();
			}
			return (this.mStream.toByteArray());
		}

	}

	/// <summary>
	/// Socket聊天消息
	/// </summary>
	public static class XNChatMessage extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 1004;
		/// <summary>
		/// 最小的包数据长度
		/// </summary>
		public static final short CONST_MINSIZE = 12;
		/// <summary>
		/// 聊天消息数据
		/// </summary>
		public XNProtocolMessage.XNMessageData mMessage;
		public XNChatMessage() { 
			super(); this.Command = XNChatMessage.CONST_COMMAND_ID; 
			this.mMessage = new XNProtocolMessage.XNMessageData();
		}
		public XNChatMessage( int vCommand, byte[] vSource, byte[] vTaget, byte[] vMessage ){
			this();
			// setPayload also stamps MakeDate with the current time, which toByte needs.
			this.setPayload( vCommand , vSource, vTaget, vMessage );
		}
		public void setPayload( int vCommand, byte[] vSource, byte[] vTaget, byte[] vMessage ){
			this.mMessage.Source = vSource;
			this.mMessage.Target = vTaget;
			this.mMessage.Command = vCommand;
			this.mMessage.Message = vMessage;
			this.mMessage.MakeDate = new Date();
		}

		@Override
		public Integer loadData(byte[] vData, int vIndex, int vCount)
		{
			// Bodies under 12 bytes fall back to the base, return 0 and leave mMessage untouched.
			if (vData == null || vCount < XNChatMessage.CONST_MINSIZE) {
				return (super.loadData(vData, vIndex, vCount));
			}
			XNByteConvert.IntExt tmpIndex = new XNByteConvert.IntExt(vIndex);
			this.mMessage.Source = this.Source;
			this.mMessage.Target = this.Target;
			// Layout, matching toByte: an int command, a short length, that many message bytes,
			// then the creation time in milliseconds as a 64-bit value.
			this.mMessage.Command = XNByteConvert.readInt(vData, tmpIndex);
			// The length read from the stream decides how many bytes readRaw takes from the same
			// cursor.
			this.mMessage.Message = XNByteConvert.readRaw(vData, tmpIndex, XNByteConvert.readShort(vData, tmpIndex));
			this.mMessage.MakeDate = new Date(XNByteConvert.readInt64(vData, tmpIndex));
			return (tmpIndex.mValue - vIndex);
		}
		@Override
		public byte[] toByte() {
			this.mStream.reset();
			try
			{
				this.Source = this.mMessage.Source;
				this.Target = this.mMessage.Target;
				XNByteConvert.writeInt(this.mStream, this.mMessage.Command);
				// A null message is sent as length 0 with no bytes following.
				if( this.mMessage.Message == null ){
					XNByteConvert.writeShort(this.mStream, (short)0);
				} else {
					// The length is cast to a signed short, so bodies above 32767 bytes don't fit:
					// a 40000-byte body is written as -25536 while all 40000 bytes still follow.
					XNByteConvert.writeShort(this.mStream, (short)this.mMessage.Message.length);
					XNByteConvert.WriteRaw(this.mStream, this.mMessage.Message);
				}
				// MakeDate is null after the default constructor unless setPayload ran; it then
				// throws here, and the catch below yields an empty array.
				XNByteConvert.writeInt64(this.mStream, this.mMessage.MakeDate.getTime());
			}
			catch (Exception e)
			{
				this.mStream.reset();
				e.printStackTrace();
			}
			return (this.mStream.toByteArray());
		}

	}

	/// <summary>
	/// Socket断开连接包
	/// </summary>
	public static class XNSocketSignout extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 1005;
		public XNSocketSignout() {
			super(); 
			this.Command = XNSocketSignout.CONST_COMMAND_ID;
			// This is the only payload with AutoAnswer off. It has no body, and XNService stops
			// the socket when it receives this command.
			this.AutoAnswer = false;
		}
	}

	/// <summary>
	/// Socket心跳包
	/// </summary>
	public static class XNSocketHeartbeat extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 1002;
		public XNSocketHeartbeat() { 
			super(); this.Command = XNSocketHeartbeat.CONST_COMMAND_ID; 
		}
	}

	/// <summary>
	/// Socket，远程主机应答的数据包
	/// </summary>
	public static class XNSocketAnswer extends XNProtocolBase
	{
		/// <summary>
		/// 数据指令
		/// </summary>
		public static final int CONST_COMMAND_ID = 4001;
		/// <summary>
		/// 最小的包数据长度
		/// </summary>
		public static final short CONST_MINSIZE = 0;
		public XNSocketAnswer() { 
			super(); this.Command = XNSocketAnswer.CONST_COMMAND_ID;
			// The only payload here with Answer set.
			this.Answer = true;
		}
	}

	/// <summary>
	/// Socket数据帧包
	/// </summary>
	public static class XNFramePacket
	{
		/// <summary>
		/// 可用的协议版本
		/// </summary>
		public short Version;
		/// <summary>
		/// 数据总长度
		/// </summary>
		public int Length;
		/// <summary>
		/// 唯一标识码，如果此字段题0，则不错后续的约定操作
		/// </summary>
		public int Sequence;
		/// <summary>
		/// 标识码，如果设置了此字段，则sequence字段无效
		/// </summary>
		public int Mark;
		/// <summary>
		/// 标识码CommandID + MsgCount 的对应的CRC校验码
		/// </summary>
		public short CRC16;
		/// <summary>
		/// 可用的数据指令
		/// </summary>
		public int CommandID;
		/// <summary>
		/// 标识码分类子ID
		/// </summary>
		public short SubId;
		/// <summary>
		/// 包含字包数量，若不包含子包，则此字段为0
		/// </summary>
		public short SubCount;
		/// <summary>
		/// 对应的接受对象
		/// </summary>
		public byte[] Target;
		/// <summary>
		/// 对应的发送来源对象
		/// </summary>
		public byte[] Source;
		/// <summary>
		/// 最后接受的Payload数据，不包含包头
		/// </summary>
		public byte[] RawData;
		/// <summary>
		/// 解析后的Payload数据对应的实体类
		/// </summary>
		public XNProtocolBase Payload;
		/// <summary>
		/// 数据包的接收时间
		/// </summary>
		public long TimeTick;
		/// <summary>
		/// 数据接收过程暂时保存容器
		/// </summary>
		public ByteArrayOutputStream mStream;
		/// <summary>
		/// 判断是不是单数据包
		/// </summary>
		public boolean isSingle()
		{
			// Bit 31 of Mark clear means a single packet; for an int that is the sign bit, so any
			// negative Mark is multi-packet.
			return ((this.Mark & 0x80000000) == 0);
		}
		/// <summary>
		/// 判断是不是返回Socket的应答数据包
		/// </summary>
	    public boolean getAnswer()
	    {
	        // Bit 30 set marks a reply; for example, Mark 0x40000000 is a single packet, a reply,
	        // and auto-answered.
	        return ((this.Mark & 0x40000000) == 0x40000000 );
	    }
	    /// <summary>
	    /// 判断是不是需要自动回应
	    /// </summary>
	    public boolean getAutoAnswer()
	    {
	        // Auto answer is on when bit 29 is clear, the opposite sense of the reply bit; Mark
	        // 0x20000000 turns it off.
	        return ((this.Mark & 0x20000000) == 0x0);
	    }
		/// <summary>
		///增加数据到缓存中
		/// </summary>
		public void AddData( byte[] vData, int vIndex, int vCount )
		{
			// The buffer is created on first use, so the chunks of a frame can be appended into
			// one stream as they arrive.
			if( this.mStream == null )
				this.mStream = new ByteArrayOutputStream();
			this.mStream.write(vData, vIndex, vCount);
		}
	}
}
