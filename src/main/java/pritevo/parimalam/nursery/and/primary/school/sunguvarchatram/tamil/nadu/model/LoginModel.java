/*
 * Holds one student record returned by the login service and lets it pass between Android
 * components as a Parcelable. All fields are plain strings, written and read in one fixed order.
 */
package pritevo.parimalam.nursery.and.primary.school.sunguvarchatram.tamil.nadu.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginModel implements Parcelable {

    public String loginId;
    public String studentId;
    public String studentName;
    public String className;
    public String sectionName;
    public String institutionName;

    public LoginModel() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or values land in the wrong fields.
     */
    protected LoginModel(Parcel in) {
        loginId = in.readString();
        studentId = in.readString();
        studentName = in.readString();
        className = in.readString();
        sectionName = in.readString();
        institutionName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginId);
        dest.writeString(studentId);
        dest.writeString(studentName);
        dest.writeString(className);
        dest.writeString(sectionName);
        dest.writeString(institutionName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds instances from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };
}
