/*
 * Shows search results in a full-screen dialog with no title bar: a header and an editable box
 * holding the query, a cancel link, and a list of matching programs. The query and the two result
 * lists are passed in through static fields set by newInstance, so every instance reads the values
 * from the latest call. Submitting a new query from the keyboard hands it to SearchActivity and
 * logs a KPI event. Tapping a row opens SearchSelectedResultFragment for that row.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.SearchActivity;
import com.samsung.multiscreen.msf20.adapters.SearchResultsAdapter;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.List;

public class SearchResultsFragment extends DialogFragment {

    private RecyclerView.Adapter adapter;

    private SearchSelectedResultFragment searchSelectedResultFragment;

    /**
     * The row click reads this list by position together with programDetailsList, so entry i must
     * be the image URL for program i.
     */
    public static List<String> programImageUrls;

    public static List<ProgramDetails> programDetailsList;

    public static String searchString;

    //kpi
    private KpiService mKpiService;

    public SearchResultsFragment() {
    }

    /**
     * Stores its arguments in the static fields rather than in a Bundle. The fields must therefore
     * be set before onCreateView runs, and all instances share them.
     */
    public static SearchResultsFragment newInstance(String recievedSearchString,
                                                    List<ProgramDetails> recievedProgramDetailsList,
                                                    List<String> recievedProgramImageUrls) {
        programImageUrls = recievedProgramImageUrls;
        programDetailsList = recievedProgramDetailsList;
        searchString = recievedSearchString;
        return new SearchResultsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a light full-screen device theme make the dialog cover the screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
        //kpi
        mKpiService = KpiService.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_results, container, false);

        final TextView600 searchTextView = (TextView600) view.findViewById(R.id.search_results_search_text);
        searchTextView.setText(searchString);

        final EditText editText = (EditText) view.findViewById(R.id.search_results_edit_text);
        editText.setText(searchString);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.requestFocus();
            }
        });

        // Only the keyboard's search action is handled and consumed. Any other action returns
        // false and gets the default behaviour.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, final int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String ss = editText.getText().toString();
                    ((SearchActivity) getActivity()).searchButtonPressed(ss);

                    //find term kpi
                    StringBuffer sb2 = new StringBuffer()
                            .append("q=" + ss + ";")
                            .append("t=" + mKpiService.getCurrentDateTime());
                    // The log payload takes the form q=<query>;t=<time>, where the time comes from
                    // KpiService. A query of news gives q=news;t= followed by that time.
                    mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_SEARCH_TERM.id, SmartViewConstants.KPI_EVENT.EVENT_SEARCH_TERM.name, sb2.toString());

                    return true;
                }
                return false;
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, since the array
                // order is left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                // On finger lift, a touch counts as a tap on the icon when its raw X is at or past
                // the view's right edge minus the right drawable's width. With a right edge of
                // 1000 and an icon width of 60, any x of 940 or more clears the box.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // tap on the right drawable clears the text
                    if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        editText.setText("");
                        // When the box was not focused, focus is cleared and requested again so
                        // the field holds focus after clearing.
                        if (!editText.hasFocus()) {
                            editText.clearFocus();
                            editText.requestFocus();
                        }
                        // Consuming the event stops the EditText from also handling this tap.
                        // Other touches return false and behave normally.
                        return true;
                    }
                }
                return false;
            }
        });

        TextView400 searchCancel = (TextView400) view.findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard is hidden, using the fragment view's window token, before the
                // back press closes the screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                getActivity().onBackPressed();
            }
        });

        TextView600 noSearchResults = (TextView600) view.findViewById(R.id.no_search_results);
        // A null list means there are no results. The message is shown, the header text is
        // blanked, and the list is left without an adapter.
        if (programDetailsList == null) {
            noSearchResults.setVisibility(View.VISIBLE);
            searchTextView.setText("");
            return view;
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SearchResultsAdapter(getContext(), programDetailsList, programImageUrls,
                new SearchResultsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // The tag lookup stops a second detail dialog from opening while one with
                        // this tag is already attached, for example after repeated taps.
                        searchSelectedResultFragment = (SearchSelectedResultFragment) getFragmentManager().findFragmentByTag("SearchSelectedResultFragment");

                        if (searchSelectedResultFragment == null) {
                            searchSelectedResultFragment = SearchSelectedResultFragment.newInstance(searchString,
                                    programDetailsList.get(pos),
                                    programImageUrls.get(pos));
                            // The detail fragment is added without a container, so it shows as its
                            // own dialog. Its back-stack entry is what returnToSearchResults later
                            // pops. commitAllowingStateLoss lets the commit go through even after
                            // the activity has saved its state.
                            fragmentTransaction
                                    .addToBackStack(null)
                                    .add(searchSelectedResultFragment, "SearchSelectedResultFragment")
                                    .commitAllowingStateLoss();
                        }
                    }
                });
        recyclerView.setAdapter(adapter);
        return view;
    }

}
