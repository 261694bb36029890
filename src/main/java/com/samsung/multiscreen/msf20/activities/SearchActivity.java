/*
 * Runs a search screen for the connected TV. The screen keeps a list of recent searches, shown
 * newest first and stored through DiskCacheManager. A search starts from the keyboard's search
 * action or a tap on a recent entry. The keyword goes in an asynchronous Retrofit request (v3 or
 * v4, chosen by the connected device's m_nModelYear) to the host named in the shared SearchInfo,
 * and the JSON reply is reduced to paired program ids and poster URLs. Each id then gets its own
 * programInfo request, and once all have answered a SearchResultsFragment is shown. The search
 * methods must run before the program-info step, because they set smartTvClient, which that step
 * sends again.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.api.RestService;
import com.samsung.multiscreen.msf20.fragments.SearchResultsFragment;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private ListView recentSearchListView;
    /**
     * Recent searches, newest at index 0. The adapter wraps this same list object, so every change
     * must be followed by adapter.notifyDataSetChanged(). Being static, one list is shared by all
     * instances and reassigned on each init().
     */
    static List<String> values;
    private EditText searchBarEditText;
    private RelativeLayout remoteKeysArea;
    private TextView400 cancelButton;
    private TextView400 clearRecentSearches;
    private ArrayAdapter<String> adapter;
    /**
     * Client header built by the search methods; getSearchResultsInfo sends it again with every
     * program-info request.
     */
    private String smartTvClient = "";
    private final String countryCode = "US";
    private String timeStamp = "";
    private String localTime = "";
    /**
     * The quoted Z is literal text; utcTimeStamp() sets the UTC zone so the output really is UTC.
     */
    private CharSequence dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Formatted by android.text.format.DateFormat in the device's local zone, so the trailing Z
     * here is only copied text; only the v4 request sends it.
     */
    private CharSequence localdateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * The fragment last shown under the tag "SearchResultsFragment", looked up again on each
     * display.
     */
    private Fragment searchResultsFragment;
    /**
     * Base URL of the search request, taken from SearchInfo; getSearchResultsInfo declares its own
     * local host and does not use this field.
     */
    private String host = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    /**
     * Wires the buttons, list and search bar. The values list must be loaded before the adapter is
     * built, because the adapter keeps a reference to that list.
     */
    private void init() {
        remoteKeysArea = (RelativeLayout) findViewById(R.id.rc_remote_layout);
        cancelButton = (TextView400) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSearch();
            }
        });
        clearRecentSearches = (TextView400) findViewById(R.id.search_clear_button);
        clearRecentSearches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-memory list is cleared first; if clearing the disk cache throws, the
                // error is only printed and the screen still shows an empty list.
                values.clear();
                try {
                    DiskCacheManager.getInstance().clearSearchStrings();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
        // A null result from the cache is replaced by an empty list, so the adapter and later
        // contains()/add() calls have a list to work on.
        values = DiskCacheManager.getInstance().getSearchStrings();
        if(values == null)
            values = new ArrayList<String>() {};

        recentSearchListView = (ListView) findViewById(R.id.recent_search_list_view);
        adapter = new ArrayAdapter<String>(this,
                R.layout.search_list_view_row, R.id.search_list_view_single_row, values);
        recentSearchListView.setAdapter(adapter);
        recentSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemValue = (String) recentSearchListView.getItemAtPosition(position);
                // Tapping a recent entry runs it as a new search, which also moves it to the top
                // of the list.
                searchButtonPressed(itemValue);
            }
        });
        searchBarEditText = (EditText) findViewById(R.id.search_edit_text);
        searchBarEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; other actions return false so the
                // EditText's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = searchBarEditText.getText().toString();
                    searchButtonPressed(searchKeyword);
                    return true;
                }
                return false;
            }
        });

        searchBarEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right drawable clears the text
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The tap counts when its raw X lies within a strip as wide as the right
                    // drawable, ending at the field's right edge.
                    if(event.getRawX() >= (searchBarEditText.getRight() - searchBarEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        searchBarEditText.setText("");
                        if(!searchBarEditText.hasFocus())
                            searchBarEditText.requestFocus();
                        // Returning true consumes the touch, so the EditText does not also treat
                        // it as an ordinary tap.
                        return true;
                    }
                }
                return false;
            }
        });
   }

    /**
     * The keyboard is hidden before going back so it does not stay open over the previous screen.
     */
    public void dismissSearch() {
        hideKeyboard();
        onBackPressed();
    }

    /**
     * Starts the request, then updates the recent list while the request runs. The keyword is
     * removed and re-added at index 0, so it appears once, at the top. Example: [a, b, c] searched
     * with "b" becomes [b, a, c].
     */
    public void searchButtonPressed(String searchKeyword) {

        // Chooses v4 when the connected device's m_nModelYear is 10 or more, otherwise v3.
        if (((TVINFO) deviceManager.getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getService()).m_nModelYear >= 10) {
            performSearchV4(searchKeyword);
        } else {
            performSearchV3(searchKeyword);
        }

        if(values.contains(searchKeyword)) {
            values.remove(searchKeyword);
        }
        values.add(0, searchKeyword);
        DiskCacheManager.getInstance().addSearchString(searchKeyword);
        adapter.notifyDataSetChanged();
    }

    /**
     * The two lists are filled inside the asynchronous callback; they are final so the anonymous
     * Callback can capture them.
     */
    private void performSearchV3(final String keyword) {

        final List<String> programIds = new ArrayList<String>();
        final List<String> programImageUrls = new ArrayList<String>();

        hideKeyboard();

        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        // With no SearchInfo, getSearchResultsInfo makes the same null check and returns, so no
        // results fragment appears.
        if (searchInfo == null) {
            getSearchResultsInfo(null, null, keyword);
            return;
        }
        host = searchInfo.getGpmurl();
        // A null, empty or "NULL" (any case) host skips the request and goes straight to an empty
        // results screen.
        if (host != null && !host.isEmpty() && !host.equalsIgnoreCase("NULL")) {
            // The timestamp is taken fresh for each request.
            timeStamp = utcTimeStamp();
            localTime = DateFormat.format(localdateFormat, new Date()).toString();
            String firmcode = searchInfo.getFirmcode();
            // The parts are joined with no separator: firmcode "X" gives
            // "OTN-FW/XT-INFOLINK/XVolt/1.1".
            smartTvClient = "OTN-FW/" + firmcode + "T-INFOLINK/" + firmcode + "Volt/1.1";

            // A new Retrofit instance is built for each search, using the current host as base
            // URL. The Gson converter is registered, but this call's ResponseBody is read as raw
            // text.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RestService service = retrofit.create(RestService.class);
            String language = searchInfo.getLang();
            // The language is cut at its first dot: "en_US.UTF-8" becomes "en_US".
            if (language.contains(".")) {
                language = language.substring(0, language.indexOf('.'));
            }
            String userToken = searchInfo.getAtoken();
            String plugin = searchInfo.getPsid();
            String modelId = searchInfo.getModelid();
            String firmCode = searchInfo.getFirmcode();
            String screen = searchInfo.getScreen();
            String modelGroup = searchInfo.getModelgroup();



            retrofit2.Call<ResponseBody> call = service.searchv3(plugin, smartTvClient, userToken, keyword, countryCode, language, modelId, firmCode, timeStamp, screen, modelGroup);

            // The request runs off the calling thread; the results screen is only reached from
            // inside the callbacks below.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d(TAG, "success");
                    try {

                        // The expected shape is
                        // {"rsp":{"tvcontent":[{"umd_program":{"id":…,"poster":{"images":{"url":…}}}}]}}.
                        // A missing rsp or tvcontent makes getJSONObject/get throw JSONException,
                        // which the outer catch turns into an empty results screen.
                        if (response.body() != null) {
                            String result = response.body().string();
                            JSONObject jObject = new JSONObject(result);
                            if (jObject.getJSONObject("rsp") != null) {
                                JSONObject rspObject = jObject.getJSONObject("rsp");
                                JSONArray tvcontentArray = (JSONArray) rspObject.get("tvcontent");
                                if (tvcontentArray != null && tvcontentArray.length() > 0) {
                                    for (int i = 0; i < tvcontentArray.length(); i++) {
                                        // Each element has its own try, so one bad entry is
                                        // skipped and the remaining entries are still read.
                                        try {
                                            JSONObject element = (JSONObject) tvcontentArray.get(i);
                                            JSONObject umdProgram = element.getJSONObject("umd_program");
                                            if (umdProgram != null && umdProgram.get("id") != null) {
                                                // Ids and image URLs are appended in pairs, so index
                                                // i of both lists describes the same program. A
                                                // missing poster or images adds "" to keep them
                                                // aligned, and optString gives "" when url is
                                                // absent.
                                                programIds.add(umdProgram.get("id").toString());
                                                JSONObject poster = umdProgram.optJSONObject("poster");
                                                if (poster != null) {
                                                    JSONObject images = poster.optJSONObject("images");
                                                    if (images != null) {
                                                        programImageUrls.add(images.optString("url"));
                                                    } else {
                                                        programImageUrls.add("");
                                                    }
                                                } else {
                                                    programImageUrls.add("");
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only a non-empty id list goes on to the per-program lookup;
                                    // otherwise an empty results screen is shown.
                                    if (programIds.size() > 0) {
                                        getSearchResultsInfo(programIds, programImageUrls, keyword);

                                    } else {
                                        getSearchResultsInfo(null, null, keyword);
                                    }

                                } else {
                                    getSearchResultsInfo(null, null, keyword);
                                }
                            } else {
                                getSearchResultsInfo(null, null, keyword);
                            }

                        } else {
                            getSearchResultsInfo(null, null, keyword);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        getSearchResultsInfo(null, null, keyword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getSearchResultsInfo(null, null, keyword);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "fails");
                }
            });

        } else {
            getSearchResultsInfo(null, null, keyword);
        }
    }

    /**
     * Works like performSearchV3, but also sends the local time and fixed values for operation,
     * lookIn, inputType, session and locationInfo, and parses the reply the same way.
     */
    private void performSearchV4(final String keyword) {

        final List<String> programIds = new ArrayList<String>();
        final List<String> programImageUrls = new ArrayList<String>();

        hideKeyboard();

        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        if (searchInfo == null) {
            getSearchResultsInfo(null, null, keyword);
            return;
        }
        host = searchInfo.getGpmurl();
        if (host != null && !host.isEmpty() && !host.equalsIgnoreCase("NULL")) {
            timeStamp = utcTimeStamp();
            // Local time is sent only by this v4 request.
            localTime = DateFormat.format(localdateFormat, new Date()).toString();
            String firmcode = searchInfo.getFirmcode();
            smartTvClient = "OTN-FW/" + firmcode + "T-INFOLINK/" + firmcode + "Volt/1.1";

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RestService service = retrofit.create(RestService.class);
            // The empty initial value is always replaced by the token from SearchInfo a few lines
            // below.
            String userToken = "";
            String language = searchInfo.getLang();
            if (language.contains(".")) {
                language = language.substring(0, language.indexOf('.'));
            }
            userToken = searchInfo.getAtoken();
            String plugin = searchInfo.getPsid();
            String modelId = searchInfo.getModelid();
            String firmCode = searchInfo.getFirmcode();
            String screen = searchInfo.getScreen();
            String modelGroup = searchInfo.getModelgroup();
            String operation = "text";
            String lookIn = "1";

            String inputType = "other";
            // A fixed session string, sent unchanged on every v4 request.
            String session = "114a5ded-114a-4ded-114a-9ded114a5ded";
            String locationInfo = "1";


            retrofit2.Call<ResponseBody> call = service.searchv4(plugin, smartTvClient, userToken, operation, keyword, countryCode, language, modelId, firmCode, timeStamp, localTime, screen, modelGroup, session, locationInfo, inputType, lookIn);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.d(TAG, "success");
                    try {

                        // The parsing and fallbacks below match the v3 callback step for step.
                        if (response.body() != null) {
                            String result = response.body().string();
                            JSONObject jObject = new JSONObject(result);
                            if (jObject.getJSONObject("rsp") != null) {
                                JSONObject rspObject = jObject.getJSONObject("rsp");
                                JSONArray tvcontentArray = (JSONArray) rspObject.get("tvcontent");
                                if (tvcontentArray != null && tvcontentArray.length() > 0) {
                                    for (int i = 0; i < tvcontentArray.length(); i++) {
                                        try {
                                            JSONObject element = (JSONObject) tvcontentArray.get(i);
                                            JSONObject umdProgram = element.getJSONObject("umd_program");
                                            if (umdProgram != null && umdProgram.get("id") != null) {
                                                programIds.add(umdProgram.get("id").toString());
                                                JSONObject poster = umdProgram.optJSONObject("poster");
                                                if (poster != null) {
                                                    JSONObject images = poster.optJSONObject("images");
                                                    if (images != null) {
                                                        programImageUrls.add(images.optString("url"));
                                                    } else {
                                                        programImageUrls.add("");
                                                    }
                                                } else {
                                                    programImageUrls.add("");
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (programIds.size() > 0) {
                                        getSearchResultsInfo(programIds, programImageUrls, keyword);
                                    } else {
                                        getSearchResultsInfo(null, null, keyword);
                                    }
                                } else {
                                    getSearchResultsInfo(null, null, keyword);
                                }
                            } else {
                                getSearchResultsInfo(null, null, keyword);
                            }

                        } else {
                            getSearchResultsInfo(null, null, keyword);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        getSearchResultsInfo(null, null, keyword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getSearchResultsInfo(null, null, keyword);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "fails");
                }
            });

        } else {
            getSearchResultsInfo(null, null, keyword);
        }
    }

    /**
     * Issues one programInfo request per id, all at once. imageUrls is indexed in step with ids,
     * so callers must pass lists of equal length. Callers only pass non-empty lists; an empty one
     * would start no requests, so nothing would be shown.
     */
    private void getSearchResultsInfo(final List<String> ids, final List<String> imageUrls, final String keyword) {
        // Getting the info required for metadata from the SearchInfo
        SearchInfo searchInfo = SmartViewApplication.getInstance().getSearchInfo();
        if (searchInfo == null) {
            return;
        }
        // Null ids mean the search found nothing, so an empty results screen is shown without any
        // network call.
        if (ids == null) {
            showSearchResultsFragment(keyword, null, null);
            return;
        }
        // The program-info server; the setting smartview.programinfo.url points at another one.
        String host = System.getProperty("smartview.programinfo.url", "https://programinfo.example");
        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RestService service = retrofit.create(RestService.class);
        // Entries are added in the order answers arrive, not in id order. Each URL is added in the
        // same callback as its details, so the pairs stay aligned. Example: for ids [A, B, C], if
        // B answers, then A, and C fails, the result is details [B, A] and URLs [urlB, urlA].
        final List<ProgramDetails> programDetailsList = new ArrayList<>();
        final List<String> programImageUrls = new ArrayList<String>();
        String language = searchInfo.getLang();
        if (language.contains(".")) {
            language = language.substring(0, language.indexOf('.'));
        }
        String modelId = searchInfo.getModelid();
        // A one-element array so the anonymous callbacks, which can only capture effectively final
        // locals, can share and increment one counter.
        final int[] finished = {0};
        for (int i = 0; i < ids.size(); i++) {
            Call<ProgramDetails> call = service.programInfo(countryCode, language, modelId, smartTvClient, ids.get(i));
            // A copy of the loop index for the callback, used to pick the image URL that matches
            // this id.
            final int finalI = i;
            call.enqueue(new Callback<ProgramDetails>() {
                @Override
                public void onResponse(Call<ProgramDetails> call, Response<ProgramDetails> response) {
                    Log.d(TAG, "success");
                    // Responses without a body or rsp are dropped, but still count toward
                    // completion.
                    if (response.body() != null && response.body().getRsp() != null) {
                        programDetailsList.add(response.body());
                        programImageUrls.add(imageUrls.get(finalI));
                    }
                    answered();
                }

                @Override
                public void onFailure(Call<ProgramDetails> call, Throwable t) {
                    Log.d(TAG, "fail");
                    answered();
                }

                // Results are shown once every request has answered, with whatever has been
                // collected by then.
                private void answered() {
                    finished[0]++;
                    // Fires once, when the last of the ids.size() requests answers, whether it
                    // succeeded or failed; if none produced details, an empty results screen is
                    // shown.
                    if (finished[0] == ids.size()) {
                        if (programDetailsList.size() > 0) {
                            showSearchResultsFragment(keyword, programDetailsList, programImageUrls);
                        } else {
                            showSearchResultsFragment(keyword, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the activity is finishing. Otherwise it replaces any fragment under the same
     * tag with a new one built from the given results; null lists mean "no results".
     */
    private void showSearchResultsFragment(String keyword, List<ProgramDetails> programDetailsList, List<String> programImageUrls) {
        Log.d(TAG, "ShowSearchResultsFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        searchResultsFragment = getSupportFragmentManager().findFragmentByTag("SearchResultsFragment");
        if(!isFinishing()) {
            if (searchResultsFragment == null) {
                searchResultsFragment = SearchResultsFragment.newInstance(keyword, programDetailsList, programImageUrls);
                // Added by tag only, with no container id. commitAllowingStateLoss lets the commit
                // happen even if state was already saved, since results arrive asynchronously.
                ft.add(searchResultsFragment, "SearchResultsFragment").commitAllowingStateLoss();
            } else {
                FragmentManager manager = searchResultsFragment.getFragmentManager();
                // The previous fragment is detached through its own manager before a new instance
                // is added under the same tag.
                manager.beginTransaction().detach(searchResultsFragment).commitAllowingStateLoss();
                searchResultsFragment = SearchResultsFragment.newInstance(keyword, programDetailsList, programImageUrls);
                ft.add(searchResultsFragment, "SearchResultsFragment").commitAllowingStateLoss();
            }
        } else {
            Log.d(TAG, "SearchActivity finished before loading the results");
        }
    }

    /**
     * A focused view is needed for its window token; with nothing focused the keyboard is left as
     * it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private String utcTimeStamp() {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII; a moment at 14:05:09 UTC ends in "T14:05:09Z".
        SimpleDateFormat format = new SimpleDateFormat(dateFormat.toString(), Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Returns false, so touches passed here are not consumed and go on to normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
