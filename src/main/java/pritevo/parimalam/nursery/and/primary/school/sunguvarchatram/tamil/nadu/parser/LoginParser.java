/*
 * Sends a login request and turns the service's JSON reply into student records. userLogin starts
 * an AsyncLoader GET, and the loader hands the raw bytes back through didReceivedData. This class
 * then runs itself as an AsyncTask on that text, so the JSON is parsed off the main thread.
 * onPostExecute reports on the main thread through LoginParserListener, either with the parsed
 * list or with a message. Network failures go straight to the connection-error callback without
 * any parsing. An AsyncTask can be executed only once, so each instance serves a single login.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.parser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.helper.AsyncLoader;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.model.LoginModel;

public class LoginParser extends AsyncTask<String, Void, Boolean> implements AsyncLoader.Listener {
    private Context context;
    private static final String METHOD_LOGIN = "http://app.school-notify.example/MobileApp/User/Service?";

    private AsyncLoader asyncLoader;
    public LoginParserListener loginParserListener;
    ArrayList<LoginModel> loginModelArrayList;
    private String msg;

    public void setLoginParserListener(LoginParserListener listener) {
        this.loginParserListener = listener;
    }

    public interface LoginParserListener {

        void loginParserDidReceiveData(ArrayList<LoginModel> loginModelArrayList);

        void loginParserDidReceivedConnectionError(AsyncLoader.Status status);

        void loginParserDidReceivedProcessingError(String msg);
    }

    public LoginParser(Context context) {
        this.context = context;
    }

    public void userLogin(String userName, String password) {
        asyncLoader = new AsyncLoader(AsyncLoader.RequestMethod.GET_HEADER);
        // Both credentials are percent-encoded so that characters such as & or = cannot split the
        // query string. The remaining parameters are fixed values.
        String url = METHOD_LOGIN + "loginid=" + Uri.encode(userName) + "&loginpwd="+ Uri.encode(password) +"&sid=1&Instid=1443";
        asyncLoader.executeRequest(url);
        asyncLoader.setListener(this);

    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] must be a JSON array; anything else throws and is reported as "try again".
            // An empty array gives true with an empty list.
            JSONArray signInArray = new JSONArray(params[0]);
            loginModelArrayList = new ArrayList<>();
            for (int i = 0; i < signInArray.length(); i++) {
                JSONObject signInObject = signInArray.getJSONObject(i);
                String serviceStatus = signInObject.optString("ServiceStatus");
                // A single entry whose ServiceStatus is not "100" fails the whole login. For
                // [{"ServiceStatus":"100"},{"ServiceStatus":"0"}] the result is false, even though
                // the first entry was already added to the list.
                if (!serviceStatus.equals("100")) {
                    msg = "Invalid username or password";
                    return false;
                }
                LoginModel loginModel = new LoginModel();
                // optString returns an empty string, not null, for a missing key, so every field
                // of the model is non-null.
                loginModel.loginId = signInObject.optString("LogInId");
                loginModel.studentId = signInObject.optString("StudId");
                loginModel.studentName = signInObject.optString("StudentName");
                loginModel.className = signInObject.optString("ClassName");
                loginModel.sectionName = signInObject.optString("SectionName");
                loginModel.institutionName = signInObject.optString("InstName");

                loginModelArrayList.add(loginModel);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            msg = "try again";
            return false;
        }
    }

    @Override
    public void didReceivedProgress(Double progress) {

    }

    @Override
    public void didReceivedError(AsyncLoader.Status status) {
        if (loginParserListener != null) {
            loginParserListener.loginParserDidReceivedConnectionError(status);
        }
    }

    @Override
    public void didReceivedData(byte[] data) {
        String signInData = new String(data);
        Log.v("LOGINPARSER", "didReceivedData is " + signInData);
        // Hands the decoded text to doInBackground as params[0]. A second response on the same
        // instance would make execute throw, because the task has already run.
        this.execute(signInData);
    }


    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // With no listener set, the result is dropped without notice.
        if (loginParserListener != null) {
            if (isSuccess) {
                loginParserListener.loginParserDidReceiveData(loginModelArrayList);
            } else {
                loginParserListener.loginParserDidReceivedProcessingError(msg);
            }
        }
    }
}
