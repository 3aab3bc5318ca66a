/*
 * A message with no fields beyond the inherited message ID. Its static toJson helper turns a list
 * of start/stop menu items into a JSON string, building a new ObjectMapper on each call.
 */
package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import oracle.retail.xenvironment.webui.rest.StartStopMenuResource;

/**
 * Simple message for transmission of the start/stop menu items over the WebSocket channel.
 */
public class StartStopMenuItemsMessage extends AbstractXenvWebSocketMessage {

    public static String toJson(List<StartStopMenuResource.StartStopItem> argMenuItems) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            mapper.writer().writeValue(os, argMenuItems);
            // Jackson writes UTF-8 by default, so the bytes are decoded as UTF-8 to get the same
            // text. The try block closes the stream even if writing fails.
            return os.toString(StandardCharsets.UTF_8.name());
        }
    }

	@JsonCreator
    public StartStopMenuItemsMessage() {
        super();
    }

}
