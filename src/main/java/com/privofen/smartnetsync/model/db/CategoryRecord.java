/*
 * Maps one categoryTable row, and optionally its parent row from a join, into fields in memory.
 * Cursor constructors read columns by position in the order index, parent index, user index, type,
 * name, path, registration date, user id, custom info. Parcel reading uses a different string
 * order, and CREATOR builds records from a Parcel for Android's Parcelable mechanism.
 */
package com.privofen.smartnetsync.model.db;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.privofen.smartnetsync.core.SyncException;

public class CategoryRecord implements Parcelable
{
    public int type;

    public int userIndex;

    public int parentIndex;

    public int index;

    public String customInfo;

    public String userId;

    public String regDate;

    public String path;

    public String name;


    public CategoryRecord parent;

    /**
     * Reads the nine fields from consecutive columns starting at startPos; any cursor error comes
     * back wrapped in SyncException.
     */
    private CategoryRecord(Cursor cursor, int startPos)
            throws SyncException
    {
        try {

            index       = cursor.getInt(startPos++);

            parentIndex = cursor.getInt(startPos++);

            userIndex   = cursor.getInt(startPos++);

            type        = cursor.getInt(startPos++);

            name        = cursor.getString(startPos++);

            path        = cursor.getString(startPos++);

            regDate     = cursor.getString(startPos++);

            userId      = cursor.getString(startPos++);

            customInfo  = cursor.getString(startPos++);
        }
        catch (Exception ex)
        {
            throw new SyncException(ex);
        }
    }


    public CategoryRecord(Parcel input)
            throws SyncException
    {
        readFromParcel(input);
    }

    /**
     * Reads the row's own fields from columns 0 to 8, and with hasParent the parent's fields from
     * columns 10 to 18.
     */
    public CategoryRecord(Cursor cursor, boolean hasParent)
            throws SyncException
    {
        try {

            index       = cursor.getInt(0);
            parentIndex = cursor.getInt(1);
            userIndex   = cursor.getInt(2);
            type        = cursor.getInt(3);
            name        = cursor.getString(4);
            path        = cursor.getString(5);
            regDate     = cursor.getString(6);
            userId      = cursor.getString(7);
            customInfo  = cursor.getString(8);

            // parent category columns follow the joined row
            if ( hasParent )
                parent = new CategoryRecord(cursor, 10);
        }
        catch (Exception ex)
        {
            throw new SyncException(ex);
        }
    }


    /**
     * Marks every field unset with -1 or null; parent stays null.
     */
    public CategoryRecord()
    {
        type        = -1;
        userIndex   = -1;
        parentIndex = -1;
        index       = -1;
        customInfo  = null;
        userId      = null;
        regDate     = null;
        path        = null;
        name        = null;
        parent      = null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    /**
     * Reads name, then regDate, then path, unlike the cursor order of name, path, regDate, so
     * whatever writes the Parcel must use this order. parent is not read and stays null.
     */
    private void readFromParcel(Parcel source)
            throws SyncException
    {
        try {

            index       = source.readInt();

            parentIndex = source.readInt();

            userIndex   = source.readInt();

            type        = source.readInt();

            name        = source.readString();

            regDate     = source.readString();

            path        = source.readString();

            userId      = source.readString();

            customInfo  = source.readString();
        }
        catch (Exception ex)
        {
            throw new SyncException(ex);
        }
    }

    /**
     * Raw Creator typed on Object, so callers must cast what it returns.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {

        @Override
        public Object createFromParcel(Parcel source)
        {
            return createRecord(source);
        }

        @Override
        public Object[] newArray(int size)
        {
            return createArray(size);
        }

        // Returns null instead of throwing when reading fails, after printing the stack trace, so
        // callers must allow null elements.
        public CategoryRecord createRecord(Parcel source)
        {
            CategoryRecord record = null;

            try {

                record = new CategoryRecord(source);
            }
            catch (SyncException ex)
            {
                ex.printStackTrace();
            }

            return record;
        }

        public CategoryRecord[] createArray(int count)
        {
            return new CategoryRecord[count];
        }
    };

}
