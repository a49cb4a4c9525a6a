/*
 * Parses and builds the 16-byte Type3 Attribute Information Block. The byte-array constructor
 * checks the length, the first byte and the trailing checksum, then unpacks the fields.
 * toByteArray packs the current fields into a new block and recomputes the checksum, so setter
 * changes appear only in blocks produced afterwards. Bytes 5 to 8 are ignored when parsing and
 * written as zero.
 */
package com.draratro.nfc;

/**
 * Type3タグのAttribute Information Blockの処理をまとめたもの。
 * 
 */
class NdefType3TagAttributeInfo {

    /**
     * Blocks per read command; one byte when parsed, so 0 to 255.
     */
    private int mNbr;

    private int mNbw;

    /**
     * Block count, held as two bytes in the block, so toByteArray keeps only the low 16 bits.
     */
    private int mNmaxb;

    private boolean mWriteFlag;

    private boolean mRwFlag;

    /**
     * NDEF data length, held in three bytes, so values above 0xFFFFFF lose their upper bits in
     * toByteArray.
     */
    private int mLn;

    /**
     * 新しいNdefType3TagAttributeInfoを生成する。
     * 
     * @param nbr 一度に読み込み可能なブロック数
     * @param nbw 一度に書き込み可能なブロック数
     * @param nmaxb ブロック数
     * @param write 書き込みフラグ
     * @param rw 読み書きフラグ
     */
    public NdefType3TagAttributeInfo(final int nbr, final int nbw, final int nmaxb, final boolean write,
            final boolean rw) {
        mNbr = nbr;
        mNbw = nbw;
        mNmaxb = nmaxb;
        mWriteFlag = write;
        mRwFlag = rw;

        // A block built with this constructor reports zero NDEF length until setLn is called.
        mLn = 0;
    }

    /**
     * 新しいNdefType3TagAttributeInfoを生成する。
     * 
     * @param attributeInfo
     *            Attribute Information Block
     */
    public NdefType3TagAttributeInfo(final byte[] attributeInfo) {

        // A null array fails here with NullPointerException before any other check.
        if (attributeInfo.length != 16) {
            throw new IllegalArgumentException("Attribute Info Length");
        }

        if (((attributeInfo[0] & 0xFF) << 0) != 0x10) {
            throw new IllegalArgumentException("Attribute Info Version");
        }

        // The stored checksum is bytes 14 and 15 read big-endian, and it must equal the sum of
        // bytes 0 to 13.
        if ((((attributeInfo[14] & 0xFF) << 8) | ((attributeInfo[15] & 0xFF) << 0)) != calculateCheckSum(
                attributeInfo)) {
            throw new IllegalArgumentException("Attribute Info Checksum");
        }

        mNbr = ((attributeInfo[1] & 0xFF) << 0);
        mNbw = ((attributeInfo[2] & 0xFF) << 0);
        mNmaxb = ((attributeInfo[3] & 0xFF) << 8) | ((attributeInfo[4] & 0xFF) << 0);
        // Any nonzero byte counts as set, so a parsed flag is written back by toByteArray as 0x0F,
        // not as the original byte.
        if ((attributeInfo[9] & 0xFF) == 0x00) {
            mWriteFlag = false;
        } else {
            mWriteFlag = true;
        }
        if ((attributeInfo[10] & 0xFF) == 0x00) {
            mRwFlag = false;
        } else {
            mRwFlag = true;
        }
        // Big-endian 24-bit value: bytes 0x00, 0x01, 0x2C give 300.
        mLn = ((attributeInfo[11] & 0xFF) << 16) | ((attributeInfo[12] & 0xFF) << 8)
                | ((attributeInfo[13] & 0xFF) << 0);
    }

    /**
     * Plain unsigned sum of bytes 0 to 13. The largest possible sum, 14 × 255 = 3570, still fits
     * the two checksum bytes. Example: a block whose nonzero bytes are 0x10, 0x04, 0x01 and 0x0D
     * sums to 34, stored as 0x00 0x22.
     */
    private static int calculateCheckSum(final byte[] attributeInfo) {
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            sum += (attributeInfo[i] & 0xFF);
        }
        return sum;
    }

    /**
     * NDEFのデータ長を取得する。
     * 
     * @return NDEFデータ長
     */
    public int getLn() {
        return mLn;
    }

    /**
     * Felicaカードから一度に読み込み可能なブロック数を取得する。
     * 
     * @return Felicaカードから一度に読み込み可能なブロック数
     */
    public int getNbr() {
        return mNbr;
    }

    /**
     * Felicaカードに一度に書き込み可能なブロック数を取得する。
     * 
     * @return Felicaカードに一度に書き込み可能なブロック数
     */
    public int getNbw() {
        return mNbw;
    }

    /**
     * Felicaブロック数を取得する。
     * 
     * @return Felicaブロック数
     */
    public int getNmaxb() {
        return mNmaxb;
    }

    /**
     * 読み書きフラグを取得する。
     * 
     * @return 読み書きフラグ
     */
    public boolean getRwFlag() {
        return mRwFlag;
    }

    /**
     * 書き込みフラグを取得する。
     * 
     * @return 書き込みフラグ
     */
    public boolean getWriteFlag() {
        return mWriteFlag;
    }

    /**
     * NDEFのデータ長を設定する。
     * 
     * @param ln NDEFの全データ長
     */
    public void setLn(final int ln) {
        this.mLn = ln;
    }

    /**
     * 読み書きフラグを設定する。
     * 
     * @param rwFlag 読み書きフラグ
     */
    public void setRwFlag(final boolean rwFlag) {
        this.mRwFlag = rwFlag;
    }

    /**
     * 書き込みフラグを設定する。
     * 
     * @param writeFlag 書き込みフラグ
     */
    public void setWriteFlag(final boolean writeFlag) {
        this.mWriteFlag = writeFlag;
    }

    /**
     * 内部状態をFelicaカード仕様のAttribute Information Blockに反映したデータを取得する。
     * 
     * @return Felicaカード仕様のAttribute Information Block
     */
    public byte[] toByteArray() {
        byte[] nbArray = new byte[16];

        nbArray[0] = (byte) 0x10;
        nbArray[1] = (byte) ((mNbr & 0xFF) << 0);
        nbArray[2] = (byte) ((mNbw & 0xFF) << 0);
        nbArray[3] = (byte) ((mNmaxb >> 8) & 0xFF);
        nbArray[4] = (byte) ((mNmaxb >> 0) & 0xFF);
        if (mWriteFlag) {
            // The two flags are encoded with different set values: 0x0F here and 0x01 for the
            // read/write flag.
            nbArray[9] = (byte) 0x0F;
        } else {
            nbArray[9] = (byte) 0x00;
        }
        if (mRwFlag) {
            nbArray[10] = (byte) 0x01;
        } else {
            nbArray[10] = (byte) 0x00;
        }
        nbArray[11] = (byte) ((mLn >> 16) & 0xFF);
        nbArray[12] = (byte) ((mLn >> 8) & 0xFF);
        nbArray[13] = (byte) ((mLn >> 0) & 0xFF);

        // The checksum must be computed after bytes 0 to 13 are filled, since it covers them.
        int sum = calculateCheckSum(nbArray);
        nbArray[14] = (byte) ((sum >> 8) & 0xFF);
        nbArray[15] = (byte) ((sum >> 0) & 0xFF);

        return nbArray;
    }
}
