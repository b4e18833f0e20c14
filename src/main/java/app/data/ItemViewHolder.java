/*
 * Finds the title text and thumbnail image of a video list row by id and keeps them in public
 * fields.
 */
package app.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilix.stttoyt.R;

public class ItemViewHolder {
    public TextView title;
    public ImageView thumbnail;

    public ItemViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.nameTxt);
        thumbnail = (ImageView) view.findViewById(R.id.movieImage);
    }
}
