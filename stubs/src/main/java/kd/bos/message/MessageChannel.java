/*
 * Stand-in for the host platform's e-mail and SMS channel; the host is not to be had here. It
 * writes each message (channel, receiver, title, text) to the log instead of sending it.
 */
package kd.bos.message;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MessageChannel {
    private static final Log LOG = LogFactory.getLog(MessageChannel.class);

    public static void send(String channel, String receiver, String title, String text) {
        LOG.info("message sent by {} to {}: {}\n{}", channel, receiver, title, text);
    }
}
