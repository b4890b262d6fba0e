/*
 * Downloads a URL's whole body into memory on a background thread and reports the result to a
 * Listener on the main thread. executeRequest starts the task. doInBackground collects the bytes.
 * onPostExecute passes on either the data or CONNECTION_ERROR. setListener must be called before
 * the task finishes, because onPostExecute calls the listener directly.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.helper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncLoader extends AsyncTask<String, Double, byte[]> {
    private Listener listener;

    public enum RequestMethod {
        GET_HEADER
    }

    public enum Status {
        CONNECTION_ERROR
    }

    public interface Listener {
        void didReceivedProgress(Double progress);

        void didReceivedError(Status status);

        void didReceivedData(byte[] data);
    }

    public AsyncLoader(RequestMethod requestMethod) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void executeRequest(String url) {
        execute(url);
    }

    @Override
    protected byte[] doInBackground(String... params) {
        try {
            URLConnection connection = new URL(params[0]).openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1; an empty body yields
                // a zero-length array, which is still reported as data.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Any IOException, such as a refused connection, becomes null, which onPostExecute
            // turns into CONNECTION_ERROR.
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] data) {
        if (data != null) {
            listener.didReceivedData(data);
        } else {
            listener.didReceivedError(Status.CONNECTION_ERROR);
        }
    }
}
