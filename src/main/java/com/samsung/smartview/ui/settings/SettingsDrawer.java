/*
 * Runs a left-side settings drawer inside a host activity, and initUi must run first, once the
 * activity's views exist. initUi looks up app services through getSystemService, binds the drawer,
 * hooks a toggle whose slide callback shifts the main layout sideways, and wires each entry to one
 * shared touch listener for pressed highlighting, leaving the drawer closed. Clicks return through
 * onClick, which closes the drawer and then opens an activity, a dialog or a view intent for that
 * entry. Connect, home and party clicks go to the host activity instead, so the activity must
 * implement View.OnClickListener. The touch listener and resetSelectionFromSettingsItem share the
 * fields text, text2, layout, image and the two drawable ids, which point at the last pressed
 * entry.
 */
package com.samsung.smartview.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.smartview.kpi.KpiService;
import com.samsung.smartview.kpi.SmartViewConstants;
import com.samsung.smartview.partymode.control.MultiScreenController;
import com.samsung.smartview.partymode.control.PartyModeResponse;
import com.samsung.smartview.partymode.control.PartyModeSupportRequestCallback;
import com.samsung.smartview.service.discovery.DeviceDiscoveryService;
import com.samsung.smartview.service.network.wifi.CustomWifiManager;
import com.samsung.smartview.ui.dialog.CachedDialogListeners;
import com.samsung.smartview.ui.dialog.messagedialog.MessageDialog;
import com.samsung.smartview.ui.dialog.voicedialog.TermsConditionsDialog;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.MediaUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

/**
 * Handles clicks for the drawer's own entries and for the settings, cancel and dummy views; the
 * fields below hold views bound once in initUi.
 */
public class SettingsDrawer implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(SettingsDrawer.class.getName());
    /**
     * The same string is the key of the listener registered in initUi and the tag of the dialog
     * shown in showSendErrorReportDialog, so the two uses must stay equal.
     */
    private static final String DIALOG_TAG_SEND_ERROR_REPORT = "DIALOG_TAG_SEND_ERROR_REPORT_SETTINGS";

    /**
     * Opened by the privacy policy entry through an ACTION_VIEW intent in startActivity.
     */
    private static final String URL_PRIVACY_POLICY = "https://account.example/membership/pp";
    /**
     * market: URI opened by the version entry; it points at the store page for this app's package.
     */
    private static final String URL_LATEST_APK = "market://details?id=com.samsung.smartviewad";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Activity activity;
    private LinearLayout openSrc, privacyPolicy, errorReport,
            photoResolution, connect, home, party, quickConnect, termsCondition;
    private ToggleButton resolutionToggleButton;
    private String mdeviceName;
    /**
     * Set by resetSelectionFromSettingsItem: true after a move leaves the pressed entry, which
     * makes ACTION_UP skip performClick. The reset at ACTION_UP sets it back to false for the next
     * gesture.
     */
    private boolean isMovedOutside = false;
    private Typeface typeFace = null;
    /**
     * Computed once when the class loads, from the phone or tablet dimension. The main layout
     * moves by X_OFFSET times the slide offset, so a half-open drawer (0.5) moves it by half this
     * width.
     */
    private static final int X_OFFSET = CompatibilityUtils.isPhone() ? ResourceUtils.getDimension(R.dimen.dimen_288dp_w) : ResourceUtils.getDimension(R.dimen.dimen_420dp_w);
    private TextView tvHome, tvParty, tvConnect, tvPhotoResolution, tvOpenSrc, tvError, tvPrivacy, tvQuickConnect, tvVersion, tvTermsCondition;
    private ImageView ivHome, ivParty, ivConnect, ivOpenSrc, ivPrivacy, ivPhotoResolution, ivError, ivTermsCondition;
    private View settings, dummyView;
    /**
     * text, layout and image point at the entry currently pressed; text2 is only set for the quick
     * connect entry, where it is the version label.
     */
    private TextView text, text2;
    private LinearLayout layout;
    private ImageView image;
    private CompanionSharedPreferences companionSharedPreferences;
    private int mStart = 1;
    private View mainView;
    /**
     * Bounds of the pressed entry in its parent's coordinates, captured at ACTION_DOWN and tested
     * on each ACTION_MOVE.
     */
    private Rect viewArea;
    /**
     * Drawables swapped in on press and restored on reset for the entry that image points at.
     */
    private int imagePressedId, imageNormalId;
    private KpiService kpiService;
    private CachedDialogListeners cachedDialogListeners;

    public SettingsDrawer(Activity activity) {
        this.activity = activity;
    }

    /**
     * One listener for every entry: it maps the touched view's id to that entry's views and
     * drawables, overwriting the shared fields, then reacts to the action. Returning true consumes
     * the whole gesture, so the click reaches the entry's OnClickListener only through
     * performClick on ACTION_UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Cleared first so only the quick connect branch leaves a second label to style.
            text2 = null;
            if (view.getId() == R.id.ll_home) {
                text = tvHome;
                layout = home;
                image = ivHome;
                imagePressedId = R.drawable.sv_setting_home_ic_pre;
                imageNormalId = R.drawable.sv_setting_home_ic;
            } else if (view.getId() == R.id.ll_party) {
                text = tvParty;
                layout = party;
                image = ivParty;
                imagePressedId = R.drawable.sv_setting_party_ic_pre;
                imageNormalId = R.drawable.sv_setting_party_ic;
            } else if (view.getId() == R.id.ll_photo_resolution) {
                text = tvPhotoResolution;
                layout = photoResolution;
                image = ivPhotoResolution;
                imagePressedId = R.drawable.sv_setting_photo_ic_pre;
                imageNormalId = R.drawable.sv_setting_photo_ic;
            } else if (view.getId() == R.id.ll_connect_to_tv) {
                text = tvConnect;
                layout = connect;
                image = ivConnect;
                imagePressedId = R.drawable.sv_setting_cnt_ic_pre;
                imageNormalId = R.drawable.sv_setting_cnt_ic;
            } else if (view.getId() == R.id.ll_oepn_src_license) {
                text = tvOpenSrc;
                layout = openSrc;
                image = ivOpenSrc;
                imagePressedId = R.drawable.sv_setting_license_ic_pre;
                imageNormalId = R.drawable.sv_setting_license_ic;
            } else if (view.getId() == R.id.ll_error_report) {
                text = tvError;
                layout = errorReport;
                image = ivError;
                // The error report entry uses different icons on tablets and phones.
                if (CompatibilityUtils.isTablet()) {
                    imagePressedId = R.drawable.sv_setting_contact_ic_pre;
                    imageNormalId = R.drawable.sv_setting_contact_ic;
                } else {
                    imagePressedId = R.drawable.sv_setting_send_report_ic_pre;
                    imageNormalId = R.drawable.sv_setting_send_report_ic;
                }
            } else if (view.getId() == R.id.ll_privacy_policy) {
                text = tvPrivacy;
                layout = privacyPolicy;
                image = ivPrivacy;
                imagePressedId = R.drawable.sv_setting_privacy_ic_pre;
                imageNormalId = R.drawable.sv_setting_privacy_ic;
            } else if (view.getId() == R.id.ll_terms_condition) {
                text = tvTermsCondition;
                layout = termsCondition;
                image = ivTermsCondition;
                imagePressedId = R.drawable.sv_setting_terms_conditions_ic_pre;
                imageNormalId = R.drawable.sv_setting_terms_conditions_ic;
            } else if (view.getId() == R.id.ll_samsung_qk_connect) {
                text = tvQuickConnect;
                text2 = tvVersion;
                layout = quickConnect;
                // Quick connect has no icon, so press and reset skip the image swap; the drawable
                // ids keep whatever the last entry set.
                image = null;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Parent coordinates, matching the left, top, right and bottom the view
                    // reports.
                    viewArea = new Rect(view.getLeft(),
                            view.getTop(), view.getRight(),
                            view.getBottom());
                    typeFace = ResourceUtils.getRegularTypeFace();
                    text.setTypeface(typeFace);
                    text.setTextColor(activity.getResources()
                            .getColor(R.color.COLOR_2E7ED0));
                    if (text2 != null) {
                        text2.setTypeface(typeFace);
                        text2.setTextColor(activity.getResources()
                                .getColor(R.color.COLOR_2E7ED0));
                    }

                    layout.setBackgroundColor(activity.getResources().getColor(
                            R.color.COLOR_262E7ED0));
                    if (image != null) {
                        image.setImageResource(imagePressedId);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event x and y are relative to the view, so adding its left and top puts them
                    // in the same frame as viewArea. For an entry spanning top 200 to bottom 260,
                    // a move to y 70 tests 270, which is outside, and clears the highlight.
                    if (!viewArea.contains(
                            view.getLeft() + (int) event.getX(), view.getTop()
                                    + (int) event.getY())) {
                        resetSelectionFromSettingsItem(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a gesture that never left the entry counts as a click.
                    if (!isMovedOutside) {
                        view.performClick();
                    }
                    resetSelectionFromSettingsItem(false);
                    text2 = null;
                    break;
                // Nothing is done here; the scroll listeners set in initUi clear the highlight
                // instead.
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            return true;
        }

    };
    /**
     * Button handler for the error report dialog; only the positive button sends the report, any
     * other button does nothing.
     */
    private View.OnClickListener sendErrorReportDialogListener = v -> {
        switch (v.getId()) {
            case R.id.common_message_dialog_btn_positive:
                MediaUtils.sendErrorReport(activity, activity.getResources().getString(R.string.MAPP_SID_SEND_REPORT));
                break;

            default:
                break;
        }
    };

    /**
     * Must run before any other public method, since it sets every field they use. The custom
     * names passed to getSystemService must resolve to the cast types, or the casts fail.
     */
    public void initUi() {
        companionSharedPreferences = new CompanionSharedPreferences(activity);
        cachedDialogListeners = (CachedDialogListeners) activity.getSystemService("com.samsung.companion.COMPANION_CACHED_DIALOG_LISTENERS");
        cachedDialogListeners.putListener(DIALOG_TAG_SEND_ERROR_REPORT, sendErrorReportDialogListener);
        kpiService = (KpiService) activity.getSystemService("com.samsung.companion.APP_KPI_SERVICE");
        settings = activity.findViewById(com.pv.twonky.R.id.settings);
        dummyView = activity.findViewById(R.id.dummy_home);
        mainView = (RelativeLayout) activity.findViewById(R.id.main_layout);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Lock modes restrict user gestures only; the openDrawer and closeDrawer calls in this
        // class still move the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        drawerLayout.setFocusableInTouchMode(false);
        // A transparent scrim keeps the content beside the drawer undimmed while it is shifted.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.drawable.sv_cm_ab_ic_menu_nor,
                R.string.MAPP_SID_SMART_VIEW_2_0, R.string.MAPP_SID_SMART_VIEW_2_0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                // When fully open, the settings button is hidden and the cancel icon and dummy
                // view take its place.
                super.onDrawerOpened(drawerView);
                settings.setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                settings.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Every slide step restores the closed-state visibility and moves the main layout
                // with the drawer. bringChildToFront keeps the drawer drawn above the translated
                // layout, and requestLayout applies the new child order.
                super.onDrawerSlide(drawerView, slideOffset);
                activity.findViewById(R.id.iv_cancel).setVisibility(View.INVISIBLE);
                settings.setVisibility(View.VISIBLE);
                dummyView.setVisibility(View.GONE);
                mainView.setTranslationX(X_OFFSET * slideOffset);
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }
        };
        // Registers the toggle as the drawer's listener, so the overridden callbacks above run on
        // every open, close and slide.
        drawerLayout.setDrawerListener(drawerToggle);
        initSettingsOption();
        // The drawer starts closed after the entries are wired.
        closeSettingsDrawer();
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.ll_settings_drawer);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Any scroll clears the pressed highlight, since the finger no longer rests on the
                // entry.
                resetSelectionFromSettingsItem(false);
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetSelectionFromSettingsItem(false);
                }
                // Returning false lets the ScrollView keep handling the touch and scroll as usual.
                return false;
            }
        });
        // re-initialise the party mode options once party mode support is confirmed
        MultiScreenController.getInstance().setPartyModeSupportListener(new PartyModeSupportRequestCallback() {

            @Override
            public void onSuccess(PartyModeResponse success) {
                // Support is checked again rather than assumed from the response; the view changes
                // are posted because views may only be touched on the UI thread.
                if (MultiScreenController.getInstance().isPartyModeSupported()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPartyModeOptions();
                        }
                    });
                }
            }

            // Errors are ignored, so the home and party entries keep the visibility set during
            // initUi.
            @Override
            public void onError(PartyModeResponse error) {
            }
        });
    }

    /**
     * Restores the light typeface, dark text, transparent background and normal icon of the last
     * pressed entry. The fields are not cleared, so repeated calls, one per scroll event, reapply
     * the same styling to the same views. The flag is stored for the ACTION_UP check.
     */
    private void resetSelectionFromSettingsItem(boolean isItMovedOutside) {

        isMovedOutside = isItMovedOutside;
        typeFace = ResourceUtils.getLightTypeFace();
        if (text != null) {
            text.setTypeface(typeFace);
            text.setTextColor(activity.getResources().getColor(
                    R.color.COLOR_E6000000));
        }
        if (text2 != null) {
            text2.setTypeface(typeFace);
            text2.setTextColor(activity.getResources().getColor(
                    R.color.COLOR_E6000000));
        }
        if (layout != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (image != null) {
            image.setImageResource(imageNormalId);
        }
    }

    /**
     * Binds every entry view by id and attaches click and touch listeners; it reads the settings
     * field, so it must run after initUi sets that field.
     */
    private void initSettingsOption() {
        tvHome = (TextView) activity.findViewById(R.id.tv_home);
        tvParty = (TextView) activity.findViewById(R.id.tv_party);
        tvConnect = (TextView) activity.findViewById(R.id.tv_connect_tv);
        tvPhotoResolution = (TextView) activity.findViewById(R.id.tv_photo_resolution);
        tvOpenSrc = (TextView) activity.findViewById(R.id.tv_open_src);
        tvError = (TextView) activity.findViewById(R.id.tv_error_report);
        tvPrivacy = (TextView) activity.findViewById(R.id.tv_privacy_policy);
        tvTermsCondition = (TextView) activity.findViewById(R.id.tv_terms_condition);
        tvQuickConnect = (TextView) activity.findViewById(R.id.tv_quick_connect);
        tvVersion = (TextView) activity.findViewById(R.id.tv_version);

        ivHome = (ImageView) activity.findViewById(R.id.iv_home);
        ivParty = (ImageView) activity.findViewById(R.id.iv_party);
        ivConnect = (ImageView) activity.findViewById(R.id.iv_connect);
        ivOpenSrc = (ImageView) activity.findViewById(R.id.iv_license);

        ivPhotoResolution = (ImageView) activity.findViewById(R.id.iv_photo_resolution);
        ivError = (ImageView) activity.findViewById(R.id.iv_error_report);
        ivPrivacy = (ImageView) activity.findViewById(R.id.iv_privacy);
        ivTermsCondition = (ImageView) activity.findViewById(R.id.iv_terms_condition);

        home = (LinearLayout) activity.findViewById(R.id.ll_home);
        party = (LinearLayout) activity.findViewById(R.id.ll_party);
        connect = (LinearLayout) activity.findViewById(R.id.ll_connect_to_tv);
        photoResolution = (LinearLayout) activity.findViewById(R.id.ll_photo_resolution);
        openSrc = (LinearLayout) activity.findViewById(R.id.ll_oepn_src_license);
        errorReport = (LinearLayout) activity.findViewById(R.id.ll_error_report);
        privacyPolicy = (LinearLayout) activity.findViewById(R.id.ll_privacy_policy);
        termsCondition = (LinearLayout) activity.findViewById(R.id.ll_terms_condition);
        quickConnect = (LinearLayout) activity.findViewById(R.id.ll_samsung_qk_connect);

        settings.setOnClickListener(this);
        activity.findViewById(R.id.iv_cancel).setOnClickListener(this);
        activity.findViewById(R.id.dummy_view).setOnClickListener(this);
        initPartyModeOptions();

        initVoiceOption();
        // Connect clicks go to the host activity, which must be a View.OnClickListener or this
        // cast throws ClassCastException.
        connect.setOnClickListener((View.OnClickListener) activity);
        connect.setOnTouchListener(touchListener);
        photoResolution.setOnClickListener(this);
        photoResolution.setOnTouchListener(touchListener);
        openSrc.setOnClickListener(this);
        openSrc.setOnTouchListener(touchListener);
        errorReport.setOnClickListener(this);
        errorReport.setOnTouchListener(touchListener);
        privacyPolicy.setOnClickListener(this);
        privacyPolicy.setOnTouchListener(touchListener);
        termsCondition.setOnClickListener(this);
        termsCondition.setOnTouchListener(touchListener);
        quickConnect.setOnClickListener(this);
        quickConnect.setOnTouchListener(touchListener);
        // The network, TV name and version labels are filled once here; resetTextForLocalisation
        // refreshes only the network label.
        loadssid();
        loadNetworkInfo();
        tvVersion.setText(MediaUtils.getAppVersion(activity));

    }

    /**
     * Home and party are shown and wired only when party mode is supported and storage write
     * permission is granted; otherwise both are hidden. Listeners attached by an earlier call stay
     * on the views after they are hidden.
     */
    public void initPartyModeOptions() {
        if (MultiScreenController.getInstance().isPartyModeSupported() && isPermissionGivenForStorage()) {
            activity.findViewById(com.pv.twonky.R.id.home).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.party).setVisibility(View.VISIBLE);
            home.setOnClickListener((View.OnClickListener) activity);
            home.setOnTouchListener(touchListener);
            party.setOnClickListener((View.OnClickListener) activity);
            party.setOnTouchListener(touchListener);
        } else {
            activity.findViewById(com.pv.twonky.R.id.home).setVisibility(View.GONE);
            activity.findViewById(R.id.party).setVisibility(View.GONE);

        }
    }

    /**
     * The stored year is a numeric string compared with enum ordinals; terms and conditions show
     * only for the two listed 2016 device types with voice support. A null or non-numeric stored
     * value makes Integer.valueOf throw NumberFormatException.
     */
    public void initVoiceOption() {
        String deviceYear = companionSharedPreferences.getDeviceYear();

        if ((Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal() || Integer.valueOf(deviceYear) == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal()) && MultiScreenController.getInstance().isVoiceSupported()) {
            activity.findViewById(R.id.terms_condition).setVisibility(View.VISIBLE);

        } else {
            activity.findViewById(R.id.terms_condition).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the network label only when the app's Wi-Fi service reports a connection; otherwise
     * the label keeps its earlier text.
     */
    private void loadssid() {
        String networkSSID = null;
        CustomWifiManager companionWifiManager = (CustomWifiManager) activity.getSystemService("com.samsung.companion.WIFI_SERVICE");
        if ((companionWifiManager).getWifiNetworkInfo().isConnected()) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(activity.WIFI_SERVICE);
            networkSSID = wifiManager.getConnectionInfo().getSSID();
            if (networkSSID != null) {
                // The platform returns the SSID wrapped in double quotes when it is valid UTF-8,
                // so quotes are removed: "\"HomeNet\"" becomes HomeNet.
                networkSSID = networkSSID.replace("\"", "");
                ((TextView) activity.findViewById(R.id.tv_network_ssid)).setText(activity.getResources().getString(R.string.MAPP_SID_MIX_CONNECT_NETWORK) + " " + networkSSID);
            }
        }
    }

    private void loadNetworkInfo() {
        // show the name of the connected TV
        DeviceDiscoveryService companionDiscoveryService = (DeviceDiscoveryService) activity.getSystemService("com.samsung.companion.DISCOVERY_SERVICE");
        // The TV is looked up by the UDN saved in preferences; a null result leaves both TV labels
        // unchanged.
        TVINFO tvInfo = companionDiscoveryService.getDeviceRegistry().getDevice(companionSharedPreferences.getDeviceUdn());

        if (tvInfo != null) {
            // The isEmpty check guards charAt(0). Only a name starting with a space is trimmed,
            // and then all leading whitespace goes: "  Living Room" becomes "Living Room". A name
            // starting with a tab is kept as it is.
            if (!tvInfo.m_szName.isEmpty() && tvInfo.m_szName.charAt(0) == ' ') {
                mdeviceName = tvInfo.m_szName.replaceAll("^\\s+", "");
            } else {
                mdeviceName = tvInfo.m_szName;
            }
            ((TextView) activity.findViewById(R.id.tv_tv_name)).setText(activity.getResources().getString(R.string.COM_SID_TV) + " : ");
            ((TextView) activity.findViewById(R.id.tv_tv_name_container)).setText(mdeviceName);
        }

    }

    public void closeSettingsDrawer() {
        // Gravity.LEFT matches a drawer laid out on the left edge.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * The drawer is closed first for every click, so the cancel and dummy case only repeats that
     * close, and the settings case reopens it right away.
     */
    @Override
    public void onClick(View v) {
        closeSettingsDrawer();
        switch (v.getId()) {

            case R.id.iv_cancel:
            case R.id.dummy_view:
                closeSettingsDrawer();
                break;
            case com.pv.twonky.R.id.settings:
                openSettingsDrawer();
                break;
            case R.id.ll_photo_resolution:
                startPhotoResolutionSetting();
                break;
            case R.id.ll_oepn_src_license:
                // Each menu KPI log sends the event's id and name with an empty detail string.
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_LICENSE_INFO.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_LICENSE_INFO.name, "");
                startOpenSrcLicenseActivity();
                break;
            case R.id.ll_error_report:
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_ERROR_REPORT.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_ERROR_REPORT.name, "");
                showSendErrorReportDialog();
                break;
            case R.id.ll_privacy_policy:
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_PRIVACY_POLICY.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_PRIVACY_POLICY.name, "");
                startActivity(URL_PRIVACY_POLICY);
                break;
            case R.id.ll_terms_condition:
                showTermsConditionDialog();
                break;
            case R.id.ll_samsung_qk_connect:
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_MENU_VERSION_INFO.id, SmartViewConstants.KPI_EVENT.EVENT_MENU_VERSION_INFO.name, "");
                startActivity(URL_LATEST_APK);
                break;
            default:
                break;

        }
    }

    /**
     * Opens any URL through ACTION_VIEW; it is used for both the privacy policy page and the store
     * page.
     */
    private void startActivity(String url) {
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
        privacyIntent.setData(Uri.parse(url));
        activity.startActivity(privacyIntent);
    }

    private void startPhotoResolutionSetting() {
        // Phone and tablet layouts use separate activity classes.
        Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? PhotoResolutionSettingPhone.class : PhotoResolutionSettingTablet.class);
        activity.startActivity(intent);
        // Called right after startActivity so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private void startOpenSrcLicenseActivity() {
        Intent intent = new Intent(activity, CompatibilityUtils.isPhone() ? OpenSourceLicenseActivityPhone.class : OpenSourceLicenseActivityTablet.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private void showTermsConditionDialog() {
        TermsConditionsDialog termsConditionsDialog = new TermsConditionsDialog(activity);
        // Shown with a single-space tag, unlike the error report dialog.
        termsConditionsDialog.show(activity.getFragmentManager(), " ");
    }

    private void showSendErrorReportDialog() {
        MessageDialog errorMessageDialog = new MessageDialog();
        errorMessageDialog.message(R.string.MAPP_SID_SEND_ERROR_MESSAGE);
        errorMessageDialog.positiveButton(R.string.MAPP_SID_I_AGREE);
        errorMessageDialog.negativeButton(R.string.COM_SID_CANCEL);
        // The tag matches the key registered in initUi, so it pairs this dialog with
        // sendErrorReportDialogListener.
        errorMessageDialog.show(activity.getFragmentManager(), DIALOG_TAG_SEND_ERROR_REPORT);
    }

    public void openSettingsDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Exposes the drawer so the host activity can query or drive it directly.
     */
    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    /**
     * Reapplies entry labels from resources after a language change; the network label is rebuilt
     * because it joins a string resource with the SSID.
     */
    public void resetTextForLocalisation() {
        tvHome.setText(R.string.COM_TV_SID_HOME);
        tvParty.setText(R.string.MAPP_SID_PARTY_MODE);
        tvConnect.setText(R.string.MAPP_SID_CHANGE_TV);
        tvPhotoResolution.setText(R.string.MAPP_SID_PHOTO_RESOULTION_SETTINGS);
        tvOpenSrc.setText(R.string.COM_SID_OPEN_SOURCE_LICENSE);
        tvError.setText(R.string.MAPP_SID_SEND_REPORT);
        tvPrivacy.setText(R.string.COM_TV_SID_PRIVACY_POLICY_KR_BLANK);
        tvTermsCondition.setText(R.string.MAPP_SID_VOICE_TERMS_AND_CONDITIONS);
        tvQuickConnect.setText(R.string.COM_SAMSUNG_SMART_VIEW);
        loadssid();
    }

    /**
     * PermissionChecker may also report a denial through app ops; only PERMISSION_GRANTED counts
     * as given. The logged flag is the same boolean the method returns.
     */
    private boolean isPermissionGivenForStorage() {
        int storageRead = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logger.info(("Permission for external storage in settings drawer : " + (storageRead == PackageManager.PERMISSION_GRANTED)));
        return storageRead == PackageManager.PERMISSION_GRANTED;

    }

}
