package baseres;

import com.test.demo2.R;

/** Window styles of dialogs. */
public final class DialogStyleRes {
    public static final int AlertDialogAnimation = R.style.AlertDialogAnimation;
}
