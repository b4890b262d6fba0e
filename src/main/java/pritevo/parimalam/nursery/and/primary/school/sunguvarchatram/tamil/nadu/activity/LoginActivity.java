/*
 * The login screen. logIn reads the id and password fields and hands them to a LoginParser that
 * calls back into this activity. On success, the students are listed and the first login id is
 * saved. A SendGcmParser then registers the push token and device id for every returned login id.
 * Login callbacks replace the result text, while registration callbacks append to it, so the
 * student list stays visible beneath the registration outcome.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.R;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.helper.AsyncLoader;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.model.LoginModel;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.parser.LoginParser;
import pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.parser.SendGcmParser;

public class LoginActivity extends Activity implements LoginParser.LoginParserListener, SendGcmParser.GCMParserListener {

    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        resultText = findViewById(R.id.result);
    }

    /**
     * Takes a View so it can serve as the login button's click handler; the test triggers it by
     * clicking R.id.login.
     */
    public void logIn(View view) {
        LoginParser loginParser = new LoginParser(this);
        loginParser.setLoginParserListener(this);
        loginParser.userLogin(((EditText) findViewById(R.id.loginId)).getText().toString(),
                ((EditText) findViewById(R.id.password)).getText().toString());
    }

    @Override
    public void loginParserDidReceiveData(ArrayList<LoginModel> loginModelArrayList) {
        // Only the first record's login id is kept, under FCM_STUD_LOGIN/loginid; the test stores
        // this same key before messages arrive and expects it in the page URL.
        getSharedPreferences("FCM_STUD_LOGIN", MODE_PRIVATE).edit().putString("loginid", loginModelArrayList.get(0).loginId).apply();
        ArrayList<String> loginIdList = new ArrayList<>();
        StringBuilder students = new StringBuilder();
        for (LoginModel loginModel : loginModelArrayList) {
            loginIdList.add(loginModel.loginId);
            // Each student becomes one line, for example "Anbu Selvan, III A, Sunrise School\n".
            students.append(loginModel.studentName).append(", ").append(loginModel.className).append(" ")
                    .append(loginModel.sectionName).append(", ").append(loginModel.institutionName).append("\n");
        }
        // setText discards any earlier error text before the registration step appends its own
        // result.
        resultText.setText(students);
        SendGcmParser sendGcmParser = new SendGcmParser(this);
        sendGcmParser.setGcmParserListener(this);
        // The token and device id go together to every login id; the test expects them recorded as
        // "token,IMEI".
        sendGcmParser.sendGCMDetails(loginIdList, FirebaseInstanceId.getInstance().getToken(),
                ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
    }

    @Override
    public void loginParserDidReceivedConnectionError(AsyncLoader.Status status) {
        resultText.setText(status.toString());
    }

    @Override
    public void loginParserDidReceivedProcessingError(String msg) {
        resultText.setText(msg);
    }

    @Override
    public void gcmParserDidReceiveData(Boolean status) {
        // There is no leading newline because the student text already ends with one.
        resultText.append("Registered for messages");
    }

    @Override
    public void gcmParserDidReceivedConnectionError(AsyncLoader.Status status) {
        resultText.append(status.toString());
    }

    @Override
    public void gcmParserDidReceivedProcessingError(String msg) {
        resultText.append(msg);
    }
}
