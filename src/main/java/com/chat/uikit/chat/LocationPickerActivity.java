/*
 * Lets the user choose a point on an in-page map and returns its latitude, longitude and address
 * to the caller as the activity result. A point can come from four places: the device location, a
 * map click or marker drag reported through the JavaScript bridge, typed coordinates, or an
 * address search. Each one fills the coordinate fields and moves the marker. The coordinate fields
 * are the shared state that later steps read back: address lookups check them before writing, the
 * location timeout checks them, and Done parses them. Marker moves made before the page has loaded
 * are held in pendingCoords and replayed once loading finishes.
 */
package com.chat.uikit.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.PermissionHelper;
import ui.ToastHelper;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import databinding.LocationPickerBinding;

import res.StringRes;

public class LocationPickerActivity extends WKBaseActivity<LocationPickerBinding> {

    /**
     * Main-thread handler that background geocoder threads and OkHttp callbacks post to, since
     * views may only be touched there; it also runs the location timeout.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Set once the map page finishes loading; until then setMarker does not exist in the page, so
     * marker moves are cached instead of evaluated.
     */
    private boolean pageLoaded = false;
    /**
     * Holds at most one point, the latest; earlier pending points are overwritten and never reach
     * the map.
     */
    private double[] pendingCoords = null;

    private LocationListener locationListener;
    private Runnable timeoutRunnable;
    /**
     * Guards against registering a second listener when Locate is pressed while updates are still
     * running, and lets stopLocationUpdates run its cleanup only once.
     */
    private boolean locating = false;

    // JS bridge: map onLocationPicked(lat, lng) / marker moved
    private class JsBridge {
        @JavascriptInterface
        public void onLocationPicked(double lat, double lng) {
            // JavaScript interface methods are called on a WebView background thread, so the
            // update is moved to the UI thread before any view is touched.
            runOnUiThread(() -> updateCoordinates(lat, lng));
        }

        private void updateCoordinates(double lat, double lng) {
            // Goes through the common path, so a map click also rewrites the fields, re-sends the
            // marker position and starts a fresh address lookup.
            setCoordinates(lat, lng);
        }
    }

    @Override
    protected LocationPickerBinding getViewBinding() {
        return LocationPickerBinding.inflate(getLayoutInflater());
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(StringRes.wk_done);
    }

    @Override
    protected void initListener() {
        wkVBinding.locateBtn.setOnClickListener(this::onLocateButtonClick);
        wkVBinding.btnConfirmCoords.setOnClickListener(this::onConfirmCoordinatesClick);
        wkVBinding.btnSearch.setOnClickListener(this::onSearchClick);
    }

    @Override
    protected void initView() {
        setupWebView();
        // Asking for permission at startup begins locating at once when it is granted, without
        // waiting for the user to press Locate.
        requestLocationPermission();
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.wk_location_pick_map);
    }

    /**
     * Initialize WebView: enable JavaScript and DomStorage, register JS bridge, set WebViewClient to push pending coordinates after page load;
     * load map HTML and keep the parent from intercepting touches on the map.
     */
    private void setupWebView() {
        WebView webView = wkVBinding.mapWebView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Register JS bridge
        webView.addJavascriptInterface(new JsBridge(), "Android");

        // Keep the parent view from intercepting drag gestures on the map
        webView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Only the parent's interception is blocked; the listener returns false so the
                // WebView still receives and handles the gesture itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set before the pending check so that the replay below reaches evaluateJavascript
                // instead of being stored again.
                pageLoaded = true;
                // If locate/search happens before load, there will be pending coords, push to map once page is ready
                if (pendingCoords != null) {
                    pushMarkerToMap(pendingCoords[0], pendingCoords[1]);
                    pendingCoords = null;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // The inline HTML is loaded under an HTTP base URL rather than as a bare data page; its
        // scripts, styles and tiles are fetched from the absolute URLs written in the markup.
        webView.loadDataWithBaseURL("https://unpkg.com", buildMapHtml(),
                "text/html", "UTF-8", null);
    }

    /**
     * The page starts with the marker at a fixed default point. Both the end of a drag and a map
     * click report the new position to Android.onLocationPicked, and setMarker(lat, lng) is the
     * entry point the activity calls to move the marker and recenter the map at the current zoom.
     */
    private String buildMapHtml() {
        // Leaflet map with OpenStreetMap tiles; reports marker moves through Android.onLocationPicked
        return "<!DOCTYPE html><html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<link rel=\"stylesheet\" href=\"https://unpkg.com/leaflet@1.9.4/dist/leaflet.css\"/>" +
                "<script src=\"https://unpkg.com/leaflet@1.9.4/dist/leaflet.js\"></script>" +
                "<style>html,body,#map{height:100%;margin:0;padding:0;}</style>" +
                "</head><body><div id=\"map\"></div><script>" +
                "var map=L.map('map').setView([39.9042,116.4074],12);" +
                "L.tileLayer('https://tile.openstreetmap.org/{z}/{x}/{y}.png',{maxZoom:19,attribution:'\u00a9 OpenStreetMap'}).addTo(map);" +
                "var marker=L.marker([39.9042,116.4074],{draggable:true}).addTo(map);" +
                "marker.on('dragend',function(){var p=marker.getLatLng();Android.onLocationPicked(p.lat,p.lng);});" +
                "map.on('click',function(e){marker.setLatLng(e.latlng);Android.onLocationPicked(e.latlng.lat,e.latlng.lng);});" +
                "function setMarker(lat,lng){marker.setLatLng([lat,lng]);map.setView([lat,lng],map.getZoom());}" +
                "</script></body></html>";
    }

    private void onLocateButtonClick(View v) {
        requestLocationPermission();
    }

    private void onConfirmCoordinatesClick(View v) {
        // Returns null for blank, unparsable or out-of-range text, so any of these shows the
        // invalid-coordinate toast and leaves the map unchanged.
        double[] coords = parseInputCoordinates();
        if (coords == null) {
            ToastHelper.getInstance().show(getString(StringRes.wk_coordinate_invalid));
            return;
        }
        pushMarkerToMapOrStore(coords[0], coords[1]);
        reverseGeocodeAsync(coords[0], coords[1]);
    }

    private void onSearchClick(View v) {
        // Surrounding spaces are trimmed, so a query made only of spaces counts as empty and no
        // request is sent.
        String query = wkVBinding.etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            ToastHelper.getInstance().show(getString(StringRes.wk_location_input_search));
            return;
        }
        searchAddress(query);
    }

    private void setCoordinates(double lat, double lng) {
        // Six decimals with Locale.US keep a dot as the decimal separator, so parseDouble can read
        // the value back in any device locale; 39.12345678 is shown as 39.123457.
        wkVBinding.tvLatitude.setText(String.format(Locale.US, "%.6f", lat));
        wkVBinding.tvLongitude.setText(String.format(Locale.US, "%.6f", lng));
        // Clears any earlier locating, failure or permission message once a real point is known.
        wkVBinding.tvLocationStatus.setText("");
        pushMarkerToMapOrStore(lat, lng);
        reverseGeocodeAsync(lat, lng);
    }

    /**
     * Async reverse geocoding: use background thread for synchronous blocking call getFromLocation,
     * then write back to main thread; TextView updated after successful callback,
     * ensure async results overwrite each other only by final input coordinates, avoid stale address.
     */
    private void reverseGeocodeAsync(final double lat, final double lng) {
        // The old point's address is cleared until the lookup names the new one.
        wkVBinding.tvAddress.setText("");
        new Thread(() -> {
            String address = null;
            try {
                Geocoder geocoder = new Geocoder(LocationPickerActivity.this, Locale.getDefault());
                // getFromLocation blocks and can throw, for example without a network or geocoder
                // backend. Any failure or empty result leaves the address empty, because nothing is
                // posted, so Done falls back to the coordinates.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getAddressLine(0))) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception ignored) {
            }
            final String finalAddress = address;
            if (finalAddress != null) {
                // Posting only when a name was found means a failed lookup never clears an address
                // that a newer lookup has already written.
                mainHandler.post(() -> showAddressIfMatches(lat, lng, finalAddress));
            }
        }).start();
    }

    /**
     * Write back address if coordinates already changed (user may have clicked on map or typed again): only show when current input coordinates equal the reverse geocode target coordinates
     */
    private void showAddressIfMatches(double lat, double lng, String address) {
        // Comparing against the fields, not the point that was passed in, lets a late result for
        // an old point be dropped. The tolerance absorbs the six-decimal rounding: 39.1234567 is
        // shown as 39.123457, which differs by 0.0000003 and still matches.
        double[] current = parseInputCoordinates();
        if (current != null && Math.abs(current[0] - lat) < 1e-6 && Math.abs(current[1] - lng) < 1e-6) {
            wkVBinding.tvAddress.setText(address);
        }
    }

    private void searchAddress(String query) {
        // The button stays disabled until one of the callbacks below, or the catch block, enables
        // it again, so only one search runs at a time.
        wkVBinding.btnSearch.setEnabled(false);
        try {
            String encoded = java.net.URLEncoder.encode(query, "UTF-8");
            // The endpoint can be overridden through a stored preference and otherwise defaults to
            // the public OpenStreetMap search service. The query is URL-encoded and the results
            // are capped at five.
            String url = WKSharedPreferencesUtil.getInstance().getStringOrDefault("location_search_url", "https://nominatim.openstreetmap.org/search") + "?format=json&limit=5&q=" + encoded;
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "ChatApp/1.0 (location-picker)")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    mainHandler.post(() -> {
                        wkVBinding.btnSearch.setEnabled(true);
                        ToastHelper.getInstance().show(getString(StringRes.wk_location_search_failed));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws java.io.IOException {
                    // The body is read on the OkHttp thread before the response is closed. An
                    // empty body makes JSONArray throw, which shows the search-failed toast; a
                    // read that fails is reported like a failed request.
                    final String body;
                    try {
                        // A missing body becomes an empty string, which the JSONArray parse below
                        // rejects, so that case also ends in the search-failed toast.
                        body = response.body() != null ? response.body().string() : "";
                    } catch (java.io.IOException e) {
                        response.close();
                        onFailure(call, e);
                        return;
                    }
                    response.close();
                    mainHandler.post(() -> {
                        wkVBinding.btnSearch.setEnabled(true);
                        // Results from the previous search are cleared before the new list is
                        // built, including when the new search finds nothing.
                        wkVBinding.llSearchResults.removeAllViews();
                        try {
                            JSONArray arr = new JSONArray(body);
                            if (arr.length() == 0) {
                                ToastHelper.getInstance().show(getString(StringRes.wk_location_search_no_result));
                                return;
                            }
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                final String displayName = item.optString("display_name");
                                // A result that lacks lat or lon falls back to 0, so it still
                                // appears in the list and moves the marker to latitude 0,
                                // longitude 0.
                                final double lat = item.optDouble("lat", 0);
                                final double lng = item.optDouble("lon", 0);
                                // Entries without a display name are skipped because the name is
                                // the only text a row shows.
                                if (TextUtils.isEmpty(displayName)) continue;
                                TextView itemView = new TextView(LocationPickerActivity.this);
                                itemView.setText(displayName);
                                itemView.setTextSize(14);
                                itemView.setPadding(0, 16, 0, 16);
                                itemView.setOnClickListener(vv -> {
                                    // The search result's own name becomes the address, so this
                                    // path starts no reverse lookup. Any lookup still running is
                                    // written only if its point matches these new fields.
                                    wkVBinding.tvAddress.setText(displayName);
                                    wkVBinding.tvLatitude.setText(String.format(Locale.US, "%.6f", lat));
                                    wkVBinding.tvLongitude.setText(String.format(Locale.US, "%.6f", lng));
                                    pushMarkerToMapOrStore(lat, lng);
                                    wkVBinding.llSearchResults.removeAllViews();
                                });
                                wkVBinding.llSearchResults.addView(itemView);
                            }
                        } catch (Exception ignored) {
                            ToastHelper.getInstance().show(getString(StringRes.wk_location_search_failed));
                        }
                    });
                }
            });
        } catch (Exception ignored) {
            wkVBinding.btnSearch.setEnabled(true);
            ToastHelper.getInstance().show(getString(StringRes.wk_location_search_failed));
        }
    }

    @Override
    protected void rightLayoutClick() {
        String latText = wkVBinding.tvLatitude.getText().toString().trim();
        String lngText = wkVBinding.tvLongitude.getText().toString().trim();
        // Done reads the fields rather than any cached value, so what is returned is whatever they
        // show at this moment, whichever source filled them.
        String addressText = wkVBinding.tvAddress.getText().toString().trim();

        double lat, lng;
        try {
            lat = Double.parseDouble(latText);
            lng = Double.parseDouble(lngText);
        } catch (NumberFormatException e) {
            ToastHelper.getInstance().show(getString(StringRes.wk_coordinate_invalid));
            return;
        }

        // The same range check as parseInputCoordinates; values at the limits, such as 90 or -180,
        // are accepted.
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            ToastHelper.getInstance().show(getString(StringRes.wk_coordinate_invalid));
            return;
        }

        if (TextUtils.isEmpty(addressText)) {
            // With no address known, the coordinates stand in as the address text; 39.9 and 116.4
            // become "39.900000, 116.400000".
            addressText = String.format(Locale.US, "%.6f, %.6f", lat, lng);
        }

        Intent data = new Intent();
        data.putExtra("latitude", lat);
        data.putExtra("longitude", lng);
        data.putExtra("address", addressText);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Push marker to map; if page not yet loaded, cache coordinates, push after onPageFinished.
     */
    private void pushMarkerToMapOrStore(double lat, double lng) {
        if (!pageLoaded) {
            pendingCoords = new double[]{lat, lng};
            return;
        }
        // Locale.US keeps a dot as the decimal separator, so the generated JavaScript call is
        // valid in locales that write a comma; %f gives six decimals.
        String js = String.format(Locale.US, "javascript:setMarker(%f, %f)", lat, lng);
        wkVBinding.mapWebView.evaluateJavascript(js, null);
    }

    private void pushMarkerToMap(double lat, double lng) {
        // Called only after pageLoaded is set to true, so in practice this always reaches the
        // evaluate branch.
        pushMarkerToMapOrStore(lat, lng);
    }

    private double[] parseInputCoordinates() {
        try {
            double lat = Double.parseDouble(wkVBinding.tvLatitude.getText().toString().trim());
            double lng = Double.parseDouble(wkVBinding.tvLongitude.getText().toString().trim());
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (Exception ignored) {
            return null;
        }
    }

    private void requestLocationPermission() {
        PermissionHelper.getInstance().request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean isAllGranted) {
                // Denial through the granted callback is reported in the status line; the onDenied
                // callback below shows nothing.
                if (isAllGranted) {
                    startLocationUpdates();
                } else {
                    wkVBinding.tvLocationStatus.setText(StringRes.wk_location_permission_denied);
                }
            }

            @Override
            public void onDenied(boolean doNotAskAgain) {
            }
        }, this, getString(StringRes.wk_permission_location_tip), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void startLocationUpdates() {
        // Checked again because this method relies on the permission being held at the moment
        // location calls are made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            wkVBinding.tvLocationStatus.setText(StringRes.wk_location_permission_denied);
            return;
        }

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            wkVBinding.tvLocationStatus.setText(StringRes.wk_location_failed);
            return;
        }

        // Show locating status first (before getting coordinates)
        wkVBinding.tvLocationStatus.setText(StringRes.wk_location_locating);

        // Use the newest last known location from GPS or network
        final String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        Location bestLast = null;
        for (String p : providers) {
            try {
                Location loc = manager.getLastKnownLocation(p);
                // Between the two providers' cached fixes, the one with the later timestamp wins;
                // if neither has one, the fields stay as they are until a live update arrives.
                if (loc != null && (bestLast == null || loc.getTime() > bestLast.getTime())) {
                    bestLast = loc;
                }
            } catch (Exception ignored) {
            }
        }
        if (bestLast != null) {
            final double lat = bestLast.getLatitude();
            final double lng = bestLast.getLongitude();
            // A cached fix fills the fields right away. That also means the timeout below will not
            // report failure, even if no live fix ever comes.
            setCoordinates(lat, lng);
        }

        // If already locating, no need to register listener again
        if (locating) return;

        locating = true;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first fix from either provider ends the session: both registrations and the
                // timeout are removed together.
                setCoordinates(location.getLatitude(), location.getLongitude());
                stopLocationUpdates();
            }
        };

        // Register the listener with both providers
        try {
            // Each provider is registered separately, so a provider that is missing or throws does
            // not stop the other from being used.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (Exception ignored) {
        }
        try {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (Exception ignored) {
        }

        // 10 second timeout: if neither last known nor listener succeeds in getting location, prompt failure
        timeoutRunnable = () -> onLocationTimeout();
        mainHandler.postDelayed(timeoutRunnable, 10_000);
    }

    private void onLocationTimeout() {
        stopLocationUpdates();
        // If neither callback succeeded in getting location, prompt failure
        if (TextUtils.isEmpty(wkVBinding.tvLatitude.getText().toString().trim())) {
            wkVBinding.tvLocationStatus.setText(StringRes.wk_location_failed);
        }
    }

    private void stopLocationUpdates() {
        if (!locating) return;
        locating = false;
        // Removing the pending timeout keeps it from firing after a successful fix and overwriting
        // the status.
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && locationListener != null) {
                manager.removeUpdates(locationListener);
            }
        } catch (Exception ignored) {
        }
        locationListener = null;
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped first, so no listener or timeout can write to views after
        // the activity is gone.
        stopLocationUpdates();
        try {
            if (wkVBinding.mapWebView != null) {
                wkVBinding.mapWebView.stopLoading();
                // The WebView is detached from its parent before destroy is called on it; failures
                // during this teardown are ignored so that super.onDestroy still runs.
                ViewGroup parent = (ViewGroup) wkVBinding.mapWebView.getParent();
                if (parent != null) {
                    parent.removeView(wkVBinding.mapWebView);
                }
                wkVBinding.mapWebView.destroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
