/*
 * Opens the installed APK read-only, finds the ZIP end-of-central-directory record, then walks the
 * id-value pairs of the signing block just before the central directory to find the channel entry,
 * whose value is JSON with a channel key. ZIP fields are little-endian, so every read is
 * byte-reversed. Any failure or missing piece returns null.
 */
package com.belnedor.sdk.wallchannel;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;

/**
 * 从 APK 签名块 (APK Signing Block) 中读取渠道号
 */
public class WalleChannelReader {

    // 渠道信息块的 id
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    /**
     * @return 渠道号, 没有渠道块或读取失败时返回 null
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile f = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // 从文件尾向前找 End of Central Directory
            for (long p = f.length() - 22; p >= Math.max(0, f.length() - 22 - 0xffff); p--) {
                f.seek(p);
                if (Integer.reverseBytes(f.readInt()) != 0x06054b50) {
                    continue;
                }
                f.seek(p + 16);
                // Offset 16 in the record holds the start of the central directory, read as
                // unsigned.
                long cd = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
                // 签名块尾部: 块大小(8) + "APK Sig Block 42"(16), 紧挨 Central Directory
                f.seek(cd - 24);
                // The size excludes its own leading 8 bytes, so pairs start at cd - size: with cd
                // 5000 and size 1000, they run from 4000 up to 4976.
                long size = Long.reverseBytes(f.readLong());
                byte[] magic = new byte[16];
                f.readFully(magic);
                if (!"APK Sig Block 42".equals(new String(magic, "US-ASCII"))) {
                    return null;
                }
                // id-value 对: 长度(8) + id(4) + value
                for (long q = cd - size; q < cd - 24; ) {
                    f.seek(q);
                    long len = Long.reverseBytes(f.readLong());
                    if (len < 4) {
                        return null;
                    }
                    if (Integer.reverseBytes(f.readInt()) == CHANNEL_BLOCK_ID) {
                        byte[] value = new byte[(int) len - 4];
                        f.readFully(value);
                        return new JSONObject(new String(value, "UTF-8")).optString("channel", null);
                    }
                    // Skips the 8-byte length plus len bytes of id and value.
                    q += 8 + len;
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
