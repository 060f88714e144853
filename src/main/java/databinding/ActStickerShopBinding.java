/*
 * Gives typed access to the views of the act_sticker_shop layout. inflate builds the tree and
 * passes it to bind, which hands it to the private constructor. That constructor casts the root
 * and fills all three public fields with require, so they are set once and never reassigned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_sticker_shop.xml. */
public final class ActStickerShopBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView mineEmptyTv;
    public final LinearLayout mineList;
    public final LinearLayout shopList;

    private ActStickerShopBinding(View root) {
        // The cast throws ClassCastException when the given root is not a LinearLayout, so bind
        // must receive this layout's root.
        rootView = (LinearLayout) root;
        mineEmptyTv = require(root, R.id.mineEmptyTv);
        mineList = require(root, R.id.mineList);
        shopList = require(root, R.id.shopList);
    }

    @NonNull
    public static ActStickerShopBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_sticker_shop, null, false));
    }

    @NonNull
    public static ActStickerShopBinding bind(@NonNull View view) {
        return new ActStickerShopBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
