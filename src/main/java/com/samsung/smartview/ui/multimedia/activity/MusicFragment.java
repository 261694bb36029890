/*
 * Shows the device's music library as tracks, folders, genres, artists or albums, and lets the
 * user open one group to see and play its tracks. loadMusic is the central path: it queries
 * MusicUtil through the ContentResolver for the given sorting option, builds a matching adapter,
 * and an attach method makes one of four GridViews visible and hides the others. Group selection
 * listeners switch the UI's sorting to an IN_ option, pass the chosen item to loadMusic (which
 * stores it in media) and set the title. isBackPressHandled returns to the sorting saved in
 * preferences. Tapping a track hands it to MultiMediaService with a push-mode QueueItem. onAttach
 * must run before onCreateView because the controller it fetches becomes the grids' scroll and
 * touch listener.
 */
package com.samsung.smartview.ui.multimedia.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Artist;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.queue.model.QueueItem;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaBaseAdapterInterface;
import com.samsung.smartview.ui.multimedia.adapter.MultiMediaListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.AlbumFirstDepth;
import com.samsung.smartview.ui.multimedia.baseadapter.AlbumsListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistFirstDepth;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistTabAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ArtistsListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.FoldersAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.GenresAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.ListAdapter;
import com.samsung.smartview.ui.multimedia.baseadapter.MusicListAdapter;
import com.samsung.smartview.ui.multimedia.controller.MultiMediaController;
import com.samsung.smartview.ui.multimedia.controller.upnp.PlayLocalMediaHandler;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortingOption;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaPagerAdapter;
import com.samsung.smartview.ui.multimedia.ui.MultiMediaUi;
import com.samsung.smartview.ui.multimedia.util.MultiMediaUtil;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.preferences.CompanionSharedPreferences;
import com.samsung.smartviewad.R;

import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

public class MusicFragment extends BaseFragment implements MultiMediaPagerAdapter.MediaAdapter {

    private static final String CLASS_NAME = MusicFragment.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(MusicFragment.class.getName());

    /**
     * Single shared instance handed out by getInstance and replaceable through setFragment.
     * onConfigurationChanged re-attaches the fragment it is called on, not this object.
     */
    private static MusicFragment fragment;
    /**
     * Host activity cast in onAttach; used for the application, the content resolver and adapter
     * construction.
     */
    private Activity context;
    private ContentResolver contentResolver;
    /**
     * Fetched in onCreateView, so the listeners that play, pause or stop media assume the view has
     * been created.
     */
    private MultiMediaService multiMediaService;
    /**
     * Replaced on every loadMusic call that matches a case; getMediaAdapter and updateFragment
     * read whichever adapter was built last.
     */
    private MultiMediaBaseAdapterInterface adapter;
    /**
     * musicGrid shows tracks, and on phones also the artist and album lists; the other three grids
     * are shown only by their attach methods.
     */
    private GridView musicGrid;
    private GridView folderGrid;
    private GridView artistViewGrid;
    private GridView albumGridView;
    /**
     * True only while inside one genre, folder, artist or album; isBackPressHandled and
     * updateFragment use it to decide whether back goes up a level and whether a title is shown.
     */
    private boolean isBackHandlingRequired = false;
    private MultiMediaController controller;
    private MultiMediaUi ui;
    private View emptyView;
    /**
     * Last group opened; IN_ options called with a null folder query this stored item, so one of
     * them must first be reached through a selection that sets it.
     */
    private Media media;
    private CompanionSharedPreferences companionPreferences;
    /**
     * Set once the grids exist; updateFragment checks it so it never touches grids before
     * onCreateView has run.
     */
    private boolean isInstanceCreated = false;

    /**
     * @return - the instance of the music fragment
     */
    public static MusicFragment getInstance() {
        // Creates the shared instance on first use; later calls return the same object until
        // setFragment replaces it.
        if (fragment == null) {
            fragment = new MusicFragment();
            fragment.setRetainInstance(false);
        }
        return fragment;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logger.entering(CLASS_NAME, "onAttach");
        // The casts require the host to be a MultiMediaActivity; any other activity throws
        // ClassCastException here.
        this.context = (Activity) context;
        controller = ((MultiMediaActivity) context).getController();
        // With no controller, ui stays null, and loading, navigation and back handling then do
        // nothing.
        if (controller!=null){
            ui = controller.getUI();
        }
        logger.exiting(CLASS_NAME, "onAttach");
    }

    public static void setFragment(MusicFragment fragment) {
        // Passing null makes the next getInstance call build a fresh fragment.
        MusicFragment.fragment = fragment;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and re-attaching this fragment makes the framework run
        // onCreateView again, so the layout is inflated for the new configuration.
        // commitAllowingStateLoss keeps the commit from throwing if the activity state has already
        // been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.entering(CLASS_NAME, "onCreateView");
        View view = inflater.inflate(R.layout.music_layout, container, false);
        musicGrid = (GridView) view.findViewById(R.id.multi_media_list_view);
        artistViewGrid = (GridView) view.findViewById(R.id.artist_list_view);
        albumGridView = (GridView) view.findViewById(R.id.music_album_item_grid);
        folderGrid = (GridView) view.findViewById(R.id.multi_media_folder_grid_view);
        emptyView = view.findViewById(R.id.multi_media_empty);
        // The controller receives scroll and touch events; the artist grid is wired only on
        // tablets because phones show artists in musicGrid.
        musicGrid.setOnScrollListener(controller);
        musicGrid.setOnTouchListener(controller);
        folderGrid.setOnScrollListener(controller);
        folderGrid.setOnTouchListener(controller);
        if (CompatibilityUtils.isTablet()) {
            artistViewGrid.setOnScrollListener(controller);
            artistViewGrid.setOnTouchListener(controller);
        }
        // The service is looked up by a custom name on the application object and cast, so the
        // application must return a MultiMediaService for that name.
        multiMediaService = (MultiMediaService) context.getApplication().getSystemService(
                "com.samsung.companion.MULTI_MEDIA_SERVICE");
        contentResolver = context.getContentResolver();
        companionPreferences = new CompanionSharedPreferences(context);
        // From here on updateFragment may touch the grids.
        isInstanceCreated = true;
        logger.exiting(CLASS_NAME, "onCreateView");
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads whatever sorting the UI currently holds, so after a re-attach the fragment reopens
        // the same view; an IN_ option here relies on media set earlier.
        if(ui != null) {
            loadMusic(ui.getMusicSorting(), null);
        }
    }

    /**
     * Method for attaching adapter for the list with music tracks
     *
     * @param adapter - the adapter for the list
     */
    private void attachTrackAdapter(MultiMediaBaseAdapterInterface adapter) {
        // Each grid is given the shared emptyView before its adapter, so an empty result shows the
        // empty placeholder instead of a blank grid.
        musicGrid.setEmptyView(emptyView);
        musicGrid.setAdapter(adapter);
        musicGrid.setVisibility(View.VISIBLE);
        folderGrid.setVisibility(View.GONE);
        artistViewGrid.setVisibility(View.GONE);
        albumGridView.setVisibility(View.GONE);
    }

    /**
     * Method for attaching adapter for the list with artists.
     *
     * @param adapter - the adapter for the list
     */
    private void attachArtistAdapter(MultiMediaBaseAdapterInterface adapter) {
        // Phones reuse musicGrid for artist drill-downs; tablets use the dedicated artistViewGrid.
        if (CompatibilityUtils.isPhone()) {
            musicGrid.setEmptyView(emptyView);
            musicGrid.setAdapter(adapter);
            musicGrid.setVisibility(View.VISIBLE);
            artistViewGrid.setVisibility(View.GONE);
            albumGridView.setVisibility(View.GONE);
        } else {
            artistViewGrid.setEmptyView(emptyView);
            artistViewGrid.setAdapter(adapter);
            artistViewGrid.setVisibility(View.VISIBLE);
            musicGrid.setVisibility(View.GONE);
            albumGridView.setVisibility(View.GONE);
        }
        folderGrid.setVisibility(View.GONE);
    }

    /**
     * Method for attaching the adapter for the list with albums.
     *
     * @param adapter - the adapter for the list.
     */
    private void attachAlbumAdapter(MultiMediaBaseAdapterInterface adapter) {
        // Same split as the artist case: phones use musicGrid, tablets the album grid.
        if (CompatibilityUtils.isPhone()) {
            musicGrid.setEmptyView(emptyView);
            musicGrid.setAdapter(adapter);
            musicGrid.setVisibility(View.VISIBLE);
            artistViewGrid.setVisibility(View.GONE);
            albumGridView.setVisibility(View.GONE);
        } else {
            albumGridView.setEmptyView(emptyView);
            albumGridView.setAdapter(adapter);
            albumGridView.setVisibility(View.VISIBLE);
            musicGrid.setVisibility(View.GONE);
            artistViewGrid.setVisibility(View.GONE);
        }
        folderGrid.setVisibility(View.GONE);
    }

    /**
     * Method for attaching the adapter for the list with folders.
     *
     * @param adapter - folder adapter
     */
    private void attachFolderAdapter(MultiMediaBaseAdapterInterface adapter) {
        folderGrid.setEmptyView(emptyView);
        folderGrid.setAdapter(adapter);
        folderGrid.setVisibility(View.VISIBLE);
        musicGrid.setVisibility(View.GONE);
        artistViewGrid.setVisibility(View.GONE);
        albumGridView.setVisibility(View.GONE);
        // Folder and genre lists are top-level views, so back handling is switched off here as
        // well as in loadMusic.
        isBackHandlingRequired = false;
    }

    /**
     * Method for loading data from MediaStore
     *
     * @param sort - sort option value according to which the music is loaded
     */
    public void loadMusic(MusicSortingOption sort, Media folder) {
        List<Music> tracks;
        // Switching on a null sort throws NullPointerException; any option not listed falls to
        // default and leaves the current adapter and views as they are.
        switch (sort) {
        case FOLDER_OPT:
            // Each Music item here stands for one folder, not a track; selecting it passes it back
            // in as the folder argument.
            List<Music> folders = MusicUtil.getMusicBucketsOrderedByName(contentResolver);
            adapter = new FoldersAdapter<Music>(context, R.layout.multimedia_data_media_folder_item, folders,
                    folderSelectionListener, MediaType.AUDIO);
            ui.hideSelectAllOption();
            attachFolderAdapter(adapter);
            break;
        case TRACK_OPT:
        case IN_GENRE_OPT:
        case IN_FOLDER_OPT:
            // The three track views share adapter and attach code and differ only in the query and
            // back flag.
            if (sort == MusicSortingOption.TRACK_OPT) {
                tracks = MusicUtil.getMusicTracksOrderedByTitle(context.getContentResolver());
                isBackHandlingRequired = false;
            } else if (sort == MusicSortingOption.IN_GENRE_OPT) {
                // A non-null argument replaces the stored group; for example, picking a genre
                // stores it and queries its id, while a later call with null, such as from
                // onViewCreated, queries the same genre again.
                if (folder != null) {
                    media = folder;
                }
                tracks = MusicUtil.getGenreSongsOrderedByTitle(context.getContentResolver(), media.getId());
                isBackHandlingRequired = true;
            } else {
                if (folder != null) {
                    media = folder;
                }
                // Folder tracks are selected by the bucket's path, whereas genre, artist and album
                // tracks are selected by id.
                tracks = MusicUtil.getMusicOrderedByTitleFromBucket(context.getContentResolver(), media.getPath());
                isBackHandlingRequired = true;
            }
            // gridListener plays a tapped track; nowPlayingItemListener handles the play, pause
            // and share buttons.
            adapter = new MusicListAdapter(context, tracks, gridListener, nowPlayingItemListener);
            attachTrackAdapter(adapter);
            ui.showSelectAllOption();
            break;
        case ARTIST_OPT:
        case IN_ARTIST_OPT:
            if (sort == MusicSortingOption.ARTIST_OPT) {
                isBackHandlingRequired = false;
                List<Artist> artists = MusicUtil.getArtistsOrderedByName(context.getContentResolver());
                // Phones get a flat list adapter with headers; tablets get ArtistFirstDepth with
                // tablet headers.
                if (CompatibilityUtils.isPhone()) {
                    adapter = new ArtistsListAdapter(context, artistsSelectionListener);
                    // Header parsing is skipped for an empty library, leaving the adapter empty so
                    // the empty view appears.
                    if (!artists.isEmpty()) {
                        MultiMediaUtil.parseMusicArtistsHeaders(artists, (MultiMediaListAdapter) adapter);
                    }
                }
                else {
                    adapter = new ArtistFirstDepth<Artist>(context, artistsSelectionListenerTab);
                    if (!artists.isEmpty()) {
                        MultiMediaUtil.parseArtistsHeadersForTabNew(artists, (ArtistFirstDepth) adapter);
                    }
                }
                ui.hideSelectAllOption();
                // The top-level artist list goes into musicGrid on both device types, unlike the
                // artist drill-down.
                attachTrackAdapter(adapter);
            } else {
                isBackHandlingRequired = true;
                if (folder != null) {
                    media = folder;
                }
                // An artist's tracks are ordered by album id, so on tablets they can be grouped
                // under album headers.
                tracks = MusicUtil.getArtistMusicOrderedByAlbumId(context.getContentResolver(), media.getId());
                if (CompatibilityUtils.isPhone()) {
                    adapter = new ArtistListAdapter(context, artistSelectionListener, nowPlayingClickListener, tracks);
                }
                else {
                    adapter = new ArtistTabAdapter<Media>(context, artistSelectionListenerTab, artistTabNowPlayingItemClickListener);
                    // The tablet adapter is filled with tracks grouped under album headers rather
                    // than being given the list directly.
                    MultiMediaUtil.AlbumsHeadersForTab(tracks, (ArtistTabAdapter) adapter);
                }
                ui.showSelectAllOption();
                attachArtistAdapter(adapter);
            }
            break;
        case GENRE_OPT:
            List<Media> genres = MusicUtil.getMusicGenresOrderedByName(contentResolver);
            adapter = new GenresAdapter<Media>(context, R.layout.multimedia_data_media_grid_item, genres, genreSelectionListener);
            ui.hideSelectAllOption();
            // Genres use the folder grid and its attach method, which also clears back handling.
            attachFolderAdapter(adapter);
            break;
        case ALBUM_OPT:
        case IN_ALBUM_OPT:
            if (sort == MusicSortingOption.ALBUM_OPT) {
                isBackHandlingRequired = false;
                List<Album> albums = MusicUtil.getAlbumsListOrderedByAlbumName(context.getContentResolver());
                if (CompatibilityUtils.isPhone()) {
                    adapter = new AlbumsListAdapter(context, albumsSelectionListener);
                    if (!albums.isEmpty()) {
                        MultiMediaUtil.parseMusicAlbumsHeaders(albums, (MultiMediaListAdapter) adapter);
                    }
                }
                else {
                    // Tablet albums use AlbumFirstDepth and are shown in the album grid through
                    // attachAlbumAdapter.
                    adapter = new AlbumFirstDepth<Album>(context, albumsSelectionListenerTab);
                    if (!albums.isEmpty()){
                        MultiMediaUtil.AlbumsHeadersForTabNew(albums, (AlbumFirstDepth) adapter);
                    }
                }
                ui.hideSelectAllOption();
                attachAlbumAdapter(adapter);
            } else {
                isBackHandlingRequired = true;
                if (folder != null) {
                    media = folder;
                }
                // Album tracks reuse the artist adapters and attachArtistAdapter, so they appear
                // in musicGrid on phones and in the artist grid on tablets.
                tracks = MusicUtil.getAlbumMusicOrderedByTitle(context.getContentResolver(), media.getId());
                if (CompatibilityUtils.isPhone()) {
                    adapter = new ArtistListAdapter(context, artistSelectionListener, nowPlayingClickListener, tracks);
                }
                else {
                    adapter = new ArtistTabAdapter<Media>(context, artistSelectionListenerTab, artistTabNowPlayingItemClickListener);
                    MultiMediaUtil.AlbumsHeadersForTab(tracks, (ArtistTabAdapter) adapter);
                }
                ui.showSelectAllOption();
                attachArtistAdapter(adapter);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens a folder; the sorting is set before loadMusic because loadMusic reads the option back
     * from ui.
     */
    private FoldersAdapter.FolderSelectionListener<Music> folderSelectionListener = new FoldersAdapter.FolderSelectionListener<Music>() {

        @Override
        public void onSelected(Music folder) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_FOLDER_OPT);
                loadMusic(ui.getMusicSorting(), folder);
                // The title and sorting button are updated after the reload, using the selected
                // item's name.
                ui.setFolderDetails(folder.getName());
                ui.handleSortingButton();
            }
        }
    };
    /**
     * Opens a genre in the same way as a folder, with IN_GENRE_OPT.
     */
    private GenresAdapter.GenresSelectionListener<Media> genreSelectionListener = new GenresAdapter.GenresSelectionListener<Media>() {

        @Override
        public void onSelected(Media genre) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_GENRE_OPT);
                loadMusic(ui.getMusicSorting(), genre);
                ui.setFolderDetails(genre.getName());
                ui.handleSortingButton();
            }
        }
    };

    /**
     * Plays a tapped track; null items are ignored.
     */
    private ListAdapter.ListSelectionListener<Music> gridListener = new ListAdapter.ListSelectionListener<Music>() {

        @Override
        public void onSelected(Music music) {
            if (music != null) {
                // The queue item id is the current epoch time in milliseconds as a decimal string,
                // so two taps in the same millisecond get the same id.
                multiMediaService.playLocalItem(
                        music,
                        new PlayLocalMediaHandler(context, new QueueItem(music, Long.toString(Calendar.getInstance()
                                .getTimeInMillis()), QueueItem.PlayMode.PUSH_MODE)));
            }
        }
    };

    /**
     * Now-playing controls for the track list; each button acts on the service with a null
     * argument, and the share button stops playback.
     */
    private MusicListAdapter.ListNowPlayingItemClickListener nowPlayingItemListener = new MusicListAdapter.ListNowPlayingItemClickListener() {

        @Override
        public void onShareButtonClick() {
            multiMediaService.stopItem(null);
        }

        @Override
        public void onPlayButtonClick() {
            multiMediaService.playItem(null);
        }

        @Override
        public void onPauseButtonClick() {
            multiMediaService.pauseItem(null);
        }
    };

    /**
     * Same actions as nowPlayingItemListener, used by the phone artist and album drill-down
     * adapter.
     */
    private MusicListAdapter.ListNowPlayingItemClickListener nowPlayingClickListener = new MusicListAdapter.ListNowPlayingItemClickListener() {

        @Override
        public void onShareButtonClick() {
            multiMediaService.stopItem(null);
        }

        @Override
        public void onPlayButtonClick() {
            multiMediaService.playItem(null);
        }

        @Override
        public void onPauseButtonClick() {
            multiMediaService.pauseItem(null);
        }
    };

    /**
     * Tablet version of the now-playing controls for the artist and album drill-downs, with the
     * same mapping: share stops playback.
     */
    private ArtistTabAdapter.ListNowPlayingItemClickListener artistTabNowPlayingItemClickListener = 
            new ArtistTabAdapter.ListNowPlayingItemClickListener() {
        
        @Override
        public void onPlayButtonClick() {
            multiMediaService.playItem(null);
        }
        
        @Override
        public void onPauseButtonClick() {
            multiMediaService.pauseItem(null);
        }
        
        @Override
        public void onShareButtonClick() {
            multiMediaService.stopItem(null);
        }
    };

    /**
     * Phone artist list: switches to IN_ARTIST_OPT and loads that artist's tracks.
     */
    private MultiMediaListAdapter.ListSelectionListener<Artist> artistsSelectionListener = new MultiMediaListAdapter.ListSelectionListener<Artist>() {

        @Override
        public void onSelected(Artist artist) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_ARTIST_OPT);
                loadMusic(ui.getMusicSorting(), artist);
                ui.setFolderDetails(artist.getName());
                ui.handleSortingButton();
            }
        }
    };

    // for tablet
    private ArtistFirstDepth.ListSelectionListener<Artist> artistsSelectionListenerTab = new ArtistFirstDepth.ListSelectionListener<Artist>() {
        
        @Override
        public void onSelected(Artist artist) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_ARTIST_OPT);
                loadMusic(ui.getMusicSorting(), artist);
                ui.setFolderDetails(artist.getName());
                ui.handleSortingButton();
            }
        }
    };
  
    
    /**
     * Phone album list: switches to IN_ALBUM_OPT and loads the album's tracks.
     */
    private MultiMediaListAdapter.ListSelectionListener<Album> albumsSelectionListener = new MultiMediaListAdapter.ListSelectionListener<Album>() {

        @Override
        public void onSelected(Album album) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_ALBUM_OPT);
                loadMusic(ui.getMusicSorting(), album);
                ui.setFolderDetails(album.getName());
                ui.handleSortingButton();
            }
        }
    };

    // for tablet
    private AlbumFirstDepth.ListSelectionListener<Album> albumsSelectionListenerTab = new AlbumFirstDepth.ListSelectionListener<Album>() {

        @Override
        public void onSelected(Album album) {
            if (ui != null) {
                ui.setMusicSorting(MusicSortingOption.IN_ALBUM_OPT);
                loadMusic(ui.getMusicSorting(), album);
                ui.setFolderDetails(album.getName());
                ui.handleSortingButton();
            }
        }
    };
    
    /**
     * Plays a track tapped in a phone artist or album drill-down; null is ignored.
     */
    private MultiMediaListAdapter.ListSelectionListener<Media> artistSelectionListener = new MultiMediaListAdapter.ListSelectionListener<Media>() {

        @Override
        public void onSelected(Media music) {
            if (music != null) {
                multiMediaService.playLocalItem(
                        music,
                        new PlayLocalMediaHandler(context, new QueueItem(music, Long.toString(Calendar.getInstance()
                                .getTimeInMillis()), QueueItem.PlayMode.PUSH_MODE)));
            }
        }
    };

    /**
     * Tablet drill-down playback; unlike the phone listener there is no null check before the item
     * is passed on.
     */
    private ArtistTabAdapter.ListSelectionListener<Media> artistSelectionListenerTab = new ArtistTabAdapter.ListSelectionListener<Media>() {

        @Override
        public void onSelected(Media music) {
            multiMediaService.playLocalItem(
                music,
                new PlayLocalMediaHandler(context, new QueueItem(music, Long.toString(Calendar.getInstance()
                        .getTimeInMillis()), QueueItem.PlayMode.PUSH_MODE)));
        }
    };

    /**
     * If the pressed key when the fragment is on the top is BACK then we should handle it if there is a need.
     * @return - true if there is a need from back press handling otherwise false
     */
    public boolean isBackPressHandled() {
        // Returns true only when it went up a level; leaving edit mode still returns false, so the
        // caller's own back handling runs too.
        boolean result = false;
        if (ui != null) {
            if (isBackHandlingRequired) {
                // The top-level option is restored from preferences, not from history; for
                // example, back from an artist's tracks reloads whichever option is saved, which
                // may differ from ARTIST_OPT.
                ui.setMusicSorting(MusicSortingOption.getById(companionPreferences.getMusicSortingOption()));
                loadMusic(ui.getMusicSorting(), null);
                // A null title clears the group name shown for the drill-down.
                ui.setFolderDetails(null);
                result = true;
            } else if (ui.isEditModeEnabled()) {
                ui.enableNormalMode();
            }
        }
        return result;
    }
    
    @Override
    public MultiMediaBaseAdapterInterface getMediaAdapter() {
        return adapter;
    }
    
    @Override
    public void updateFragment() {
        logger.entering(CLASS_NAME, "updateFragment");
        if (ui != null && isInstanceCreated) {
            // Re-registers the controller, restoring listeners cleared by removeScrollListeners;
            // on tablets the album grid is wired here, whereas onCreateView wires the artist grid.
            musicGrid.setOnScrollListener(controller);
            musicGrid.setOnTouchListener(controller);
            folderGrid.setOnScrollListener(controller);
            folderGrid.setOnTouchListener(controller);
            if (CompatibilityUtils.isTablet()) {
                albumGridView.setOnScrollListener(controller);
                albumGridView.setOnTouchListener(controller);
            }
            // Inside a group the title shows the stored group's name; at top level it is cleared.
            if (isBackHandlingRequired) {
                ui.setFolderDetails(media.getName());
            } else {
                ui.setFolderDetails(null);
            }
            if (ui.isEditModeEnabled()) {
                // Select-all is hidden in edit mode for group lists and for an empty adapter,
                // since there are no tracks to select; adapter.getCount needs an adapter from an
                // earlier loadMusic.
                if (ui.getMusicSorting() == MusicSortingOption.ALBUM_OPT
                        || ui.getMusicSorting() == MusicSortingOption.ARTIST_OPT
                        || ui.getMusicSorting() == MusicSortingOption.FOLDER_OPT
                        || ui.getMusicSorting() == MusicSortingOption.GENRE_OPT || adapter.getCount() == 0) {
                    ui.hideSelectAllOption();
                } else {
                    ui.showSelectAllOption();
                }
            }
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public GridView getMusicGrid() {
        return musicGrid;
    }

    @Override
    public void removeScrollListeners() {
        logger.entering(CLASS_NAME, "removeScrollListeners");
        // Each grid is null-checked because this may be called before the view exists.
        if (musicGrid != null) {
            musicGrid.setOnScrollListener(null);
            musicGrid.setOnTouchListener(null);
        }
        if (folderGrid != null) {
            folderGrid.setOnScrollListener(null);
            folderGrid.setOnTouchListener(null);
        }
        if (albumGridView != null) {
            albumGridView.setOnScrollListener(null);
            albumGridView.setOnTouchListener(null);
        }
    }
}
