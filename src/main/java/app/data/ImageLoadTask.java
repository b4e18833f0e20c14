/*
 * Downloads an image from the first URL given to execute, on a background thread, then sets it on
 * the view on the main thread. Any failure yields a null bitmap, which clears the view's image.
 */
package app.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    public ImageLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {

        Bitmap bmp = null;
        String imageUrl = urls[0];

        try {
            // An invalid URL or a failed connection lands in the catch, and the task returns null.
            URL url = new URL(imageUrl);

            InputStream is = url.openStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
