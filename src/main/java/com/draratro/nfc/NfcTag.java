/*
 * Carries a detected tag's ID and the manager that operates it. Subclasses are built from an
 * earlier tag through the copy constructor, and disconnect() clears the manager so later work
 * finds no connection.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 検出されたNFCタグを表すクラス。IDと、タグを操作する{@link NfcTagManager}を持つ。
 *
 * Parcelには IDだけが書き出されるので、Parcelから戻したタグはマネージャを持たず、未接続となる。
 *
 * @category NfcTag
 */
public class NfcTag implements Parcelable {

    /**
     * タグを操作するマネージャ。切断後はnull。
     */
    private NfcTagManager mManager;

    /**
     * タグのID(Type3タグではIDm)。
     */
    private byte[] mId;

    /**
     * マネージャとIDから新しいNfcTagを生成する。
     *
     * @param manager タグを操作するマネージャ
     * @param id タグのID
     */
    protected NfcTag(final NfcTagManager manager, final byte[] id) {
        mManager = manager;
        mId = id;
    }

    /**
     * 他のNfcTagを派生して、同じマネージャとIDを持つNfcTagを生成する。
     *
     * @param mother 派生元のNfcTag
     */
    protected NfcTag(final NfcTag mother) {
        // The mother's ID array is shared, not copied, so every tag derived from one detection
        // refers to the same bytes.
        this(mother.mManager, mother.mId);
    }

    /**
     * Parcelをソースとして、新しいNfcTagを生成する。
     *
     * @param source ソースとなるParcel
     */
    protected NfcTag(final Parcel source) {
        // With no manager here, getManager returns null, and a detector's callTagDetected on such
        // a tag notifies no one.
        mManager = null;
        mId = source.createByteArray();
    }

    /**
     * タグのIDを取得する。
     *
     * @return ID
     */
    public byte[] getId() {
        // Returns the internal array itself, so a caller that changes it changes this tag's ID.
        return mId;
    }

    /**
     * タグを操作するマネージャを取得する。
     *
     * @return マネージャ、切断後はnull
     */
    protected NfcTagManager getManager() {
        return mManager;
    }

    /**
     * タグとの接続を切断する。以後の操作は{@link com.draratro.nfc.err.NfcTagNotConnectedException}となる。
     */
    public void disconnect() {
        mManager = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the ID is written; the Parcel constructor reads back exactly this one array, so the
        // two must change together.
        dest.writeByteArray(mId);
    }

    /**
     * NfcTagを生成するCreator。
     */
    public static final Parcelable.Creator<NfcTag> CREATOR = new Parcelable.Creator<NfcTag>() {

        @Override
        public NfcTag createFromParcel(final Parcel source) {
            return new NfcTag(source);
        }

        @Override
        public NfcTag[] newArray(final int size) {
            return new NfcTag[size];
        }
    };
}
