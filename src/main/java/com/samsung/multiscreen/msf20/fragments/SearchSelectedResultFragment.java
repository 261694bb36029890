/*
 * Displays one chosen search result as a dialog built from the fragment's arguments. newInstance
 * packs the query text, the image URL and the program details, serialised as Gson JSON, into those
 * arguments. onCreate unpacks them, and onCreateView fills the header, image, title, a genre,
 * runtime and year line, the description and a provider list. Both the header back button and the
 * hardware back key call returnToSearchResults, which pops the back stack to return to the list.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.SearchResultProviderListAdapter;
import com.samsung.multiscreen.msf20.models.search.Program;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.squareup.picasso.Picasso;

/**
 * Full-screen dialog showing one selected result: image, title, genre, runtime and year line,
 * description, and provider list. Its data comes from the arguments set by newInstance, so it
 * survives the fragment's recreation.
 */
public class SearchSelectedResultFragment extends DialogFragment {

    private static final String TAG = SearchSelectedResultFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView600 header;
    private String programImageUrl;
    private ProgramDetails programDetails;
    private String text;
    private static final String host = "https://media-host.example";


    public SearchSelectedResultFragment() {

    }

    /**
     * The arguments go into the fragment's arguments, the program details as JSON.
     */
    public static SearchSelectedResultFragment newInstance(String recievedText,
                                                           ProgramDetails recievedProgramDetails,
                                                           String recievedProgramImageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("programImageUrl", recievedProgramImageUrl);
        // Serialising to JSON lets the details travel in a Bundle without ProgramDetails being
        // Parcelable. onCreate reads them back with the same Gson mapping.
        arguments.putString("programDetails", new Gson().toJson(recievedProgramDetails));
        arguments.putString("text", recievedText);
        final SearchSelectedResultFragment searchSelectedResultFragment = new SearchSelectedResultFragment();
        searchSelectedResultFragment.setArguments(arguments);
        return searchSelectedResultFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
        // The arguments must be present, so the fragment has to be created through newInstance.
        programImageUrl = getArguments().getString("programImageUrl");
        programDetails = new Gson().fromJson(getArguments().getString("programDetails"), ProgramDetails.class);
        text = getArguments().getString("text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_selected_single_record, container, false);

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the key-up of back acts, so one press runs returnToSearchResults once.
                    // Returning false leaves the dialog's own back handling in place.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        returnToSearchResults();
                        return false;
                    }
                    return false;
                }
            });
        }

        header = (TextView600) view.findViewById(R.id.settings_header_text_view);
        header.setText(text);

        backButton = (ImageView) view.findViewById(R.id.settings_header_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToSearchResults();
            }
        });

        //============================ content info ==============================================
        final ImageView image = (ImageView) view.findViewById(R.id.search_result_single_selected_icon);
        // programDetails.getRsp().getProgram() must be non-null, because the rest of the method
        // reads the title, date, genres, runtime and description from it.
        Program program = programDetails.getRsp().getProgram();
        // A null or empty URL shows the bundled 16:9 video placeholder instead of loading the
        // image with Picasso.
        if (programImageUrl != null && !programImageUrl.isEmpty()) {
            Picasso.with(getContext()).load(programImageUrl).into(image);
        } else {
            image.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_16_9));
        }

        final TextView400 searchResultContentName = (TextView400) view.findViewById(R.id.search_result_single_content_name);
        searchResultContentName.setText(program.getTitle());

        //years
        String date = "";
        if (program.getOriginalDate() != null && program.getOriginalDate() != "") {
            // Only two date shapes yield a year. 2015-06-12 gives 2015 from the first part, and
            // 12-06-2015 gives 2015 from the third part. Any other shape leaves the year out of
            // the info line.
            if (program.getOriginalDate().matches("\\d{4}-\\d{2}-\\d{2}")) {
                date = program.getOriginalDate().split("-")[0]; // yyyy-mm-dd
            } else if (program.getOriginalDate().matches("\\d{2}-\\d{2}-\\d{4}")) {
                date = program.getOriginalDate().split("-")[2]; // day-month-year
            }
        }

        final TextView400 searchResultContentInfo = (TextView400) view.findViewById(R.id.search_result_single_content_info);
        StringBuilder textToDisplayStringBuilder = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();

        //genres
        if (program.getGenres().size() > 1) {
            // With several genres, each one passes through Util.convertFirstLetterToUpperCase and
            // is followed by a comma and a space. The substring then drops the last ", ", so the
            // inputs Drama and Comedy give Drama, Comedy.
            String stringToDisplay = "";
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < program.getGenres().size(); i++) {
                sb.append(Util.convertFirstLetterToUpperCase(program.getGenres().get(i)) + ", ");
                stringToDisplay = sb.substring(0, sb.length() - 2);
            }
            stringBuilder.append(stringToDisplay);
        } else if (program.getGenres().size() > 0) {
            // A single genre is appended with no separator. With no genres, the line starts with
            // the runtime or the year.
            stringBuilder.append(Util.convertFirstLetterToUpperCase(program.getGenres().get(0)));
        }
        textToDisplayStringBuilder.append(stringBuilder);

        //runtime
        Integer runtime = program.getRuntime();
        if (runtime != null) {
            textToDisplayStringBuilder.append(" | ");
            // Integer division by 60 truncates, so 5400 and 5430 both become 90 and are shown as
            // 90min.
            Integer runtimeMin = runtime / 60;
            textToDisplayStringBuilder.append(runtimeMin.toString());
            textToDisplayStringBuilder.append("min");
        }

        // The complete line reads genres | runtime | year, for example Drama, Comedy | 90min |
        // 2015. When there are no genres, it begins with the separator.
        if (date != "") {
            textToDisplayStringBuilder.append(" | ");
            textToDisplayStringBuilder.append(date);
        }

        searchResultContentInfo.setText(textToDisplayStringBuilder);

        //description
        final TextView400 searchResultContentDescription = (TextView400) view.findViewById(R.id.search_result_single_content_desc);
        // A null or empty description leaves the layout's default text in place.
        if (program.getDescription() != null && !program.getDescription().isEmpty()) {
            searchResultContentDescription.setText(program.getDescription());
        }


        //============================providers============================================
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.search_providers_recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The provider adapter receives the whole program details and builds the list from them.
        RecyclerView.Adapter adapter = new SearchResultProviderListAdapter(getContext(), programDetails);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Pops the activity's back stack, which removes the entry added when this dialog was opened
     * from the results list. When this fragment has a parent whose manager is reachable, that
     * manager is popped too.
     */
    private void returnToSearchResults() {
        getActivity().getSupportFragmentManager().popBackStack();
        if (getParentFragment() != null && getParentFragment().getFragmentManager() != null)
            getParentFragment().getFragmentManager().popBackStack();
    }


}
