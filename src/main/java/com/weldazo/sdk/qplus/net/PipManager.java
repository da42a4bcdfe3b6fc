/*
 * Keeps registered IMessageID sets and turns a numeric message ID into a fresh incoming packet.
 * getPacket asks each set, in registration order, for the entry matching the ID; the first
 * non-null answer wins. Its body is cloned so each caller gets its own InPacket. If no set knows
 * the ID, an error is logged and null is returned. release empties the registry and drops the
 * singleton, so the next getInstance starts with an empty one.
 */
package com.weldazo.sdk.qplus.net;

import com.weldazo.sdk.qplus.packets.IMessageID;
import com.weldazo.sdk.qplus.packets.in.InPacket;
import com.weldazo.sdk.qplus.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class PipManager
{
    private static PipManager instance = null;
    public static final String TAG = PipManager.class.getSimpleName();
    ArrayList<IMessageID> list = new ArrayList<IMessageID>();

    private PipManager()
    {

    }
    public static PipManager getInstance()
    {
        if (instance == null)
        {
            instance = new PipManager();
        }
        return instance;
    }
    public void release()
    {
        list.clear();
        instance = null;
    }
    public InPacket getPacket(int id)
    {
        InPacket p = null;
        if (list != null)
        {
            Iterator<IMessageID> iterator = list.iterator();
            IMessageID msgID;
            do
            {
                if (!iterator.hasNext())
                {
                    Log.e(TAG, "找不到对应的id");
                    return p;
                }
                msgID = iterator.next().getMessageIDEnum(id);
            }
            while (msgID == null);
            p = (InPacket) msgID.getBody().clone();
        }
        return p;
    }

    public void registerMessageID(IMessageID id)
    {
        // Duplicates are skipped by equals, so registering a set twice doesn't change the lookup
        // order.
        if (!list.contains(id))
            list.add(id);
    }

    public synchronized static void regBuffer(IMessageID id)
    {
        getInstance().registerMessageID(id);
    }

}
