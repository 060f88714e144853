/*
 * Checks which of the requested permissions are missing. If none are, it grants at once; otherwise
 * it adds a headless RequestFragment that launches the system request, reports through the
 * callback and then removes itself. The activity passed in must be a FragmentActivity, because the
 * fragment is added through its support fragment manager.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Asks for runtime permissions; the callback hears whether all were granted. */
public final class PermissionHelper {
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    public interface PermissionCallback {
        void onGranted(boolean granted);

        void onDenied(boolean isPermanentlyDenied);
    }

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /** Grants at once what is held already; else asks the user, and shows the rationale on a refusal. */
    public void request(PermissionCallback callback, Activity activity, String rationale, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not yet held are asked for: with camera and microphone requested
            // and camera already held, the dialog asks for the microphone alone.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.rationale = rationale;
        fragment.permissions = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    /** A headless fragment that holds the permission request and removes itself with the answer. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String rationale;
        String[] permissions;
        /**
         * Registered as a field initialiser because an activity-result launcher has to be
         * registered before the fragment is created; the launch itself waits until onCreate.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment recreated by the system comes back through its no-argument constructor
            // with these fields unset, so it removes itself without asking.
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            // An empty result map counts as a refusal, and so does any single false entry.
            boolean granted = !result.isEmpty() && !result.containsValue(false);
            if (granted) {
                callback.onGranted(true);
            } else {
                boolean permanently = false;
                for (Map.Entry<String, Boolean> e : result.entrySet()) {
                    // A refused permission for which Android no longer offers a rationale counts
                    // as permanently denied, and one such entry marks the whole answer.
                    if (!e.getValue() && !shouldShowRequestPermissionRationale(e.getKey())) permanently = true;
                }
                Toast.makeText(requireContext(), rationale, Toast.LENGTH_LONG).show();
                callback.onDenied(permanently);
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
