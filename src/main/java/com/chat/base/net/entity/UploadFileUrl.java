package com.chat.base.net.entity;

/** The URL the server takes a file's upload at. */
public class UploadFileUrl {
    public String url;
}
