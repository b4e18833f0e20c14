package app.data;

import android.content.Context;
import android.widget.ImageView;

import c.c.a.t;

import com.ralrilix.stttoyt.R;

public class ImageLoader {
    /**
     * A url made only of spaces passes the length check and takes the first branch.
     */
    public static void load(Context context, String url, ImageView imageView) {
        // 有網址就載入網址圖片，否則顯示預設圖
        (url != null && url.length() > 0
                ? t.p(context).k(url).e(R.drawable.placeholder)
                : t.p(context).i(R.drawable.placeholder)).c(imageView);
    }
}
