package com.chat.uikit.customerservice.entity;

/** The customer-service account that the server names; exists is false when there is none. */
public class CSServiceAccount {
    public boolean exists;
    public String uid;
    public String name;
}
