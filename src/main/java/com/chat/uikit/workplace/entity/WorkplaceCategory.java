package com.chat.uikit.workplace.entity;

/** A tab of the app centre. */
public class WorkplaceCategory {
    public String category_no;
    public String name;
}
