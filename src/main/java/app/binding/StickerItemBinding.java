/*
 * View binding for a sticker item layout whose root is a LinearLayout holding one required
 * TextView. The inflate overloads inflate the layout, optionally attach it to a parent, and then
 * hand the root to bind. bind looks up the text child and fails at once if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 包含单个文本视图的布局绑定
 */
public final class StickerItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView text;

  private StickerItemBinding(LinearLayout rootView, TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static StickerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StickerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand, so when attachToParent is true
    // the parent must not be null.
    View root = inflater.inflate(LayoutIds.sticker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StickerItemBinding bind(View rootView) {
    int id = ViewIds.text;
    TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
    // A layout without the text view throws NullPointerException naming the missing resource ID.
    if (text == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout or this cast throws.
    return new StickerItemBinding((LinearLayout) rootView, text);
  }
}
