/*
 * Gives typed access to the activity_real_name_submit layout: two EditText inputs, seven
 * TextViews, a CheckBox, two ImageViews, a Button, a ProgressBar and three View containers under a
 * LinearLayout root. The chain of inflate, bind and the private constructor is the only way to
 * construct it. The constructor fills all seventeen fields with require in declaration order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_real_name_submit.xml. */
public final class ActivityRealNameSubmitBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText nameEt;
    public final EditText idCardEt;
    public final TextView birthDateTv;
    public final TextView validFromTv;
    public final TextView validToTv;
    public final TextView frontPhotoHintTv;
    public final TextView backPhotoHintTv;
    public final TextView frontProgressTv;
    public final TextView backProgressTv;
    /**
     * validToLayout, formCard and photoCard are typed as View, so they expose only base View
     * members such as visibility.
     */
    public final View validToLayout;
    public final View formCard;
    public final View photoCard;
    /**
     * As a CheckBox, this field gives callers isChecked and setOnCheckedChangeListener directly,
     * without a cast.
     */
    public final CheckBox longTermCb;
    public final ImageView frontPhotoIv;
    public final ImageView backPhotoIv;
    public final Button submitBtn;
    public final ProgressBar submitProgress;

    private ActivityRealNameSubmitBinding(View root) {
        // A root of any class other than LinearLayout makes this cast throw before the seventeen
        // lookups run.
        rootView = (LinearLayout) root;
        nameEt = require(root, R.id.nameEt);
        idCardEt = require(root, R.id.idCardEt);
        birthDateTv = require(root, R.id.birthDateTv);
        validFromTv = require(root, R.id.validFromTv);
        validToTv = require(root, R.id.validToTv);
        frontPhotoHintTv = require(root, R.id.frontPhotoHintTv);
        backPhotoHintTv = require(root, R.id.backPhotoHintTv);
        frontProgressTv = require(root, R.id.frontProgressTv);
        backProgressTv = require(root, R.id.backProgressTv);
        validToLayout = require(root, R.id.validToLayout);
        formCard = require(root, R.id.formCard);
        photoCard = require(root, R.id.photoCard);
        longTermCb = require(root, R.id.longTermCb);
        frontPhotoIv = require(root, R.id.frontPhotoIv);
        backPhotoIv = require(root, R.id.backPhotoIv);
        submitBtn = require(root, R.id.submitBtn);
        submitProgress = require(root, R.id.submitProgress);
    }

    @NonNull
    public static ActivityRealNameSubmitBinding inflate(@NonNull LayoutInflater inflater) {
        // The parent is null and attachToRoot is false, so the returned root is free to be passed
        // to setContentView or added to a container.
        return bind(inflater.inflate(R.layout.activity_real_name_submit, null, false));
    }

    @NonNull
    public static ActivityRealNameSubmitBinding bind(@NonNull View view) {
        return new ActivityRealNameSubmitBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
