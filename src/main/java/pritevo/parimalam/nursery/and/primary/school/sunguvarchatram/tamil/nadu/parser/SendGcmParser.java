/*
 * Registers a device with the service for push messages and reports whether the service accepted
 * it. sendGCMDetails sends the GET through AsyncLoader, and the raw reply comes back in
 * didReceivedData. That reply is run through this AsyncTask, whose background step checks only the
 * first array entry. The outcome reaches GCMParserListener on the main thread, and transport
 * failures skip parsing entirely.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.parser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.helper.AsyncLoader;

public class SendGcmParser extends AsyncTask<String, Void, Boolean> implements AsyncLoader.Listener {
    private Context context;
    private static final String METHOD_SEND_GCM = "http://app.school-notify.example/MobileApp/User/Service?";
    private AsyncLoader asyncLoader;
    public GCMParserListener gcmParserListener;
    private String msg;

    public interface GCMParserListener {
        void gcmParserDidReceiveData(Boolean status);

        void gcmParserDidReceivedConnectionError(AsyncLoader.Status status);

        void gcmParserDidReceivedProcessingError(String msg);
    }

    public SendGcmParser(Context context) {
        this.context = context;
    }

    public void setGcmParserListener(GCMParserListener listener) {
        this.gcmParserListener = listener;
    }

    public void sendGCMDetails(ArrayList<String> loginIdList, String deviceId, String imeiNo) {
        asyncLoader = new AsyncLoader(AsyncLoader.RequestMethod.GET_HEADER);
        // Only the first login id is sent, so loginIdList must hold at least one element, or
        // get(0) throws IndexOutOfBoundsException.
        String url = METHOD_SEND_GCM + "loginid=" + Uri.encode(loginIdList.get(0)) + "&imeino=" + imeiNo + "&deviceid=" + deviceId + "&sid=16";
        Log.d("Hello",url);
        asyncLoader.executeRequest(url);
        asyncLoader.setListener(this);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONArray responseArray = new JSONArray(params[0]);
            // Success means the first element's ServiceStatus equals "100". An empty array makes
            // getJSONObject(0) throw and so counts as failure, and any later elements are ignored.
            return responseArray.getJSONObject(0).optString("ServiceStatus").equals("100");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void didReceivedProgress(Double progress) {

    }

    @Override
    public void didReceivedError(AsyncLoader.Status status) {
        if (gcmParserListener != null) {
            gcmParserListener.gcmParserDidReceivedConnectionError(status);
        }
    }

    @Override
    public void didReceivedData(byte[] data) {
        String responseData = new String(data);
        Log.v("GCM PARSER", "didReceivedData is " + responseData);
        this.execute(responseData);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (gcmParserListener != null) {
            if (isSuccess) {
                // isSuccess is always true in this branch, so the listener only ever receives true
                // here.
                gcmParserListener.gcmParserDidReceiveData(isSuccess);
            } else {
                // Every failure gets the same fixed message, whether it came from a wrong status
                // or from JSON that could not be parsed.
                gcmParserListener.gcmParserDidReceivedProcessingError("try again");
            }
        }
    }
}
