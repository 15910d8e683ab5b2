package br.com.ralronex.core.utils;

import java.io.ByteArrayOutputStream;

import lombok.SneakyThrows;

public class EloPaddingUtils {

    private ByteArrayOutputStream data;

    private int blockSize;

    private static final int BLOCKSIZE_8 = 8;

    public EloPaddingUtils() {
        this.setBlockSize(BLOCKSIZE_8);
    }

    @SneakyThrows
    public void addData(byte[] toAdd) {
        data.write(toAdd);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
        // Changing the block size discards any data added so far.
        reset();
    }

    /**
     * @return The total size the padded data will be.
     */
    public int getPaddedSize() {
        // Always adds at least one byte: 8 data bytes pad to 16, 5 pad to 8.
        return (data.size() / blockSize + 1) * blockSize;
    }

    /**
     * @return The size of the data without padding.
     */
    public int getUnpaddedSize() {
        final byte[] data = this.data.toByteArray();

        // The last byte is read as the pad length. Empty data throws.
        return data.length - data[data.length - 1];
    }

    /**
     * @return The padded data.
     */
    @SneakyThrows
    public byte[] getPaddedData() {
        final byte[] TRACK_BFR = this.data.toByteArray();

        // Padding Size
        byte PAD_SIZE = (byte) (getPaddedSize() - TRACK_BFR.length);

        // Add Total Data
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(TRACK_BFR);

        // Add Padding
        final byte PAD[] = new byte[PAD_SIZE];

        // With 5 data bytes the pad is 0,0,3. The last pad byte always records the pad size.
        for (int i = 0; i < PAD_SIZE - 1; i++)
            PAD[i] = 0;

        PAD[PAD.length - 1] = PAD_SIZE;

        data.write(PAD);

        return data.toByteArray();
    }

    /**
     * @return The data without padding.
     */
    public byte[] getUnpaddedData() {
        final byte[] TRACK_BFR = this.data.toByteArray();

        // Last Byte is the Padding Size
        final byte PAD_SIZE = TRACK_BFR[TRACK_BFR.length - 1];

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Expects data produced by getPaddedData. The last byte says how many trailing bytes to
        // drop.
        data.write(TRACK_BFR, 0, TRACK_BFR.length - PAD_SIZE);

        return data.toByteArray();
    }

    public void reset() {
        this.data = new ByteArrayOutputStream();
    }
}
