/*
 * Shows search results as rows, each with a title and a thumbnail loaded through ImageLoader,
 * reading straight from the public items list. Tapping the title or the thumbnail plays the song
 * through MainActivity.playVideo, but only when its track id is non-empty. Tapping either heart
 * control writes a new favorite with the song's title, its track id and the current time through a
 * fresh FavoriteDao. Nothing here checks for an existing entry, so repeated taps add repeated
 * rows.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.CryptoHelper;
import app.data.FavoriteDao;
import app.data.FavoriteTrack;
import app.data.ImageLoader;
import app.data.ItemViewHolder;
import app.data.SongItem;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.activitys.MainActivity;

import java.util.ArrayList;
import java.util.Date;

public class VideoListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * getCount, getItem and getView all read this list on every call, so a caller's changes show
     * after notifyDataSetChanged.
     */
    public ArrayList<SongItem> items;
    private CryptoHelper helper;

    public VideoListAdapter(Context context, ArrayList<SongItem> items) {
        super();
        this.context = context;
        this.items = items;

        this.helper = new CryptoHelper(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // Fetched lazily on the first bind, then reused for every later row.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (view == null) {
            view = inflater.inflate(R.layout.video_list_item, parent, false);
        }
        // A new holder is built on every bind rather than kept in the view's tag, so each bind
        // repeats the view lookups.
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.title.setText(items.get(pos).getTitle());
        ImageLoader.load(context, items.get(pos).getImageUrl(), viewHolder.thumbnail);

        TextView tvNameTxt = view.findViewById(R.id.nameTxt);
        ImageView ivMovieImage = (ImageView)view.findViewById(R.id.movieImage);
        TextView tvAddHeartList = (TextView)view.findViewById(R.id.tvAddHeartList);
        ImageView ivHeartRed = (ImageView) view.findViewById(R.id.ivVideoListHeartRed);
        // Read into effectively final locals so the listeners below keep this row's values from
        // bind time.
        String trackId = items.get(pos).getTrackId();
        String title = items.get(pos).getTitle();
        tvNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trackId)){
                    ((MainActivity)context).playVideo(title,trackId);
                }
            }
        });
        ivMovieImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(trackId)){
                    ((MainActivity)context).playVideo(title,trackId);
                }
            }
        });

        tvAddHeartList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id 1 is not stored. insert writes only the content, track id and time, then
                // replaces the id with the new row id.
                FavoriteTrack track = new FavoriteTrack(1,title,trackId,new Date().getTime());
                FavoriteDao favoriteDao = new FavoriteDao(context);
                favoriteDao.insert(track);
            }
        });
        ivHeartRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteTrack track = new FavoriteTrack(1,title,trackId,new Date().getTime());
                FavoriteDao favoriteDao = new FavoriteDao(context);
                favoriteDao.insert(track);
            }
        });
        // Both views are set visible on every bind, so a recycled row that had them hidden shows
        // them again.
        ivMovieImage.setVisibility(View.VISIBLE);
        tvNameTxt.setVisibility(View.VISIBLE);
        return view;
    }
}
