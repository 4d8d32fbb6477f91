/*
 * Wraps one int so it can be sent through an Android Parcel: writeToParcel writes the int, and
 * CREATOR reads it back through the protected Parcel constructor.
 */
package tuple.me.lily.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableValue extends ParcelBase implements Parcelable
{
    public int value;

    public ParcelableValue(int value)
    {
        this.value = value;
    }

    public static final Creator<ParcelableValue> CREATOR = new Creator<ParcelableValue>()
    {
        public ParcelableValue createFromParcel(Parcel in)
        {
            return new ParcelableValue(in);
        }

        public ParcelableValue[] newArray(int size)
        {
            return new ParcelableValue[size];
        }
    };

    /**
     * Subclasses call this first, so the base int is consumed before their own fields.
     */
    protected ParcelableValue(Parcel in)
    {
        value = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(value);
    }
}
