/*
 * Handles a one-to-one chat session. It sends chat and voice packets for its sessionID through the
 * shared PacketQueue, and it records incoming voice into a file. The incoming file follows a fixed
 * order: createNewIncomingVoiceFile opens a randomly named file in the voice folder,
 * writeIncomingVoiceFile appends data, and resetIncomingVoiceFile writes a trailer and closes it.
 * release and finalize close any streams that are still open.
 */
package com.weldazo.sdk.qplus.api.session;

import android.os.Handler;

import com.weldazo.sdk.qplus.api.codec.RecorderTask;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.net.PacketQueue;
import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_SENDMSG;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEBEGIN;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEDATA;
import com.weldazo.sdk.qplus.packets.out.C2U_REQ_CHAT_VOICEEND;
import com.weldazo.sdk.qplus.packets.out.OutPacket;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class QPlusOneSession extends QPlusSession
{
	QPlusVoiceMessage currentIncomingVoice;
	protected File currentIncomingVoiceFile;
	protected FileOutputStream inFout;
	protected BufferedOutputStream inBout;

	protected File currentOutVoiceFile;
	protected FileOutputStream outFout;
	protected BufferedOutputStream outBout;

	QPlusOneSession(long customerServiceID, long sessionID, Handler handler)
	{
		super(customerServiceID, sessionID, handler);
	}

	@Override
	public void setCurrentIncomeVoice(QPlusVoiceMessage voice, Object... params)
	{
		// The params are ignored. Only one incoming voice is held at a time.
		currentIncomingVoice = voice;
	}

	@Override
	public QPlusVoiceMessage getCurrentIncomeVoice(Object... params)
	{
		return currentIncomingVoice;
	}

	@Override
	public OutPacket sendVoicePackage(byte[] comdata, int voicelen, int frames)
	{
		C2U_REQ_CHAT_VOICEDATA p = (C2U_REQ_CHAT_VOICEDATA) MessageID.C2U_REQ_CHAT_VOICEDATA.getBody();
		p.sendVoiceData(sessionID, voicelen, comdata, frames);
		PacketQueue.getInstance().send(p);
		// The packet is sent here, so callers always get null.
		return null;
	}

	@Override
	public void resetIncomingVoiceFile(Object... param)
	{
		// The file reference is cleared first. When no stream is open, nothing else happens.
		currentIncomingVoiceFile = null;
		if (inBout != null)
		{
			try
			{
				Log.e("", "write end");
				// The "#!AMR" bytes are appended after all the voice data, then flushed and
				// closed. Closing the buffered stream also closes inFout.
				inBout.write("#!AMR".getBytes());
				inBout.flush();
				inBout.close();
			} catch (IOException e)
			{
				e.printStackTrace();
				try
				{
					// When the trailer write fails, the underlying stream is closed directly and
					// any second error is ignored.
					inFout.close();
				} catch (IOException e1)
				{
				}
			}

			// Both streams are nulled even after a failure, so later writes are ignored until a
			// new file is created.
			inBout = null;
			inFout = null;
		}
	}

	@Override
	public File createNewIncomingVoiceFile(Object... param)
	{
		File folder = new File(FileUtil.getVoiceFolder().getAbsolutePath());
		// A random UUID name makes clashes unlikely. An existing file with that name is deleted
		// first.
		currentIncomingVoiceFile = new File(folder.getAbsolutePath() + "/" + UUID.randomUUID().toString());
		if (currentIncomingVoiceFile.exists())
			currentIncomingVoiceFile.delete();

		try
		{
			currentIncomingVoiceFile.createNewFile();

		} catch (IOException e2)
		{
			// Failing to create the file is only logged. The stream constructor below still tries
			// to open the path.
			e2.printStackTrace();
		}

		try
		{
			// If opening the stream fails, no file is current and null is returned.
			inFout = new FileOutputStream(currentIncomingVoiceFile);
			// A 512-byte buffer is used, so small frames are grouped before they reach the file.
			inBout = new BufferedOutputStream(inFout, 512);
		} catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			currentIncomingVoiceFile = null;
		}

		return currentIncomingVoiceFile;
	}

	@Override
	public void writeIncomingVoiceFile(byte[] buf, Object... param)
	{
		// Data arriving when no file is open is dropped silently. Write errors are only logged.
		if (inBout != null)
		{
			try
			{
				inBout.write(buf);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	void sendMessageDirect(QPlusMessage message)
	{
		C2U_REQ_CHAT_SENDMSG pa = (C2U_REQ_CHAT_SENDMSG) MessageID.C2U_REQ_CHAT_SENDMSG.getBody();

		// The wire type is the enum ordinal, so reordering QPlusMessageType changes what is sent.
		// VOICE is sent as VOICE_FILE.
		int type = message.getType().ordinal();
		if (QPlusMessageType.VOICE == message.getType())
			type = QPlusMessageType.VOICE_FILE.ordinal();
		pa = pa.sendMessage(sessionID, type, message.getContent());
		PacketQueue.getInstance().send(pa);
	}

	@Override
	void stopSendVoiceReq()
	{
		C2U_REQ_CHAT_VOICEEND pa = (C2U_REQ_CHAT_VOICEEND) MessageID.C2U_REQ_CHAT_VOICEEND.getBody();
		pa = pa.stopVoice(sessionID);
		PacketQueue.getInstance().send(pa);
	}

	@Override
	void startSendVoiceReq()
	{
		C2U_REQ_CHAT_VOICEBEGIN pa = (C2U_REQ_CHAT_VOICEBEGIN) MessageID.C2U_REQ_CHAT_VOICEBEGIN.getBody();
		pa = pa.sendVoiceRequset(sessionID);
		PacketQueue.getInstance().send(pa);
	}

	@Override
	RecorderTask createRecorderTask(int pitch, float tempo)
	{
		return new RecorderTask(QPlusSessionManager.getInstance().getContext(),pitch, tempo);
	}

	@Override
	public void release()
	{
		// This closes the streams but does not null them, and unlike resetIncomingVoiceFile it
		// writes no trailer.
		if (inBout != null)
		{
			try
			{
				inBout.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (outBout != null)
		{
			try
			{
				outBout.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// finalize runs release after the superclass finalize, so streams left open when the
		// session is collected still get closed.
		release();
	}
}
