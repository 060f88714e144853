package com.chat.base.net.entity;

/** The server's answer to an upload: the stored file's path (file/preview/...). */
public class UploadResultEntity {
    public String path;
}
