/*
 * Static helpers that turn protocol fields into bytes and back. The read methods decode from a
 * byte array at a shared cursor, and the write methods append to an OutputStream. A frame is read
 * by passing one IntExt through consecutive read calls in field order, and it is written by
 * calling the writers in that same order. An array too short for a field throws an
 * IndexOutOfBoundsException from the array access or the String constructor.
 */
package com.zg118.service;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Reads and writes the fields of the push protocol. Every number is big-endian (network order):
 * short 2 bytes, int 4, int64 8, float and double as their IEEE 754 bits in 4 and 8 bytes.
 * A string is UTF-8 behind a length prefix of 1, 2 or 4 bytes (unsigned, big-endian) that counts
 * the bytes, not the characters. Each read advances the cursor IntExt.mValue past what it read.
 */
public class XNByteConvert {

	/**
	 * readString and writeString both use it, so a length prefix always counts UTF-8 bytes: "é"
	 * counts as 2.
	 */
	private static final Charset CONST_CHARSET = Charset.forName( "UTF-8" );

	/// <summary>
	/// 读取位置，每次读取后向后移动
	/// </summary>
	public static class IntExt
	{
		/**
		 * It is public and mutable so callers can also set a position directly, as XNFrameManager
		 * does with new IntExt(2) to read Length.
		 */
		public int mValue;
		public IntExt( int vValue ) {
			this.mValue = vValue;
		}
	}

	public static double readDouble( byte[] vData, IntExt vIndex ) {
		return( Double.longBitsToDouble( readInt64( vData, vIndex ) ) );
	}

	public static float readFloat( byte[] vData, IntExt vIndex ) {
		return( Float.intBitsToFloat( readInt( vData, vIndex ) ) );
	}

	/**
	 * Shifts the sum left a byte and ORs in the next byte, so the first byte ends up most
	 * significant. The & 0xFF stops a negative byte from sign-extending and filling the high bits
	 * with ones. For example, bytes 00 00 00 00 00 00 01 02 give 0x0102 = 258.
	 */
	public static long readInt64( byte[] vData, IntExt vIndex ) {
		long tmpValue = 0;
		for( int i = 0; i < 8; i++ )
			tmpValue = ( tmpValue << 8 ) | ( vData[ vIndex.mValue++ ] & 0xFF );
		return( tmpValue );
	}

	/**
	 * Same scheme on 4 bytes. After four shifts the first byte sits in bits 24..31, so FF FF FF FE
	 * reads as -2.
	 */
	public static int readInt( byte[] vData, IntExt vIndex ) {
		int tmpValue = 0;
		for( int i = 0; i < 4; i++ )
			tmpValue = ( tmpValue << 8 ) | ( vData[ vIndex.mValue++ ] & 0xFF );
		return( tmpValue );
	}

	public static short readShort( byte[] vData, IntExt vIndex ) {
		// Reads both bytes before moving the cursor, then casts. For example, 80 00 gives 0x8000,
		// which the cast turns into -32768.
		int tmpValue = ( ( vData[ vIndex.mValue ] & 0xFF ) << 8 ) | ( vData[ vIndex.mValue + 1 ] & 0xFF );
		vIndex.mValue += 2;
		return( (short)tmpValue );
	}

	/// <summary>
	/// 读取字符串，前面 vLengthBytes(1、2、4) 个字节为字节长度
	/// </summary>
	public static String readString( byte[] vData, IntExt vIndex, int vLengthBytes ) {
		// The prefix is unsigned for 1 and 2 bytes, so 01 2C gives 300. A 4-byte prefix with its
		// top bit set comes out negative, and the String constructor then throws.
		int tmpLength = 0;
		for( int i = 0; i < vLengthBytes; i++ )
			tmpLength = ( tmpLength << 8 ) | ( vData[ vIndex.mValue++ ] & 0xFF );
		String tmpValue = new String( vData, vIndex.mValue, tmpLength, CONST_CHARSET );
		// The cursor moves by the byte count, not by the string's length; multi-byte characters
		// make the two differ.
		vIndex.mValue += tmpLength;
		return( tmpValue );
	}

	/// <summary>
	/// 读取 vLength 个字节（按无符号数计）
	/// </summary>
	public static byte[] readRaw( byte[] vData, IntExt vIndex, short vLength ) {
		// & 0xFFFF undoes the sign of a length read as a short, so 0xFFFF means 65535 bytes, not
		// -1.
		return( readRaw( vData, vIndex, vLength & 0xFFFF ) );
	}

	/// <summary>
	/// 读取 vLength 个字节
	/// </summary>
	public static byte[] readRaw( byte[] vData, IntExt vIndex, int vLength ) {
		// A zero length gives an empty array and leaves the cursor where it is.
		byte[] tmpValue = new byte[ vLength ];
		System.arraycopy( vData, vIndex.mValue, tmpValue, 0, vLength );
		vIndex.mValue += vLength;
		return( tmpValue );
	}

	public static void writeDouble( OutputStream vStream, double vValue ) throws IOException {
		writeInt64( vStream, Double.doubleToLongBits( vValue ) );
	}

	public static void writeFloat( OutputStream vStream, float vValue ) throws IOException {
		writeInt( vStream, Float.floatToIntBits( vValue ) );
	}

	public static void writeInt64( OutputStream vStream, long vValue ) throws IOException {
		// Emits the most significant byte first, shifting by 56, 48 and so on down to 0.
		for( int i = 56; i >= 0; i -= 8 )
			vStream.write( (int)( vValue >>> i ) & 0xFF );
	}

	public static void writeInt( OutputStream vStream, int vValue ) throws IOException {
		for( int i = 24; i >= 0; i -= 8 )
			vStream.write( ( vValue >>> i ) & 0xFF );
	}

	public static void writeShort( OutputStream vStream, short vValue ) throws IOException {
		// vValue is sign-extended to int before >>>, but & 0xFF keeps only the wanted byte, so -2
		// (0xFFFE) writes FF FE.
		vStream.write( ( vValue >>> 8 ) & 0xFF );
		vStream.write( vValue & 0xFF );
	}

	/// <summary>
	/// 写入字符串，前面 vLengthBytes(1、2、4) 个字节为字节长度
	/// </summary>
	public static void writeString( OutputStream vStream, String vValue, int vLengthBytes ) throws IOException {
		byte[] tmpData = vValue.getBytes( CONST_CHARSET );
		// Writes the low vLengthBytes bytes of the byte count, high byte first. With vLengthBytes
		// 2 and 300 bytes, i runs 8 then 0 and gives 01 2C. A count too big for the prefix keeps
		// only its low bytes.
		for( int i = ( vLengthBytes - 1 ) * 8; i >= 0; i -= 8 )
			vStream.write( ( tmpData.length >>> i ) & 0xFF );
		vStream.write( tmpData );
	}

	/**
	 * Writes the bytes with no length prefix, so the reader must learn the length elsewhere, as
	 * the frame header does for Target and Source.
	 */
	public static void WriteRaw( OutputStream vStream, byte[] vData ) throws IOException {
		vStream.write( vData );
	}
}
