package baseres;

import com.test.demo2.R;

/** The text of a button while its request runs. */
public final class SubmittingStringRes {
    public static final int submitting = R.string.submitting;
}
