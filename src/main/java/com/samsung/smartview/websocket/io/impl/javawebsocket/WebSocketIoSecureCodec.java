/*
 * Encrypts outgoing socket.io event messages and decrypts incoming ones with a SecureContext,
 * passing every other message type through unchanged. The transport calls encode just before
 * writing to the socket and decode just after parsing a received frame. Both directions keep the
 * message's type, id and endpoint and rewrite only its data. A JSON failure is logged and the
 * original message is returned as it was.
 */
package com.samsung.smartview.websocket.io.impl.javawebsocket;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.SocketIoMessage;
import com.samsung.smartview.websocket.io.spi.message.EventMessageData;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketIoSecureCodec {

    private final Logger logger = Logger.getLogger(WebSocketIoSecureCodec.class.getName());

    private static final String BODY_KEY = "body";
    private static final String SESSION_ID_KEY = "Session_Id";

    private static final String CLASS_NAME = WebSocketIoSecureCodec.class.getSimpleName();

    /**
     * Supplies the encrypt and decrypt operations and the session id that encode places next to
     * each encrypted body.
     */
    private final SecureContext secureContext;

    public WebSocketIoSecureCodec(SecureContext secureContext) {
        this.secureContext = secureContext;
    }

    public SocketIoMessage encode(SocketIoMessage messageToEncode) {
        logger.entering(CLASS_NAME, "encode");
        // Only TYPE_EVENT (5) messages carry args to encrypt; heartbeats, connects and the other
        // types pass through.
        if (messageToEncode.getType() == SocketIoMessage.TYPE_EVENT) {
            try {
                EventMessageData eventMessageData = new EventMessageData(messageToEncode.getData());
                // All event arguments are serialized together as one JSON array string, so the
                // encrypted body hides the argument count as well as the values.
                String plainArgs = new JSONArray(Arrays.asList(eventMessageData.getArgs())).toString();
                String encryptedArgs = secureContext.encrypt(plainArgs);
                // The wrapper becomes the single argument of the outgoing event, in the form
                // {"Session_Id": <context id>, "body": <encrypted args>}.
                JSONObject encryptedArgsWithSessionId = new JSONObject();
                encryptedArgsWithSessionId.put(SESSION_ID_KEY, secureContext.getId());
                encryptedArgsWithSessionId.put(BODY_KEY, encryptedArgs);
                // The event name stays in plain text, so the receiver can still route the event
                // before decrypting.
                EventMessageData encryptedEventMessageData = new EventMessageData(eventMessageData.getEventName(),
                        new Object[] { encryptedArgsWithSessionId });
                SocketIoMessage encryptedMessage = new SocketIoMessage(messageToEncode.getType(),
                        messageToEncode.getId(), messageToEncode.getEndpoint(), encryptedEventMessageData.toString());
                return encryptedMessage;
            } catch (JSONException e) {
                logger.logp(Level.WARNING, CLASS_NAME, "encode", "Error while encoding message", e);
            }
        }
        // Non-event messages, and event messages whose data failed to parse, are returned as the
        // same instance without encryption.
        return messageToEncode;
    }

    public SocketIoMessage decode(SocketIoMessage messageToDecode) {
        logger.entering(CLASS_NAME, "decode");
        if (messageToDecode.getType() == SocketIoMessage.TYPE_EVENT) {
            try {
                JSONObject msg = new JSONObject(messageToDecode.getData());
                // Incoming events must carry "args" as one string holding the ciphertext;
                // getString throws JSONException when the key is absent.
                String jsonArrayEnc = msg.getString("args");
                String decryptedArgsProperData = secureContext.decrypt(jsonArrayEnc);
                // The decrypted text is put back as a one-element array, so "args" becomes
                // ["<decrypted text>"] rather than the original argument list.
                msg.put("args", new JSONArray().put(decryptedArgsProperData));
                SocketIoMessage decryptedMessage = new SocketIoMessage(messageToDecode.getType(),
                        messageToDecode.getId(), messageToDecode.getEndpoint(), msg.toString());
                return decryptedMessage;
            } catch (JSONException e) {
                logger.logp(Level.WARNING, CLASS_NAME, "decode", "Error while decoding message", e);
            }
        }
        // As in encode, parse failures and non-event types return the input message unchanged.
        return messageToDecode;
    }

}
