/*
 * Loads an image into a view with Picasso, showing the placeholder drawable while loading, or only
 * the placeholder when the url is null or empty.
 */
package app.data;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.ralrilix.stttoyt.R;

public class ImageLoader {
    public static void load(Context context, String url, ImageView imageView) {
        // 有網址就載入網址圖片，否則顯示預設圖
        (url != null && url.length() > 0
                ? Picasso.with(context).load(url).placeholder(R.drawable.placeholder)
                : Picasso.with(context).load(R.drawable.placeholder)).into(imageView);
    }
}
