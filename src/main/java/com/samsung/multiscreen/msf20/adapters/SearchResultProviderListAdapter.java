/*
 * Lists the providers of one search-result program in a RecyclerView and launches the chosen one
 * on the connected TV. The provider list is read from the ProgramDetails once, at construction.
 * Each bound row shows the provider's image, loaded with Picasso or replaced by a default
 * drawable, and the two descriptions of its first link. Tapping the image or the text calls
 * launchContent. That method builds a deep-link string from the first link's content id, wraps it
 * in an EdenTile, and hands it to the EdenProvider of the device that DeviceManager reports as
 * connected.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.models.search.Provider;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultProviderListAdapter extends RecyclerView.Adapter {

    private static final String TAG = SearchResultProviderListAdapter.class.getSimpleName();
    private ProgramDetails mProgramDetails;
    private List<Provider> providerList;
    private Context mContext;
    DeviceManager deviceManager;

    public SearchResultProviderListAdapter(Context context, ProgramDetails programDetails) {
        this.mContext = context;
        this.mProgramDetails = programDetails;
        // The list is captured here and never refreshed; getItemCount calls size on it, so
        // programDetails must carry a non-null provider list.
        providerList = programDetails.getRsp().getProgram().getProviders();
        deviceManager = DeviceManager.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_provider_row, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (providerList != null && providerList.size() > 0) {
            final Provider provider = providerList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;

            // A null or empty image URL falls back to the bundled default image.
            if (provider.getProviderImageUrl() != null && !provider.getProviderImageUrl().isEmpty()) {
                Picasso.with(mContext).load(provider.getProviderImageUrl()).into(viewHolder.imageView);
            } else {
                viewHolder.imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.app_1_1_list));
            }
            StringBuilder builder = new StringBuilder();

            // Only the first link is used, with desc1 and desc2 on two lines; with no links the
            // text is empty. StringBuilder appends a null description as the text "null".
            if (provider.getLinks() != null && provider.getLinks().size() > 0) {
                builder.append(provider.getLinks().get(0).getDesc1());
                builder.append("\n");
                builder.append(provider.getLinks().get(0).getDesc2());
            }

            viewHolder.providerDescription.setText(builder);

            // Listeners are set anew on every bind, so a recycled row launches the provider it was
            // last bound to.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchContent(provider);
                }
            });

            viewHolder.providerDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchContent(provider);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return providerList.size();
    }

    private void launchContent(Provider provider) {

        // The name is lowercased so the provider check below ignores case; a null name would throw
        // here, before the empty-links return.
        String providerName = provider.getName().toLowerCase();
        StringBuilder deepLinkParam = new StringBuilder();
        // Without a link there is no content id to launch, so the tap does nothing.
        if (provider.getLinks() == null || provider.getLinks().isEmpty()) {
            return;
        }
        String contentId = provider.getLinks().get(0).getContentId();

        // For providers matching this name check, a prefix selects the target page. A program of
        // type movie with content id 123 gives "--deepLinkParameter=#movie/123", and any other
        // type gives "--deepLinkParameter=#season/123". Other providers get just "123".
        if (providerName.contains("amazon")) {
            if(mProgramDetails.getRsp().getProgram().getType().equals("movie")) {
                deepLinkParam.append("--deepLinkParameter=#movie/");
            } else {
               deepLinkParam.append("--deepLinkParameter=#season/");
            }
        }

        deepLinkParam.append(contentId);

        EdenTile eden = new EdenTile();
        eden.setActionPlayUrl(deepLinkParam.toString());
        eden.setDeepLinkAppId(provider.getAppId());
        eden.setAppId(provider.getAppId());
        eden.setAppName(provider.getName());
        eden.setTitle("");

        // A device must be connected at tap time; the launch goes through that device's
        // EdenProvider.
        EdenProvider edenProvider = deviceManager.getConnectedDevice().getProvider(EdenProvider.class);
        edenProvider.launchEdenContent(eden, true);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView400 providerDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.search_provider_icon);
            providerDescription = (TextView400) itemView.findViewById(R.id.search_provider_description);
        }
    }
}
