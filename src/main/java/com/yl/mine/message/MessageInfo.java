/*
 * Value holder for one message. Every field is set by the constructor and is only read afterwards.
 */
package com.yl.mine.message;

/**
 * One message: text, time, type ("1" an application to answer, "2" refused, "3" agreed), the
 * message code and the code of the other user.
 */
public class MessageInfo {
    private String content;
    private String time;
    /**
     * Stored as given. Values other than the three listed ones are kept too, and the type is
     * compared as text, so "1" is not the int 1.
     */
    private String type;
    /**
     * The two codes are ints, unlike the string type, so callers reading them from text must
     * convert them first.
     */
    private int messageCode;
    private int otherUserCode;

    public MessageInfo(String content, String time, String type, int messageCode, int otherUserCode) {
        this.content = content;
        this.time = time;
        this.type = type;
        this.messageCode = messageCode;
        this.otherUserCode = otherUserCode;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public int getOtherUserCode() {
        return otherUserCode;
    }
}
