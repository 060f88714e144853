/*
 * Gives typed, final references to the views of the location_picker layout: a WebView for the map,
 * a search box and button, coordinate fields with a confirm button, status and address text, and a
 * container for search results. inflate builds a detached tree and passes it to bind; the private
 * constructor casts the LinearLayout root and looks each view up once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/location_picker.xml. */
public final class LocationPickerBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button locateBtn;
    public final Button btnConfirmCoords;
    public final Button btnSearch;
    public final android.webkit.WebView mapWebView;
    public final EditText etSearch;
    /**
     * The coordinate fields are EditText despite the tv prefix, so they accept typed input as well
     * as shown text.
     */
    public final EditText tvLatitude;
    public final EditText tvLongitude;
    public final TextView tvLocationStatus;
    public final TextView tvAddress;
    /**
     * Typed as LinearLayout, so callers can add result rows to it directly as children.
     */
    public final LinearLayout llSearchResults;

    private LocationPickerBinding(View root) {
        rootView = (LinearLayout) root;
        locateBtn = require(root, R.id.locateBtn);
        btnConfirmCoords = require(root, R.id.btnConfirmCoords);
        btnSearch = require(root, R.id.btnSearch);
        mapWebView = require(root, R.id.mapWebView);
        etSearch = require(root, R.id.etSearch);
        tvLatitude = require(root, R.id.tvLatitude);
        tvLongitude = require(root, R.id.tvLongitude);
        tvLocationStatus = require(root, R.id.tvLocationStatus);
        tvAddress = require(root, R.id.tvAddress);
        llSearchResults = require(root, R.id.llSearchResults);
    }

    @NonNull
    public static LocationPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.location_picker, null, false));
    }

    @NonNull
    public static LocationPickerBinding bind(@NonNull View view) {
        return new LocationPickerBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
