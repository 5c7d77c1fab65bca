/*
 * Carries a member's name, sex, sort letters and photo path, flattening them into a Parcel field
 * by field so the object can cross screen boundaries. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel's strings are read back purely by
 * position. The empty constructor leaves all four fields null.
 */
package cn.privevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A family or circle member; passed between screens as a Parcelable ("circleMembers").
 */
public class PersonalInfo implements Parcelable {

    private String name;
    private String sex;
    private String sortLetters;
    private String photoPath;

    public PersonalInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, sex, sortLetters, photoPath. Swapping
     * two lines would quietly swap those values.
     */
    protected PersonalInfo(Parcel in) {
        name = in.readString();
        sex = in.readString();
        sortLetters = in.readString();
        photoPath = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR, and uses it to rebuild single
     * objects and arrays from a Parcel.
     */
    public static final Creator<PersonalInfo> CREATOR = new Creator<PersonalInfo>() {
        @Override
        public PersonalInfo createFromParcel(Parcel in) {
            return new PersonalInfo(in);
        }

        @Override
        public PersonalInfo[] newArray(int size) {
            return new PersonalInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the flattened contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so unset fields survive the round
        // trip as null.
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(sortLetters);
        dest.writeString(photoPath);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
