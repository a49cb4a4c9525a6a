package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;
import com.draratro.nfc.util.NfcLog;

/**
 * データの読み取り/書き換えが可能なFelicaカードを表すクラス。
 * 
 * コンストラクタはアクセス修飾子がprotectedになっているので、 このクラスを生成するには{@link NfcTagDetector}から派生したクラスを使用する。
 * 
 * @category NfcTag
 */
public class NfcDynamicTag extends Type3Tag {

    /**
     * デバッグ用。
     */
    private static final String TAG = "NfcDynamicTag";

    /**
     * システムコード。
     */
    protected static final int SYSTEM_CODE = 0xFEE1;

    /**
     * サービスコード(Read用)。
     */
    protected static final int READ_SERVICE_CODE = 0x000B;

    /**
     * サービスコード(Write用)。
     */
    protected static final int WRITE_SERVICE_CODE = 0x0009;

    /**
     * NfcDynamicTagを生成するCreator。
     */
    public static final Parcelable.Creator<NfcDynamicTag> CREATOR = new Parcelable.Creator<NfcDynamicTag>() {

        @Override
        public NfcDynamicTag createFromParcel(final Parcel source) {
            // Restoring goes entirely through Type3Tag's Parcel constructor, so the read order
            // there must match Type3Tag.writeToParcel.
            return new NfcDynamicTag(source);
        }

        @Override
        public NfcDynamicTag[] newArray(final int size) {
            return new NfcDynamicTag[size];
        }
    };

    /**
     * Parcelをソースとして、新しいNfcDynamicTagを生成する。
     * 
     * @param source ソースのParcel
     */
    protected NfcDynamicTag(final Parcel source) {
        super(source);
    }

    /**
     * 指定されたType3Tagから新しいNfcDynamicTagを生成する。
     * 
     * @param mother 派生元のType3Tag
     */
    protected NfcDynamicTag(final Type3Tag mother) {
        // Through Type3Tag, this shares the mother's PMM and option arrays by reference instead of
        // copying them.
        super(mother);
    }

    /**
     * Builds the list 0, 1, ..., blockNum-1, so the convenience overloads always start at block 0.
     * Zero gives an empty list, and a negative value makes the allocation throw
     * NegativeArraySizeException.
     */
    private static int[] getBlockNumList(final int blockNum) {
        int[] numList = new int[blockNum];
        for (int i = 0; i < blockNum; i++) {
            numList[i] = i;
        }
        return numList;
    }

    /**
     * 内容物を示すフラグのビットマップを取得する。
     * 
     * @see android.os.Parcelable#describeContents()
     * @return 内容物を示すフラグのビットマップ
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 現在のタグのIDmに対応したブロックからデータを読み取る。
     * 固定のServiceCodeがこのメソッド内で使用される。
     * 
     * @param blockNum 読み出すブロック数
     * @return 読み取った一連のバイト列
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public byte[] read(final int blockNum) throws NfcTagIllegalModeException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException,
            NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        // Reads blocks 0 to blockNum-1 with the fixed read service code. For example, blockNum 3
        // returns 48 bytes from blocks 0, 1 and 2.
        return read(getBlockNumList(blockNum));
    }

    /**
     * 現在のタグのIDmに対応したブロックからデータを読み取る。
     * 固定のServiceCodeがこのメソッド内で使用される。
     * 
     * @param blockNumList 読み出すブロック
     * @return 読み取った一連のバイト列
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public byte[] read(final int[] blockNumList) throws NfcTagIllegalModeException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException,
            NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        NfcLog.d(TAG, "read");
        // This limit of 12 is tighter than Type3Tag's MAX_READ_BLOCKS of 15. An empty list passes
        // here but is then rejected by check, which needs at least one block.
        if (blockNumList.length > 12) {
            throw new NfcTagInvalidParamException();
        }
        return check(READ_SERVICE_CODE, blockNumList);
    }

    /**
     * 現在のタグのIDmに対応したブロックへデータを書き込む。
     * 固定のServiceCodeがこのメソッド内で使用される。
     * 
     * @param data 書き込む一連のバイト列
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public void write(final byte[] data) throws NfcTagIllegalModeException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException,
            NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        // The block count is data.length / 16, rounded down. For example, 40 bytes gives blocks 0
        // and 1, and update then rejects the call because 40 is not 2 × 16.
        write(getBlockNumList(data.length / 16), data);
    }

    /**
     * 現在のタグのIDmに対応したブロックへデータを書き込む。
     * 固定のServiceCodeがこのメソッド内で使用される。
     * 
     * @param blockNumList 書き込むブロック
     * @param data 書き込む一連のバイト列
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public void write(final int[] blockNumList, final byte[] data) throws NfcTagIllegalModeException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        NfcLog.d(TAG, "write");
        // This limit of 12 is tighter than MAX_WRITE_BLOCKS of 13. update also requires
        // data.length to equal 16 times the block count.
        if (blockNumList.length > 12) {
            throw new NfcTagInvalidParamException();
        }
        update(WRITE_SERVICE_CODE, blockNumList, data);
    }

    /**
     * 内容物をParcelに書き出す。
     * 
     * @see com.draratro.nfc.Type3Tag#writeToParcel(Parcel, int)
     * @param dest 出力先のParcel
     * @param flags 値0または{@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // No fields are added beyond Type3Tag, which keeps this in step with the Parcel
        // constructor that only calls super.
        super.writeToParcel(dest, flags);
    }

}
