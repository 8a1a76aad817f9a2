package com.brinera.massagemat.protocol;

/**
 * One news message of the 消息 list: its title, the page it links to, its creation time (which
 * also keys its read state in the database) and whether it has been read.
 */
public class MessageInfo {
    private String title;
    private String content;
    private String createTime;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
