// Stands in for Android-Image-Cropper's CropImageOptions (com.theartofdev.edmodo:android-image-cropper, not served): the crop screen's settings, passed in the intent.
package com.theartofdev.edmodo.cropper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * This holds only part of the library's options. Settings such as guidelines, zoom, crop shape,
 * colours and the largest result size have no field here, so the parcel below carries only these
 * fields and validate checks only them.
 */
public class CropImageOptions implements Parcelable {
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public int minCropWindowWidth;
    public int minCropWindowHeight;
    public CharSequence activityTitle = "";
    public int activityMenuIconColor;
    public Uri outputUri = Uri.EMPTY;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    /** Only the crop geometry is returned; no image is written. */
    public boolean noOutputImage;
    public Rect initialCropWindowRectangle;
    public int initialRotation = -1;
    public boolean allowRotation = true;
    public boolean allowFlipping = true;
    public boolean allowCounterRotation;
    public int rotationDegrees = 90;
    public CharSequence cropMenuCropButtonTitle;
    public int cropMenuCropButtonIcon;

    public CropImageOptions() {
        int min = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, Resources.getSystem().getDisplayMetrics());
        minCropWindowWidth = min;
        minCropWindowHeight = min;
    }

    protected CropImageOptions(Parcel in) {
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        minCropWindowWidth = in.readInt();
        minCropWindowHeight = in.readInt();
        activityTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        activityMenuIconColor = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        noOutputImage = in.readByte() != 0;
        initialCropWindowRectangle = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        allowRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
        allowCounterRotation = in.readByte() != 0;
        rotationDegrees = in.readInt();
        cropMenuCropButtonTitle = in.readByte() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in) : null;
        cropMenuCropButtonIcon = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(minCropWindowWidth);
        dest.writeInt(minCropWindowHeight);
        TextUtils.writeToParcel(activityTitle, dest, flags);
        dest.writeInt(activityMenuIconColor);
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeParcelable(initialCropWindowRectangle, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
        dest.writeByte((byte) (allowCounterRotation ? 1 : 0));
        dest.writeInt(rotationDegrees);
        dest.writeByte((byte) (cropMenuCropButtonTitle != null ? 1 : 0));
        if (cropMenuCropButtonTitle != null) {
            TextUtils.writeToParcel(cropMenuCropButtonTitle, dest, flags);
        }
        dest.writeInt(cropMenuCropButtonIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Throws IllegalArgumentException for a value the crop screen cannot use. */
    public void validate() {
        if (aspectRatioX <= 0) throw new IllegalArgumentException("The crop ratio's width must be above 0");
        if (aspectRatioY <= 0) throw new IllegalArgumentException("The crop ratio's height must be above 0");
        if (minCropWindowWidth < 0) throw new IllegalArgumentException("The smallest crop width is negative");
        if (minCropWindowHeight < 0) throw new IllegalArgumentException("The smallest crop height is negative");
        if (outputRequestWidth < 0) throw new IllegalArgumentException("The width asked of the result is negative");
        if (outputRequestHeight < 0) throw new IllegalArgumentException("The height asked of the result is negative");
        if (outputCompressQuality < 0 || outputCompressQuality > 100) throw new IllegalArgumentException("The result's quality must lie from 0 to 100");
        if (rotationDegrees < 0 || rotationDegrees > 360) throw new IllegalArgumentException("The rotation must lie from 0 to 360 degrees");
    }
}
