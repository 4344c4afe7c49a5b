package radio.uniradio.com.stereo100;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at a url off the main thread and sets it on its ImageView. A failed
 * download leaves the view as it was.
 */
public class LoadImage extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public LoadImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first url is used. decodeStream returns null for data it cannot decode, which
        // ends the same as a failed download.
        try (InputStream input = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the download or decode failed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
