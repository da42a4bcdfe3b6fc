/*
 * Serializes request and response traffic over one TcpSocket. send queues outgoing packets, and a
 * SendCall on sendExcutor writes the head. A head that needs a reply is written once and stays at
 * the head under a 30-second timeout; packets needing no reply are written and dropped at once.
 * receive pairs an incoming packet with that head, frees it, and queues the packet for
 * triggerReceive, which decodes it and tells every static listener. Single-instance requests are
 * tracked so duplicates are dropped until their reply is handled. setConnection, setKey and
 * setStart(true) must come before queued sends are written.
 */
package com.weldazo.sdk.qplus.net;

import com.weldazo.sdk.qplus.packets.IPacketListener;
import com.weldazo.sdk.qplus.packets.PacketEvent;
import com.weldazo.sdk.qplus.packets.TCPPackage;
import com.weldazo.sdk.qplus.packets.in.ERROR_PACKET;
import com.weldazo.sdk.qplus.packets.in.InPacket;
import com.weldazo.sdk.qplus.packets.out.OutPacket;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

public class PacketQueue implements IPacketListener
{
	/**
	 * Holds single-instance requests keyed by message ID, from send until triggerReceive handles
	 * their reply or an error packet or setConnection clears the map.
	 */
	private Hashtable<Integer, OutPacket> mOutPacketMap = new Hashtable<Integer, OutPacket>();
	/**
	 * Static, so listeners are shared by all instances; the constructor adds each new queue.
	 */
	private static ArrayList<IPacketListener> packetListener = new ArrayList<IPacketListener>();
	private static PacketQueue instance = new PacketQueue();
	static final long TIMEOUT = 30 * 1000;
	private TcpSocket tcp;
	private boolean isStart = false;
	LinkedBlockingQueue<OutPacket> sendList = new LinkedBlockingQueue<OutPacket>();// 记录发送请求
	LinkedBlockingQueue<InPacket> receiveList = new LinkedBlockingQueue<InPacket>();// 记录响应返回
	SingleExecutor sendExcutor = new SingleExecutor();
	SingleExecutor receiveExcutor = new SingleExecutor();
	private TimeOutTask task;
	private Timer timer = new Timer();
	/**
	 * One static key encodes every outgoing packet and decodes every incoming one.
	 */
	private static byte[] key;
	static int idleCount = 0;

	public PacketQueue()
	{
		addPacketListener(this);
	}
	public synchronized static PacketQueue getInstance()
	{
		return instance;
	}
	public synchronized static void addPacketListener(IPacketListener listener)
	{
		if (!packetListener.contains(listener))
			packetListener.add(listener);
	}
	public synchronized static void removePacketListener(IPacketListener listener)
	{
		packetListener.remove(listener);
	}


	/**
	 * Clears pending single-instance entries so requests left over from the old connection don't
	 * block new ones. sendList is left as it is.
	 */
	public synchronized void setConnection(TcpSocket tcp)
	{
		this.tcp = tcp;
		synchronized (mOutPacketMap)
		{
			mOutPacketMap.clear();
			Log.d("", "清空请求");
		}
	}

	/**
	 * Writes and flushes at once, outside both queues and the timeout. Write errors are swallowed,
	 * and nothing is sent while there is no connection.
	 */
	public void sendDirct(byte[] data, int offset, int len)
	{
		if (tcp != null)
		{
			try
			{
				tcp.getOutputStream().write(data, offset, len);
				tcp.getOutputStream().flush();
			}
			catch (Exception e)
			{

			}
		}

	}

	// 放入响应队列中
	public void putIn(InPacket p )
	{
		try
		{
			receiveList.put(p);
		}
		catch (InterruptedException e)
		{
			// If interrupted while queuing, only an error packet is retried through receive; any
			// other packet is dropped.
			if (p instanceof ERROR_PACKET)
				receive(p);
		}
	}

	// 放入请求队列中,同时检查单实例请求
	public void send(OutPacket outPacket)
	{
		synchronized (mOutPacketMap)
		{
			if (outPacket.isSingleInstance())
			{
				// Example: a single-instance packet with ID 5 is still pending, so a second one
				// with ID 5 returns here without being queued.
				if (mOutPacketMap.containsKey(outPacket.getMsgID()))
				{
					Log.d("", "已经存在请求" + outPacket.getMsgID());
					return;
				}
				mOutPacketMap.put(outPacket.getMsgID(), outPacket);
			}
		}
		putOut(outPacket);

	}

	// 放入请求队列中
	private void putOut(OutPacket packet)
	{
		try
		{
			sendList.put(packet);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// Before setStart(true) the packet waits in sendList until a later submission runs send.
		if (isStart)
			sendExcutor.submit(new SendCall());

	}

	/**
	 * Synchronized so that concurrent SendCalls don't interleave their writes.
	 */
	public synchronized void send()
	{

		OutPacket need = sendList.peek();
		// isSend keeps later SendCalls from rewriting a head that still awaits its reply. The head
		// is only removed by receive or clear. With no connection it stays unsent and unflagged.
		if (need != null && need.isNeedReply() && !need.isSend())
		{
			byte[] data = need.getData(key);
			if (tcp != null)
			{
				need.setSend(true);
				// Started before the write, so a failed write still frees the head when it fires.
				startTimeout();
				try
				{
					tcp.getOutputStream().write(data, 0, data.length);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (need != null && !need.isNeedReply())// 不需要响应回来
		{
			// Drains the packets from the head up to the first one that needs a reply, which
			// then goes out on its own as the head.
			OutPacket tmp = null;
			while ((tmp = sendList.peek()) != null)
			{
				if (tmp.isNeedReply())
				{
					// The reply-needing packet gets its own SendCall instead of being written
					// here, so it goes through the timeout branch above.
					sendExcutor.submit(new SendCall());
					break;
				}
				sendList.poll();
				byte[] data = tmp.getData(key);
				if (tcp != null)
				{
					try
					{
						tcp.getOutputStream().write(data, 0, data.length);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		if (tcp != null)
		{
			try
			{
				tcp.getOutputStream().flush();
			}
			catch (Exception e)
			{
			}
		}
	}

	class SendCall implements Callable
	{
		@Override
		public Object call() throws Exception
		{
			send();
			return null;
		}
	}
	// 处理收到的数据包
	public void receive(InPacket packet )
	{
		OutPacket request = sendList.peek();
		// Only the head can be paired: a reply whose ID differs from the head's message ID is
		// dispatched without freeing any request.
		if (request != null && request.isNeedReply() && packet.getReplyID() == request.getMsgID())
		{
			cancelTimeout();
			request = sendList.poll();
			packet.setReqPacket(request);
			sendExcutor.submit(new SendCall());
		}
		putIn(packet);
		// Every packet, paired or not, is queued and dispatched.
		receiveExcutor.submit(new ReceiveCall());
	}

	class ReceiveCall implements Callable
	{

		@Override
		public Object call() throws Exception
		{
			triggerReceive();
			return null;
		}

	}
	// 处理响应队列中的包
	private void triggerReceive()
	{
		while (true)
		{
			InPacket p = null;
			if ((p = receiveList.poll()) == null)
			{
				idleCount++;
				break;
			}
			try
			{
				byte[] data = p.getData(key);
				p.handle(data, 0, data.length);
				PacketEvent e = new PacketEvent(p);
				// Over a copy of the static list taken under its lock, so listeners added or removed
				// meanwhile on another thread do no harm; this queue itself is a listener,
				// registered in the constructor.
				IPacketListener[] listeners;
				synchronized (PacketQueue.class)
				{
					listeners = packetListener.toArray(new IPacketListener[0]);
				}
				for (IPacketListener l : listeners)
					l.packetEvent(e);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs even when decoding or a listener threw, so a failed reply still frees its
			// single-instance ID.
			synchronized (mOutPacketMap)
			{
				if (p.getReqPacket() != null && p.getReqPacket().isSingleInstance())
				{
					mOutPacketMap.remove(p.getReqPacket().getMsgID());
					Log.d("", "删除请求" + p.getReqPacket().getMsgID());
				}
			}
		}

	}

	/**
	 * Drops everything pending in both queues. Single-instance entries are cleared separately, in
	 * packetEvent and setConnection.
	 */
	public synchronized void clear()
	{
		sendList.clear();
		receiveList.clear();
		cancelTimeout();
	}

	private void startTimeout()
	{
		task = new TimeOutTask();
		timer.schedule(task, TIMEOUT);
	}

	private void cancelTimeout()
	{
		if (task != null)
			task.cancel();
		if (timer != null)
			timer.purge();
	}

	/**
	 * Reacts only to ERROR_PACKET. It empties both queues and the single-instance map and cancels
	 * the pending timeout, so sending starts fresh with the next packet.
	 */
	@Override
	public void packetEvent(PacketEvent event)
	{
		InPacket p = event.getSource();
		if (p == null || !(p instanceof ERROR_PACKET))
			return;
		ERROR_PACKET pp = (ERROR_PACKET) p;
		clear();
		Log.d("", "清空队列：" + pp.getErrorCode());
		synchronized (mOutPacketMap)
		{
			mOutPacketMap.clear();
			Log.d("", "清空请求");
		}
		cancelTimeout();

	}

	/**
	 * Fires when a reply-needing head gets no paired reply within TIMEOUT. It marks the connection
	 * timed out, then shuts down input, output and the socket in turn. Each step catches its own
	 * exception, so one failure doesn't skip the rest.
	 */
	class TimeOutTask extends TimerTask
	{
		@Override
		public void run()
		{
			if (tcp != null)
			{
				tcp.setTimeout(true);
				try
				{
					tcp.getSocket().shutdownInput();
				}
				catch (Exception e)
				{
				}
				try
				{
					tcp.getSocket().shutdownOutput();
				}
				catch (Exception e)
				{
				}
				try
				{
					tcp.close();
				}
				catch (IOException e)
				{

				}

			}
		}
	}

	public static byte[] getKey()
	{
		return key;
	}
	public static void setKey(byte[] key)
	{
		PacketQueue.key = key;
	}

	public int getSize()
	{
		return receiveList.size();
	}

	public boolean isStart()
	{
		return isStart;
	}

	/**
	 * Gates whether putOut submits a SendCall.
	 */
	public void setStart(boolean isStart)
	{
		this.isStart = isStart;
	}

}
