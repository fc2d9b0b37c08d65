/*
 * Builds one pager page from its arguments. newInstance packs the path, title, caption and caption
 * state into the Bundle and passes the cache through a field. onCreateView reads them back, tags
 * the photo view with its path, and either sets a cached drawable at once or leaves the
 * ThumbnailRequest to fill it in later. setCaptionVisibility keeps the arguments and the view in
 * step, so a rebuilt page comes back as the user left it.
 */
package com.mivorio.dev738650.app832812;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo with its title and caption. A long-press on the photo opens
 * the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ThumbnailCache cache;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionVisible, ThumbnailCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache goes in a field, not the Bundle, so it is lost when the system rebuilds the
        // fragment; onCreateView then falls back to the shared instance.
        fragment.cache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        // A page that the pager restores after a restart is made without newInstance
        if (cache == null) {
            cache = ThumbnailCache.getInstance(getActivity());
        }
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before the load starts, so that ThumbnailRequest can match it when
        // the result arrives.
        photo.setTag(path);
        BitmapDrawable drawable = cache.get(path, new ThumbnailRequest(photo, path));
        // A null result means the load has only started, and ThumbnailRequest will set the
        // drawable when it ends.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionLayout = view.findViewById(R.id.caption_layout);
        setCaptionVisibility(args.getBoolean(ARG_CAPTION_VISIBLE), true);
        return view;
    }

    // The title and caption show or hide at once: no animation runs for cancelAnimation to stop
    public void setCaptionVisibility(boolean visible, boolean cancelAnimation) {
        // Writing to the arguments lets a page whose view is rebuilt, or restored after a restart,
        // show the last chosen state. Called before onCreateView, only this write happens, and the
        // view picks the value up there.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionLayout != null) {
            captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
