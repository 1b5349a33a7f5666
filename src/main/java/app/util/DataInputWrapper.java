/*
 * Reads binary data in little-endian byte order behind the DataInput interface. Two-, four- and
 * eight-byte values are assembled by hand from a scratch buffer filled by din.readFully. Single
 * bytes, booleans, readUTF and readLine go unchanged to the DataInputStream, so readUTF's length
 * prefix stays big-endian. Raw reads go straight to the underlying stream; DataInputStream adds no
 * buffering, so both paths share one stream position.
 */
package app.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataInputWrapper extends InputStream implements DataInput {
    private InputStream in;
    private DataInputStream din;
    /**
     * Scratch space reused by each multi-byte read; eight bytes holds the largest value, a long.
     */
    private byte[] buff;

    /**
     * 以 InputStream 建立 DataInputWrapper 物件，但是會以傳入的
     * InputStream 建立另一支暫存用的 DataInputStream，來做 read data 相關操作
     */
    public DataInputWrapper(InputStream in){
        this.in = in;
        this.din = new DataInputStream(in);
        this.buff = new byte[8];
    }

    /////////////////////////////////////////////////////////////////
    // read 參數為 buff 數量的 method
    public final int read(byte[] b, int off, int len)
            throws IOException {

        // May return fewer than len bytes, or -1 at the end of the stream, unlike readFully.
        return in.read(b, off, len);
    }
    /////////////////////////////////////////////////////////////////
    // 以暫存的 DataInputStream 運用本 method 的方法，來執行
    // DataInputStream 的 read data method

    public final void readFully(byte[] b) throws IOException {

        // Blocks until b is full and throws EOFException if the stream ends first.
        din.readFully(b,0,b.length);
    }
    public final void readFully(byte[] b, int off, int len) throws IOException {

        din.readFully(b, off, len);
    }
    public final boolean readBoolean() throws IOException {
        return din.readBoolean();
    }
    public final byte readByte() throws IOException {
        return din.readByte();
    }
    public final char readChar() throws IOException {
        din.readFully(buff,0,2);
        // Low byte first: bytes 0x41 0x00 give 'A'.
        return (char) (((buff[1] & 0xff) << 8) | ((buff[0] & 0xff)));
    }
    public final double readDouble() throws IOException {
        // Reinterprets the little-endian long as IEEE 754 bits, so a double written little-endian
        // reads back exactly.
        return Double.longBitsToDouble(readLong());
    }
    public final float readFloat() throws IOException  {
        return Float.intBitsToFloat(readInt());
    }

    //// readInt 與 readLong 實作有別於原版本，採較直接方式進行
    public final int readInt() throws IOException {
        din.readFully(buff,0,4);
        // buff[3] needs no mask, because shifting it by 24 discards its sign-extended bits. Bytes
        // 01 00 00 00 give 1; FF FF FF FF give -1.
        return (((buff[3]     ) << 24) |
                ((buff[2] & 0xff) << 16) |
                ((buff[1] & 0xff) <<  8) |
                ((buff[0] & 0xff)      ));
    }
    public final long readLong() throws IOException {
        din.readFully(buff,0,8);
        return (((long)buff[7] << 56) |
                ((long)(buff[6] & 0xff) << 48) |
                ((long)(buff[5] & 0xff) << 40) |
                ((long)(buff[4] & 0xff) << 32) |
                ((long)(buff[3] & 0xff) << 24) |
                ((long)(buff[2] & 0xff) << 16) |
                ((long)(buff[1] & 0xff) <<  8) |
                ((long)(buff[0] & 0xff)      ));
    }
    public final short readShort() throws IOException {
        din.readFully(buff,0,2);
        // Bytes FF FF give -1 here but 65535 from readUnsignedShort.
        return (short)(((buff[1] & 0xff) << 8) | ((buff[0] & 0xff)));
    }
    public final int readUnsignedByte() throws IOException {
        return din.readUnsignedByte();
    }
    public final int readUnsignedShort() throws IOException {
        din.readFully(buff,0,2);
        return ((((int)buff[1] & 0xff) << 8) | (((int)buff[0] & 0xff)));
    }
    @Deprecated
    public final String readLine() throws IOException {
        return din.readLine();
    }
    public final String readUTF() throws IOException {
        return din.readUTF();
    }
    public final int skipBytes(int n) throws IOException {
        return din.skipBytes(n);
    }

    // 在 read() method 與 available() method 不一致。
    // 這個會再 call source InputStream，此應該也有別於原 api DataInputStream
    public int read() throws IOException {
        return in.read();
    }
    // 單純地透過包裝的 DataInputStream 進行 stream 執行
    public int available() throws IOException {
        // Reports din's estimate, which covers the same stream that read() consumes.
        return din.available();
    }
    // 單純地透過包裝的 DataInputStream 進行 stream 執行
    public final void close() throws IOException {
        din.close();
    }
    // 單純地透過包裝的 DataInputStream 進行 stream 執行
    public void mark(int readlimit){
        din.mark(readlimit);
    }
    // 單純地透過包裝的 DataInputStream 進行 stream 執行
    public boolean markSupported() {
        return din.markSupported();
    }
    // 單純地透過包裝的 DataInputStream 進行 stream 執行
    public synchronized void reset() throws IOException {
        din.reset();
    }
}
