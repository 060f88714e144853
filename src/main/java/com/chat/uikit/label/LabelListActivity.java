/*
 * Shows the signed-in user's labels. initData asks LabelModel for them and, on success, inflates
 * one row per label into labelList, showing the empty text only when no labels come back. A
 * failure shows the server's message as a toast.
 */
package com.chat.uikit.label;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.test.demo2.R;

import java.util.List;

import app.network.ApiCallback;
import databinding.ActLabelListBinding;

/** The user's labels, each with its contacts. */
public class LabelListActivity extends WKBaseActivity<ActLabelListBinding> {

    @Override
    protected ActLabelListBinding getViewBinding() {
        return ActLabelListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.tag);
    }

    @Override
    protected void initData() {
        LabelModel.getInstance().loadLabels(new ApiCallback<List<LabelModel.Label>>() {
            @Override
            public void onSuccess(List<LabelModel.Label> labels) {
                wkVBinding.emptyTv.setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
                for (LabelModel.Label label : labels) {
                    // The row takes labelList as parent for its layout params but is attached only
                    // by the addView below, since attachToRoot is false. Its title passes the
                    // label's name and member count (a label with 3 contacts passes 3), and its
                    // info line joins the names with "、".
                    View row = getLayoutInflater().inflate(R.layout.item_team_row, wkVBinding.labelList, false);
                    ((TextView) row.findViewById(R.id.nameTv)).setText(getString(R.string.label_name_format, label.name, label.members.size()));
                    ((TextView) row.findViewById(R.id.infoTv)).setText(TextUtils.join("、", label.members));
                    wkVBinding.labelList.addView(row);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
