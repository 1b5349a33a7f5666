/*
 * Receives message packets from the XMPP connection, drops those without a body or whose JSON body
 * has expired, and queues the rest on a PacketProcessor. After start, a single-thread scheduler
 * runs that processor every 200 ms on its own thread, so packets are handled asynchronously from
 * the listener.
 */
package app.xmpp;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

import app.group.ChatManagerApi;
import app.group.GroupApi;
import app.util.AppLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class PacketReceiver implements PacketListener {
    private final Context context;

    private PacketProcessor processor = null;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> scheduledTask = null;

    public PacketReceiver(Context context) {
        this.context = context;

        processor = new PacketProcessor(this.context);
    }

    public void stopProcessing() {
        if (scheduledTask != null) {
            // Passing false lets a pass that is already running finish. The scheduler itself stays
            // alive, so start can schedule the processor again.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
    }

    public void start(ChatManagerApi chat, GroupApi room) {
        processor.initialize(chat, room);
        // The first run starts immediately and each later one 200 ms after the previous run ends.
        // An exception escaping a run stops all later runs of this task.
        scheduledTask = scheduler.scheduleWithFixedDelay(processor, 0, 200, TimeUnit.MILLISECONDS);
    }

    @Override
    public void processPacket(Packet packet) {
        Message transformed = (Message) packet;

        AppLogger.info("xmpp packet receive: " + transformed.getBody()
                + ", from " + transformed.getFrom()
                + ", type: " + transformed.getType().toString());

        try {
            if (transformed.getBody() == null) {
                return;
            }
            JSONObject bodyObject = new JSONObject(transformed.getBody());

            if (bodyObject.optJSONObject("body") == null) {
                processor.enqueue(packet);
            } else {
                JSONObject bodyJObj = bodyObject.getJSONObject("body");

                // optLong yields 0 when ExpireTime is absent, and 0 means the packet never
                // expires. For example, ExpireTime 1000 is kept when TIME_STAMP is 1000 and
                // dropped when it is 1001.
                long expireTime = bodyJObj.optLong("ExpireTime");
                long currentTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP));
                if (expireTime == 0 || expireTime >= currentTime) {
                    processor.enqueue(packet);
                }
            }


        } catch (JSONException e) {
            // A body that is not a JSON object lands here, and the packet is dropped.
            e.printStackTrace();
        }
    }
}
