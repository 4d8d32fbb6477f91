/*
 * Adds a second int to ParcelableValue and sends both through an Android Parcel, written in the
 * order value then subValue. CREATOR rebuilds a pair through the protected Parcel constructor.
 */
package tuple.me.lily.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePair extends ParcelableValue implements Parcelable
{
    public int subValue;

    public ParcelablePair(int value, int subValue)
    {
        super(value);
        this.subValue = subValue;
    }

    public static final Creator<ParcelablePair> CREATOR = new Creator<ParcelablePair>()
    {
        public ParcelablePair createFromParcel(Parcel in)
        {
            return new ParcelablePair(in);
        }

        public ParcelablePair[] newArray(int size)
        {
            return new ParcelablePair[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: the super constructor consumes value first,
     * then subValue is read.
     */
    protected ParcelablePair(Parcel in)
    {
        super(in);
        subValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(subValue);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
