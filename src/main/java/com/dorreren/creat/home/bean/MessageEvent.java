package com.dorreren.creat.home.bean;

/**
 * EventBus event: message is "reload" or a socket message type, content the raw socket JSON.
 */
public class MessageEvent {

    private String message;
    private String content;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, String content) {
        this.message = message;
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }
}
