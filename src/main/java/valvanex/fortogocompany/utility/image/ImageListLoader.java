/*
 * Small asynchronous image loader for list rows. DisplayImage sets the placeholder at once, then a
 * shared two-thread pool downloads and decodes the bitmap over HttpURLConnection. The result is
 * posted back to the main thread and set on the view. At most two downloads run at a time across
 * all loaders, and the rest wait in the pool's queue.
 */
package valvanex.fortogocompany.utility.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView. The download runs off the main thread; the
 * placeholder stays when there is no URL or the download fails.
 */
public class ImageListLoader {

    private static final int PLACEHOLDER = android.R.drawable.ic_menu_gallery;

    /**
     * Shared by every loader: MyCompaniesRecyclerAdapter makes a new loader on each bind.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageListLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        imageView.setImageResource(PLACEHOLDER);
        // A null or empty URL leaves only the placeholder, and no task is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        executorService.submit(() -> {
            Bitmap bitmap = null;
            try {
                // Any exception leaves bitmap null and the placeholder in place: a malformed URL,
                // an HTTP error status (getInputStream throws for 4xx and 5xx) or a read failure.
                // decodeStream also returns null for data it cannot decode.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                } finally {
                    // Runs whether or not the read succeeded, releasing the connection in both
                    // cases.
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }

            if (bitmap != null) {
                final Bitmap result = bitmap;
                // An ImageView may only be touched on the main thread, hence the post through the
                // main-looper handler.
                handler.post(() -> imageView.setImageBitmap(result));
            }
        });
    }
}
