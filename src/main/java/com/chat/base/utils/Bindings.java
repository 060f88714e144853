package com.chat.base.utils;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** For the hand-written view bindings: a required child view, by id. */
public final class Bindings {
    private Bindings() {
    }

    public static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
