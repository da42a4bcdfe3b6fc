/*
 * Wraps a java.net.Socket with per-connection state: a timeout flag set by PacketQueue's timer, an
 * ID, a flag for a requested close, and the owning PacketQueue. The two connecting constructors
 * share the static lock flag: while one connect is in progress, another attempt throws IOException
 * at once. The flag is reset whether the connect succeeds or fails.
 */
package com.weldazo.sdk.qplus.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class TcpSocket
{
	private Socket socket;
	/**
	 * Static, so it spans all instances. It is true only while a connecting constructor is inside
	 * connect.
	 */
	static boolean lock;
	private boolean isTimeout = false;// 请求是否超时
	/**
	 * Stays -1 until setSocketID is called.
	 */
	private long socketID = -1;// socket的id，用于鉴别socket
	private boolean isCallClose = false;// 是否主动关闭连接

	private PacketQueue queue;// 对应操作队列

	/**
	 * Leaves socket null, so methods that use it fail until setSocket is called.
	 */
	TcpSocket()
	{
		socket = null;
	}

	TcpSocket(Socket sock)
	{
		socket = sock;
	}

	public TcpSocket(InetAddress ipaddr, int port, int timeout) throws IOException
	{
		socket = new Socket();
		if (lock)
			throw new IOException();
		lock = true;
		try
		{
			// Connects to the address's textual host and the given port. As with Socket.connect,
			// the timeout is in milliseconds and 0 waits without limit.
			socket.connect(new InetSocketAddress(ipaddr.getHostAddress(), port), timeout);
		}
		catch (IOException e)
		{
			// Cleared before rethrowing so that a failed connect doesn't block later attempts.
			lock = false;
			throw e;
		}
		lock = false;
	}

	public TcpSocket(InetSocketAddress ipaddr, int timeout) throws IOException
	{
		socket = new Socket();
		if (lock)
			throw new IOException();
		lock = true;
		try
		{
			socket.connect(ipaddr, timeout);
		}
		catch (IOException e)
		{
			lock = false;
			throw e;
		}
		lock = false;
	}

	/**
	 * Both shutdown calls throw if the socket is already shut down, closed or unconnected; the
	 * socket is closed all the same, then the exception is passed on.
	 */
	public void close() throws IOException
	{
		try
		{
			socket.shutdownInput();
			socket.shutdownOutput();
		}
		finally
		{
			socket.close();
		}
	}

	public InetAddress getAddress()
	{
		return socket.getInetAddress();
	}

	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public InetAddress getLocalAddress()
	{
		return socket.getLocalAddress();
	}

	public int getLocalPort()
	{
		return socket.getLocalPort();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public int getPort()
	{
		return socket.getPort();
	}

	public int getSoTimeout() throws SocketException
	{
		return socket.getSoTimeout();
	}

	/**
	 * Read timeout in milliseconds for the input stream; 0 means reads block without limit.
	 */
	public void setSoTimeout(int timeout) throws SocketException
	{
		socket.setSoTimeout(timeout);
	}

	@Override
	public String toString()
	{
		return socket.toString();
	}

	public boolean isTimeout()
	{
		return isTimeout;
	}

	public void setTimeout(boolean isTimeout)
	{
		this.isTimeout = isTimeout;
	}

	public long getSocketID()
	{
		return socketID;
	}

	public void setSocketID(long socketID)
	{
		this.socketID = socketID;
	}

	public boolean isCallClose()
	{
		return isCallClose;
	}

	public void setCallClose(boolean isCallClose)
	{
		this.isCallClose = isCallClose;
	}

	public PacketQueue getQueue()
	{
		return queue;
	}

	public void setQueue(PacketQueue queue)
	{
		this.queue = queue;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public void setSocket(Socket socket)
	{
		this.socket = socket;
	}
}
