/*
 * Lists saved favorite tracks, one row each, showing the stored title, the date added as
 * month/day/year, and the track id. Tapping a title passes that title and track id to
 * MainActivity.playVideo. Tapping the delete icon writes the row's position to the static
 * deletePosition and asks MainActivity for a confirmation dialog, so whatever acts on that dialog
 * reads the position from this shared field. The context given to the constructor must be a
 * MainActivity, or either tap fails on the cast.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.CryptoHelper;
import app.data.FavoriteTrack;

import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.activitys.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteTrack> {
    private Context context;
    private List<FavoriteTrack> items;
    private int itemLayout;
    private CryptoHelper helper;
    /**
     * Shared by every instance and overwritten on each delete tap. It holds the list position of
     * the last tapped row, not a database id.
     */
    public static int deletePosition =0;

    public FavoriteListAdapter(Context context, int viewResourceId, List<FavoriteTrack> items) {
        super(context, viewResourceId,items);
        this.context = context;
        this.itemLayout = viewResourceId;
        this.items = items;
        this.helper = new CryptoHelper(context);
    }


    /**
     * A position outside 0..size-1 is ignored without error. The same list reference was handed to
     * the superclass, so setting it here changes the adapter's data before the refresh.
     */
    public void updateItem(int position, FavoriteTrack item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }
    /**
     * Every row is of one view type, so the count holds for an empty list and for rows added later;
     * getView binds every field of a recycled row again.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Always type 0, matching the single type counted above.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FavoriteTrack item = getItem(position);
        LinearLayout view = null;
        // A new row is a LinearLayout wrapper with the item layout inflated inside it (attached to
        // the wrapper). That is why casting a recycled convertView back to LinearLayout holds for
        // rows made here.
        if (convertView == null) {
            view = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(itemLayout,  view, true);
        } else
            view = (LinearLayout) convertView;

        ImageView ivListDel = (ImageView) view.findViewById(R.id.ivListDel);
        final TextView tvName = (TextView) view.findViewById(R.id.title_text);
        TextView tvDate = (TextView) view.findViewById(R.id.date_text);
        TextView tvTrackId = view.findViewById(R.id.tvTrackId);
        tvName.setText(item.getContent());
        // updatedAt is read as epoch milliseconds and formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy"); // 定義日期格式
        Date date = new Date(item.getUpdatedAt()); // 將 long 時間轉換成 Date 物件
        tvDate.setText("加入日期：" + sdf.format(date)); // 顯示日期
        tvTrackId.setText(item.getTrackId()); // 顯示曲目 ID
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).playVideo(item.getContent(),item.getTrackId());
            }
        });
        ivListDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per bind, so a recycled row gets a new listener holding its
                // current position each time getView runs.
                deletePosition = position;
                ((MainActivity)context).showDialogWithActions("刪除資料?","","確定","取消","");
            }
        });
        return view;

    }

}
