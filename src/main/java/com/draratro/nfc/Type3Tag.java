/*
 * Represents a FeliCa tag and carries its PMm and option bytes alongside the parent tag data.
 * Reads and writes use the check and update pairs. The int-array forms encode block numbers with
 * convertToBlockList and delegate to the list forms. Those build a command frame around the tag
 * ID, send it through the manager from getManager, and validate the reply. check, update, select
 * and the max-block getters throw NfcTagNotConnectedException when there is no manager; disconnect
 * just skips the manager call.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;
import com.draratro.nfc.util.NfcLog;

/**
 * Felicaに対応するNFCタグを表すクラス。
 * 
 * @category NfcTag
 */
public class Type3Tag extends NfcTag {

    /**
     * デバッグ用。
     */
    private static final String TAG = "Type3Tag";

    /**
     * Type3タグのRead系操作で一度にリードできるブロック数の最大値。
     * 
     * このフィールドは<code>{@link #getMaxReadBlocks()}</code>で取得する。
     */
    protected static final int MAX_READ_BLOCKS = 0x0F;

    /**
     * Type3タグの1回の通信で読み込めるサービスの最大値。
     */
    protected static final int MAX_READ_SERVICES = 0x10;

    /**
     * Type3タグのWrite系操作で一度にライトできるブロック数の最大値。
     * 
     * このフィールドは<code>{@link #getMaxWriteBlocks()}</code>で取得する。
     */
    protected static final int MAX_WRITE_BLOCKS = 0x0D;

    /**
     * Type3タグの1回の通信で書き込めるサービスの最大値。
     */
    protected static final int MAX_WRITE_SERVICES = 0x10;

    /**
     * Felicaのブロックの長さ(byte)。
     */
    protected static final int BLOCK_LEN = 0x10;

    /**
     * Felicaカードのpmm。
     */
    private byte[] mPmm;

    /**
     * Felicaカードのoption。
     */
    private byte[] mOption;

    /**
     * Parcelをソースとして、新しいType3Tagを生成する。
     * 
     * @param source ソースとなるParcel
     */
    protected Type3Tag(final Parcel source) {
        // The parent fields must be read first, since writeToParcel writes the parent fields, then
        // PMm, then option.
        super(source);
        mPmm = source.createByteArray();
        mOption = source.createByteArray();
    }

    /**
     * NfcTagを派生して、新しいType3Tagを生成する。
     * 
     * @param mother 派生元のNfcTag
     * @param pmm PMM
     * @param option Option
     */
    protected Type3Tag(final NfcTag mother, final byte[] pmm, final byte[] option) {
        super(mother);
        // The arrays are stored by reference, so a tag derived through the copy constructor shares
        // its PMm and option arrays with the mother tag.
        mPmm = pmm;
        mOption = option;
    }

    /**
     * 他のType3Tagを派生して、新しいType3Tagを生成する。
     * 
     * @param mother 派生元のType3Tag
     */
    protected Type3Tag(final Type3Tag mother) {
        this(mother, mother.mPmm, mother.mOption);
    }

    /**
     * Encodes each block number as a 2-byte element (0x80, number) when it is below 256, or a
     * 3-byte element (0x00, low byte, high byte) otherwise. The buffer is sized for the 3-byte
     * worst case and then trimmed. Example: [1, 300] gives 80 01 00 2C 01, five bytes. Numbers
     * outside 0 to 65535 raise NfcTagInvalidParamException, and an empty list gives an empty
     * array.
     */
    private static byte[] convertToBlockList(final int[] blockNumList) throws NfcTagInvalidParamException {
        byte[] blockList = new byte[blockNumList.length * 3];
        int counter = 0;
        for (int i = 0; i < blockNumList.length; i++) {
            if ((blockNumList[i] < 0) || (blockNumList[i] > 65535)) {
                throw new NfcTagInvalidParamException();
            } else if (blockNumList[i] < 256) {
                blockList[counter++] = (byte) 0x80;
                blockList[counter++] = (byte) blockNumList[i];
            } else {
                blockList[counter++] = (byte) 0x00;
                blockList[counter++] = (byte) (blockNumList[i] >> 0);
                blockList[counter++] = (byte) (blockNumList[i] >> 8);
            }
        }
        byte[] blockNumListByte = new byte[counter];
        System.arraycopy(blockList, 0, blockNumListByte, 0, counter);
        return blockNumListByte;
    }

    /**
     * Compares bytes 2 to 9 of both frames, the 8-byte ID that follows the length and command-code
     * bytes. Both arrays must hold at least 10 bytes; check and update verify the reply length
     * before calling this.
     */
    protected static boolean isSameIdm(final byte[] request, final byte[] response) {
        for (int i = 0; i < 8; i++) {
            if (request[2 + i] != response[2 + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 指定したブロック番号(列)からデータを読み取る。
     * 
     * @param serviceCode サービスコード。
     * @param blockNumList 読み出すブロック番号の配列。
     * @return 読み込んだデータ。
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public byte[] check(final int serviceCode, final int[] blockNumList) throws NfcTagIllegalModeException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        // The block count goes into the serviceNum parameter, and all blocks are read under the
        // single given service code.
        return check(new int[] {serviceCode}, blockNumList.length, convertToBlockList(blockNumList));
    }

    /**
     * 指定したブロック番号(列)からデータを読み取る。
     * 
     * @param serviceCodeList サービスコード入力値
     * @param serviceNum ブロック数
     * @param blockList ブロックリスト
     * @return 読み取ったデータ
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagIoException IO例外
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     * @throws NfcTagNotSupportedException サポートされていない
     */
    public byte[] check(
            final int[] serviceCodeList,
            final int serviceNum,
            final byte[] blockList) throws NfcTagIllegalModeException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException,
            NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        NfcLog.d(TAG, "check");

        NfcTagManager mgr = this.getManager();
        if (mgr == null) {
            throw new NfcTagNotConnectedException();
        }

        // Allows 1 to 16 service codes and 1 to 15 blocks. The whole frame must fit within 255
        // bytes because its length is stored in one byte. Example: 1 service and 15 two-byte block
        // elements give 11 + 2 + 1 + 30 = 44 bytes.
        if ((serviceCodeList.length < 1) || (serviceCodeList.length > MAX_READ_SERVICES)
                || (serviceNum < 1) || (serviceNum > MAX_READ_BLOCKS)
                || ((11 + (serviceCodeList.length * 2) + 1 + blockList.length) > 0xFF)
        ) {
            throw new NfcTagInvalidParamException();
        }

        // Frame layout: length, command code 0x06, 8-byte ID, service count, 2 bytes per service
        // code, block count, block list. The fixed 11 covers length, code, ID and service count.
        byte[] req = new byte[11 + (serviceCodeList.length * 2) + 1 + blockList.length];
        int len = 0;
        req[len++] = (byte) req.length;
        req[len++] = (byte) 0x06;

        byte[] id = getId();
        // getId must return at least 8 bytes, or arraycopy throws.
        System.arraycopy(id, 0, req, len, 8);
        len += 8;

        req[len++] = (byte) serviceCodeList.length;
        for (int i = 0; i < serviceCodeList.length; i++) {
            // Service codes are sent low byte first, so 0x000B becomes 0B 00.
            req[len++] = (byte) (serviceCodeList[i] >> 0);
            req[len++] = (byte) (serviceCodeList[i] >> 8);
        }
        req[len++] = (byte) serviceNum;
        System.arraycopy(blockList, 0, req, len, blockList.length);
        len += blockList.length;

        byte[] res = mgr.transceiveType3(req);
        // The header must be valid before any field is read: at least 12 bytes, a length byte
        // equal to the array length, reply code 0x07 and the same ID as the request.
        if ((res.length < 12) ||
                ((res[0] & 0xff) != res.length) ||
                ((res[1] & 0xff) != 0x07) ||
                (!isSameIdm(req, res))
        ) {
            throw new NfcTagInvalidResponseException();
        }

        // Status is checked before the full-length check, so a nonzero status raises
        // NfcTagStatusFlag1Exception even when the reply carries no block data.
        int status1 = (res[10] & 0xff);
        if (status1 != 0x00) {
            throw new NfcTagStatusFlag1Exception();
        }

        // A successful reply is 13 header bytes plus 16 per block, with the block count echoed at
        // index 12. For example, 3 blocks give 61 bytes.
        if ((res.length != 13 + (16 * serviceNum)) ||
                ((res[12] & 0xff) != serviceNum)
        ) {
            throw new NfcTagInvalidResponseException();
        }

        // Only the block data is returned; the header bytes are dropped.
        byte[] resData = new byte[16 * serviceNum];
        System.arraycopy(res, 13, resData, 0, resData.length);
        return resData;
    }

    /**
     * このオブジェクトの内容物を示すフラグのビットマップを取得する。
     * 
     * @see android.os.Parcelable#describeContents()
     * @return 内容物を示すフラグのビットマップ
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * NFCの接続を切断する。
     */
    @Override
    public void disconnect() {
        NfcLog.d(TAG, "disconnect");

        NfcTagManager mgr = this.getManager();
        if (mgr != null) {
            // Errors from disconnectType3 are swallowed so that super.disconnect still runs
            // afterwards.
            try {
                mgr.disconnectType3();
            } catch (NfcTagException e) {
                // 切断時の例外は呼び出し元に通知せず無視する
            }
        }

        super.disconnect();
    }

    /**
     * 1度に読み込めるブロック数を取得する。
     * 
     * @return 1度に読み込めるブロック数
     * @throws NfcTagNotConnectedException 接続されていない
     */
    protected int getMaxReadBlocks() throws NfcTagNotConnectedException {
        NfcTagManager mgr = this.getManager();
        if (mgr == null) {
            throw new NfcTagNotConnectedException();
        }

        // The limit comes from the manager, so a manager subclass can override it; the base
        // manager returns MAX_READ_BLOCKS, 15.
        return mgr.getType3MaxReadBlocks();
    }

    /**
     * 1度に書き込めるブロック数を取得する。
     * 
     * @return 1度に書き込めるブロック数
     * @throws NfcTagNotConnectedException 接続されていない
     */
    protected int getMaxWriteBlocks() throws NfcTagNotConnectedException {
        NfcTagManager mgr = this.getManager();
        if (mgr == null) {
            throw new NfcTagNotConnectedException();
        }

        // As with reads, the base manager returns MAX_WRITE_BLOCKS, 13.
        return mgr.getType3MaxWriteBlocks();
    }

    /**
     * Felicaカードのoption。
     * 
     * @return Option
     */
    public byte[] getOption() {
        return mOption;
    }

    /**
     * Felicaカードのpmm。
     * 
     * @return PMM
     */
    public byte[] getPmm() {
        return mPmm;
    }

    /**
     * システムコードを指定してTypeFタグを選択する。 select(systemCode, 0 , 0)の場合を呼ぶ。
     * 
     * @param systemCode Felicaタグ情報から取得したシステムコード
     * @return 選択されたTypeFタグ
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     */
    public Type3Tag select(final int systemCode) throws NfcTagIllegalModeException, NfcTagInvalidResponseException,
            NfcTagIoException, NfcTagNotConnectedException {
        // Uses request code 0 and time slot 0.
        return select(systemCode, 0, 0);
    }

    /**
     * システムコードを指定してTypeFタグを選択する。
     * 
     * @param systemCode システムコード
     * @param requestCode リクエストコード
     * @param timeSlot タイムスロット数
     * @return Tag
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     */
    public Type3Tag select(
            final int systemCode, final int requestCode, final int timeSlot) throws NfcTagIllegalModeException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException {
        NfcLog.d(TAG, "select");

        NfcTagManager mgr = this.getManager();
        if (mgr == null) {
            throw new NfcTagNotConnectedException();
        }

        // Returns the tag produced by the manager rather than this object.
        return mgr.selectType3(systemCode, requestCode, timeSlot);
    }

    /**
     * 読み込んだタグに対してブロックを書き込む。
     * 
     * @param serviceCode サービスコード
     * @param blockNumList ブロックリスト
     * @param data 書き込むデータ
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public void update(final int serviceCode, final int[] blockNumList, final byte[] data)
            throws NfcTagIllegalModeException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        // As in check, the block count is passed as serviceNum, with one service code.
        update(new int[] {serviceCode}, blockNumList.length, convertToBlockList(blockNumList), data);
    }

    /**
     * タグに対してブロックを書き込む。
     * 
     * @param serviceCodeList サービスコードリスト
     * @param serviceNum ブロック数
     * @param blockList ブロックリスト
     * @param data 書き込むデータ
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotConnectedException 接続されていない
     * @throws NfcTagNotSupportedException サポートされていない
     * @throws NfcTagStatusFlag1Exception ステータスフラグ1エラー
     */
    public void update(
            final int[] serviceCodeList,
            final int serviceNum,
            final byte[] blockList,
            final byte[] data) throws NfcTagIllegalModeException, NfcTagInvalidParamException,
            NfcTagInvalidResponseException, NfcTagIoException, NfcTagNotConnectedException, NfcTagNotSupportedException,
            NfcTagStatusFlag1Exception {
        NfcLog.d(TAG, "update");

        NfcTagManager mgr = this.getManager();
        if (mgr == null) {
            throw new NfcTagNotConnectedException();
        }

        // Allows 1 to 16 service codes and 1 to 13 blocks, and data must be exactly 16 bytes per
        // block. The frame, data included, must stay within 255 bytes. Example: 13 two-byte block
        // elements give 11 + 2 + 1 + 26 + 208 = 248 bytes.
        if ((serviceCodeList.length < 1) ||
                (serviceCodeList.length > MAX_WRITE_SERVICES) ||
                (serviceNum < 1) ||
                (serviceNum > MAX_WRITE_BLOCKS) ||
                ((11 + (serviceCodeList.length * 2) + 1 + blockList.length + serviceNum * BLOCK_LEN) > 0xFF)
                || (data.length != (serviceNum * BLOCK_LEN))
        ) {
            throw new NfcTagInvalidParamException();
        }

        // Same layout as the read frame, with command code 0x08 and the data appended after the
        // block list. Here data.length equals serviceNum * 16 because of the check above.
        byte[] req = new byte[11 + (serviceCodeList.length * 2) + 1 + blockList.length + data.length];
        int len = 0;
        req[len++] = (byte) req.length;
        req[len++] = (byte) 0x08;

        byte[] id = getId();
        System.arraycopy(id, 0, req, len, 8);
        len += 8;

        req[len++] = (byte) serviceCodeList.length;
        for (int i = 0; i < serviceCodeList.length; i++) {
            req[len++] = (byte) (serviceCodeList[i] >> 0);
            req[len++] = (byte) (serviceCodeList[i] >> 8);
        }
        req[len++] = (byte) serviceNum;
        System.arraycopy(blockList, 0, req, len, blockList.length);
        len += blockList.length;
        System.arraycopy(data, 0, req, len, data.length);

        byte[] res = mgr.transceiveType3(req);

        // A write reply carries no data, so it must be exactly 12 bytes, with reply code 0x09 and
        // the request's ID.
        if ((res.length != 12) ||
                ((res[0] & 0xff) != res.length) ||
                ((res[1] & 0xff) != 0x09) ||
                (!isSameIdm(req, res))
        ) {
            throw new NfcTagInvalidResponseException();
        }

        // Nonzero status flag 1 means the tag rejected the write.
        int status1 = (res[10] & 0xff);
        if (status1 != 0x00) {
            throw new NfcTagStatusFlag1Exception();
        }
    }

    /**
     * Parcelへ内容物を書き込む。
     * 
     * @see android.os.Parcelable#writeToParcel(Parcel, int)
     * @param dest 書き込み先Parcel
     * @param flags 値0または{@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: parent fields, then PMm, then option.
        super.writeToParcel(dest, flags);
        dest.writeByteArray(mPmm);
        dest.writeByteArray(mOption);
    }

    /**
     * Type3Tagを生成するCreator。
     */
    public static final Parcelable.Creator<Type3Tag> CREATOR = new Parcelable.Creator<Type3Tag>() {

        @Override
        public Type3Tag createFromParcel(final Parcel source) {
            // Always produces a plain Type3Tag; subclasses declare their own CREATOR to restore
            // their own type.
            return new Type3Tag(source);
        }

        @Override
        public Type3Tag[] newArray(final int size) {
            return new Type3Tag[size];
        }
    };

}
