/*
 * Describes one image candidate: its path, a head and tail index pair, pixel dimensions, byte size
 * with a display string, type, suffix and selection state. Most setters return the object so calls
 * can be chained. Instances can cross Android component boundaries through Parcelable, and they
 * can also be Java-serialized. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. compareTo groups objects by image type and then orders them by size,
 * while equals and hashCode compare every field, including the mutable selection state.
 */
package com.selvator.zhaopianhuifu.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;

import java.io.Serializable;

public class ImageInfo implements Parcelable, Comparable<ImageInfo>, Serializable {

    /**
     * 映像路径
     */
    private String imgPath = "";
    /**
     * The index of the head.
     */
    private long headIndex;
    /**
     * The index of the last.
     */
    private long tailIndex;

    /**
     * 映像宽度
     */
    private long imgWidth;
    /**
     * 映像高度
     */
    private long imgHeight;

    /**
     * 图片的长度
     */
    private long imgSize;
    /**
     * 图片的长度(转换成mb,kb)
     */
    private String imgSizeStr = "";

    /**
     * Defaults to UNKNOW. It is parceled by ordinal, so the order of the ImageType constants is
     * part of the parcel format.
     */
    private ImageType imageType = ImageType.UNKNOW;

    /**
     * 图片后缀
     */
    private ImageSuffix imageSuffix = ImageSuffix.UNKNOWN;

    /**
     * 是否选中状态
     */
    private boolean select;

    /**
     * 在选中数组中的位置
     */
    private int position;

    /**
     * Defaults to false and is the last value written to and read from the parcel.
     */
    private boolean price = false;


    /**
     * Leaves every field at its default: an empty path and size string, zero numbers, the UNKNOW
     * type and the UNKNOWN suffix.
     */
    public ImageInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding, removing or reordering a
     * field on one side and not the other shifts every later read.
     */
    protected ImageInfo(Parcel in) {
        imgPath = in.readString();
        headIndex = in.readLong();
        tailIndex = in.readLong();
        imgWidth = in.readLong();
        imgHeight = in.readLong();
        imgSize = in.readLong();
        imgSizeStr = in.readString();
        int tmpImageType = in.readInt();
        // -1 marks a null type. Any other value is an ordinal used as an index into values(), so
        // it maps back correctly only while the ImageType constants keep their order.
        this.imageType = tmpImageType == -1 ? null : ImageType.values()[tmpImageType];
        int tmpImageSuffix = in.readInt();
        this.imageSuffix = tmpImageSuffix == -1 ? null : ImageSuffix.values()[tmpImageSuffix];
        // Booleans travel as a single byte, 1 for true and 0 for false.
        this.select = in.readByte() != 0;
        position = in.readInt();
        price = in.readByte() != 0;
    }



    /**
     * Parcel uses this to rebuild single instances and arrays. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public String getImgPath() {
        return imgPath;
    }

    public ImageInfo setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public long getHeadIndex() {
        return headIndex;
    }

    public ImageInfo setHeadIndex(long headIndex) {
        this.headIndex = headIndex;
        return this;
    }

    public long getTailIndex() {
        return tailIndex;
    }

    public ImageInfo setTailIndex(long tailIndex) {
        this.tailIndex = tailIndex;
        return this;
    }

    public long getImgWidth() {
        return imgWidth;
    }

    public ImageInfo setImgWidth(long imgWidth) {
        this.imgWidth = imgWidth;
        return this;
    }

    public long getImgHeight() {
        return imgHeight;
    }

    public ImageInfo setImgHeight(long imgHeight) {
        this.imgHeight = imgHeight;
        return this;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public ImageInfo setImageType(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public long getImgSize() {
        return imgSize;
    }

    public ImageInfo setImgSize(long imgSize) {
        this.imgSize = imgSize;
        return this;
    }

    public String getImgSizeStr() {
        return imgSizeStr;
    }

    public ImageInfo setImgSizeStr(String imgSizeStr) {
        this.imgSizeStr = imgSizeStr;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Changing the selection also changes equals and hashCode, because both include select.
     */
    public ImageInfo setSelect(boolean select) {
        this.select = select;
        return this;
    }

    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }

    public ImageInfo setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
        return this;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be used in the middle of a
     * chain.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPrice() {
        return price;
    }

    public ImageInfo setPrice(boolean price) {
        this.price = price;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgPath);
        dest.writeLong(this.headIndex);
        dest.writeLong(this.tailIndex);
        dest.writeLong(this.imgWidth);
        dest.writeLong(this.imgHeight);
        dest.writeLong(this.imgSize);
        dest.writeString(this.imgSizeStr);
        // Null enums are written as -1 so that the Parcel constructor can restore them as null.
        dest.writeInt(this.imageType == null ? -1 : this.imageType.ordinal());
        dest.writeInt(this.imageSuffix == null ? -1 : this.imageSuffix.ordinal());
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeByte(this.price ? (byte) 1 : (byte) 0);
    }

    /**
     * When the types are equal, larger images sort first: a size of 100 here and 300 in the other
     * object gives 300 - 100 = 200, so this object sorts after the larger one. When the types
     * differ, the order follows the declaration order of ImageType.
     */
    @Override
    public int compareTo(@NonNull ImageInfo info) {
        return getImageType() == info.getImageType()
                ? (int) (info.getImgSize() - getImgSize()) : getImageType().compareTo(info.getImageType());
    }

    /**
     * Compares every field, including select and position. The same image with a different
     * selection state is therefore not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageInfo imageInfo = (ImageInfo) o;

        if (headIndex != imageInfo.headIndex) return false;
        if (tailIndex != imageInfo.tailIndex) return false;
        if (imgWidth != imageInfo.imgWidth) return false;
        if (imgHeight != imageInfo.imgHeight) return false;
        if (imgSize != imageInfo.imgSize) return false;
        if (select != imageInfo.select) return false;
        if (position != imageInfo.position) return false;
        if (price != imageInfo.price) return false;
        if (imgPath != null ? !imgPath.equals(imageInfo.imgPath) : imageInfo.imgPath != null)
            return false;
        if (imgSizeStr != null ? !imgSizeStr.equals(imageInfo.imgSizeStr) : imageInfo.imgSizeStr != null)
            return false;
        if (imageType != imageInfo.imageType) return false;
        return imageSuffix == imageInfo.imageSuffix;
    }

    /**
     * Combines the same fields that equals compares, using the 31 multiplier. Each long field is
     * folded by XORing its high 32 bits with its low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = imgPath != null ? imgPath.hashCode() : 0;
        result = 31 * result + (int) (headIndex ^ (headIndex >>> 32));
        result = 31 * result + (int) (tailIndex ^ (tailIndex >>> 32));
        result = 31 * result + (int) (imgWidth ^ (imgWidth >>> 32));
        result = 31 * result + (int) (imgHeight ^ (imgHeight >>> 32));
        result = 31 * result + (int) (imgSize ^ (imgSize >>> 32));
        result = 31 * result + (imgSizeStr != null ? imgSizeStr.hashCode() : 0);
        result = 31 * result + (imageType != null ? imageType.hashCode() : 0);
        result = 31 * result + (imageSuffix != null ? imageSuffix.hashCode() : 0);
        result = 31 * result + (select ? 1 : 0);
        result = 31 * result + position;
        result = 31 * result + (price ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, which is useful for logging.
        return "ImageInfo{" +
                "imgPath='" + imgPath + '\'' +
                ", headIndex=" + headIndex +
                ", tailIndex=" + tailIndex +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", imgSize=" + imgSize +
                ", imgSizeStr='" + imgSizeStr + '\'' +
                ", imageType=" + imageType +
                ", imageSuffix=" + imageSuffix +
                ", select=" + select +
                ", position=" + position +
                ", price=" + price +
                '}';
    }
}
