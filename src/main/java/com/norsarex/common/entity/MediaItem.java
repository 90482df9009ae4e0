package com.norsarex.common.entity;

/**
 * One media file of a message: its type, its meta (the file name) and its bytes.
 */
public class MediaItem {
    private int mediaType; //媒体类型
    private String meta; //文件名
    private byte[] data; //文件数据

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMeta() {
        return this.meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
