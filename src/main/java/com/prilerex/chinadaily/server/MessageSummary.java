/*
 * Public-field holder for one message, with labels for a link button and a cancel button.
 */
package com.prilerex.chinadaily.server;

public class MessageSummary {
    public int messageId;
    public String title;
    public String content;
    public String linkButtonName;
    public String link;
    public String cancelButtonName;
}
