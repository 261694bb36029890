/*
 * Shows program search results in a RecyclerView, one row per ProgramDetails, with image URLs read
 * from a parallel list at the same index. The constructor stores the results, the URLs and the
 * application context in static fields, which the static ViewHolder reads in bind.
 * onBindViewHolder only delegates to bind, passing the position and the click listener. bind fills
 * in the image, the title, the comma-joined genres and the bar-joined provider names, and reports
 * row taps back through OnItemClickListener with the row position.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.search.Program;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are static so the static ViewHolder can reach them; each constructor call replaces the
     * values seen by every instance.
     */
    private static List<ProgramDetails> programDetailsList;
    private static Context context;
    private static List<String> programImageUrls;
    private final OnItemClickListener onItemClickListener;

    /**
     * Callback that receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public SearchResultsAdapter(Context context, List<ProgramDetails> programDetailsList, List<String> programImageUrls,
                                OnItemClickListener onItemClickListener) {
        SearchResultsAdapter.programImageUrls = programImageUrls;
        // The application context is stored rather than the caller's, so the static field is not
        // tied to the caller's lifetime.
        SearchResultsAdapter.context = context.getApplicationContext();
        SearchResultsAdapter.programDetailsList = programDetailsList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_results_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.bind(position, onItemClickListener);

    }

    @Override
    public int getItemCount() {
        // The count follows the results list, so programImageUrls must have at least as many
        // entries as programDetailsList.
        return programDetailsList.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView400 contentName;
        private TextView400 contentGenre;
        private TextView400 contentProvider;
        private LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.search_results_icon);
            this.contentName = (TextView400) itemView.findViewById(R.id.search_results_content_name);
            this.contentGenre = (TextView400) itemView.findViewById(R.id.search_results_content_genre);
            this.contentProvider = (TextView400) itemView.findViewById(R.id.search_results_content_providers);
            this.ll = (LinearLayout) itemView.findViewById(R.id.search_ll_single_row);
        }

        public void bind(final int pos, final OnItemClickListener listener) {
            Program program = programDetailsList.get(pos).getRsp().getProgram();
            // A null or empty URL shows the default 16:9 drawable instead of calling Picasso.
            if(programImageUrls.get(pos)!=null && !programImageUrls.get(pos).isEmpty()) {
                Picasso.with(context).load(programImageUrls.get(pos)).into(imageView);
            } else {
                imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_16_9));
            }
            contentName.setText(program.getTitle());
            StringBuilder genreDisplay = new StringBuilder();
            // With more than one genre, each is followed by ", " and the last two characters are
            // then cut. For genres g1 and g2 the builder holds "g1, g2, " and the cut leaves "g1,
            // g2", each genre passed through Util.convertFirstLetterToUpperCase. A single genre is
            // appended alone; none leaves the text empty.
            if (program.getGenres().size() > 1) {
                StringBuilder genres = new StringBuilder();
                for (int i = 0; i < program.getGenres().size(); i++) {
                    genres.append(Util.convertFirstLetterToUpperCase(program.getGenres().get(i)) + ", ");
                }
                String genreString = genres.substring(0, genres.length() - 2);
                genreDisplay.append(genreString);

            } else if (program.getGenres().size() > 0) {
                genreDisplay.append(Util.convertFirstLetterToUpperCase(program.getGenres().get(0)));
            }
            contentGenre.setText(genreDisplay);

            StringBuilder providerDisplay = new StringBuilder();
            // Provider names are joined the same way with " | ", so the cut removes three
            // characters: providers p1 and p2 give "p1 | p2".
            if (program.getProviders().size() > 1) {
                StringBuilder providers = new StringBuilder();
                for (int i = 0; i < program.getProviders().size(); i++) {
                    providers.append(Util.convertFirstLetterToUpperCase(program.getProviders().get(i).getName()) + " | ");
                }
                String providerString = providers.substring(0, providers.length() - 3);
                providerDisplay.append(providerString);
            } else if (program.getProviders().size() > 0) {
                providerDisplay.append(Util.convertFirstLetterToUpperCase(program.getProviders().get(0).getName()));
            }
            contentProvider.setText(providerDisplay);

            // The listener sits on the row's LinearLayout and reports the position passed to bind,
            // not a position read at tap time.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pos);
                }
            });
        }
    }

}
