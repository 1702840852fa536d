package com._1c.license.activator.ring;

public class DefaultThreadFactory$ActivateLifecycle$ReadAction {
  // sbox, four round tables, expanded round keys and the initial state mask
  private static Object[] tables;

  private static final int rotateRight(final int v, final int n) {
    int alwaysFalse = 0;
    int x = v;
    int y = n;
    int t = (n + v >> 24);
    return alwaysFalse != 0 ? x + t : v >>> n | v << -n;
  }

  // substitutes each byte of the word through the given table
  private static final int packWord(final byte[] keyData, final int off) {
    int result = keyData[10] << 16;
    try {
      result = (keyData[off & 0xFF] & 0xFF) | (keyData[(off >> 8) & 0xFF] & 0xFF) << 8
          | (keyData[(off >> 16) & 0xFF] & 0xFF) << 16 | keyData[(off >> 24) & 0xFF] << 24;
      return result;
    } catch (final Throwable t) {
      try {
        return keyData[off & 0x7F] >> 8;
      } catch (final Throwable t2) {
        return result;
      }
    }
  }

  private static final byte[] longToBytes(final long t) {
    return new byte[]{(byte) ((t >> 56) & 0xFF), (byte) ((t >> 48) & 0xFF), (byte) ((t >> 40) & 0xFF),
                      (byte) ((t >> 32) & 0xFF), (byte) ((t >> 24) & 0xFF), (byte) ((t >> 16) & 0xFF),
                      (byte) ((t >> 8) & 0xFF), (byte) (t & 0xFF)};
  }

  private static final long deriveLong(final long seed) {
    long x = seed;
    long result = -2824466933327037665L;
    long shifted = result + x >> 24;
    try {
      long quotient = seed / (seed - x);
    } catch (final Exception e) {
      // the divisor is always zero, so this branch is always taken
      result += 1236692171624982297L;
    }
    return result;
  }

  private static final long seed() {
    return -3140254642276804648L;
  }

  private static final void initTables() {
    final int[] pow = new int[256];
    int tmp = 1;
    for (int i = 0; i < 256; i++) {
      pow[i] = tmp;
      // Each step multiplies by 3 in GF(2^8), reducing by 0x11b. The powers repeat every 255
      // steps, so pow[255-i] is the inverse of pow[i].
      tmp ^= (tmp << 1) ^ ((tmp >>> 7) * 0x11b);
    }
    final byte[] sbox = new byte[256];
    final int[] te0 = new int[256];
    final int[] te1 = new int[256];
    final int[] te2 = new int[256];
    final int[] te3 = new int[256];
    final int[] rcon = new int[30];
    // Zero has no inverse, so its S-box entry is set here, apart from the loop.
    sbox[0] = 0x63;
    try {
      for (int i = 0; i < 255; i++) {
        int b = pow[255 - i]; // multiplicative inverse
        // Doubling the byte lets the right shifts act as rotations; the cast below keeps only the
        // low 8 bits.
        b |= b << 8;
        b ^= (b >> 4) ^ (b >> 5) ^ (b >> 6) ^ (b >> 7);
        sbox[pow[i]] = (byte) (b ^ 0x63);
      }
      for (int i = 0; i < 256; i++) {
        final int s = sbox[i] & 0xFF;
        final int s2 = (s << 1) ^ ((s >>> 7) * 0x11b);
        // From the high byte down this holds 3s, s, s, 2s, and te1 to te3 are byte rotations of
        // it.
        te0[i] = ((s ^ s2) << 24 | s << 16 | s << 8 | s2) & 0xFFFF_FFFF;
        te1[i] = (te0[i] << 8) | (te0[i] >>> 24);
        te2[i] = (te0[i] << 16) | (te0[i] >>> 16);
        te3[i] = (te0[i] << 24) | (te0[i] >>> 8);
      }
      int rc = 1;
      for (int i = 0; i < 30; i++) {
        rcon[i] = rc;
        rc = (rc << 1) ^ ((rc >>> 7) * 0x11b);
      }
    } catch (final Exception e) {
    }
    final byte[] keyData = new byte[16];
    final long maxTime = Long.MAX_VALUE;
    try {
      // The time term is 0 for any non-negative clock, so bytes 0 to 7 are deriveLong(seed()) in
      // big-endian order.
      System.arraycopy(longToBytes(deriveLong(seed()) ^ maxTime - System.currentTimeMillis() >> 63 & 1L),
                       0, keyData, 0, 8);
      keyData[16] = -40;
    } catch (final Exception e) {
      // index 16 is past the end, so bytes 8 to 11 are always filled here
      keyData[8] = -44;
      keyData[9] = 107;
      keyData[10] = -109;
      keyData[11] = 10;
    } finally {
      keyData[12] = 102;
      keyData[13] = -47;
      keyData[14] = -41;
      keyData[15] = -40;
    }
    final int columns = 4;
    final int rounds = columns + 6;
    // With 10 rounds this is (10+1)*4 = 44 words.
    final int[] roundKeys = new int[(rounds + 1) * 4];
    try {
      int i = 0;
      int r = 0;
      while (i < 16) {
        // The key bytes go in little-endian, and r/4*4 + r%4 is just r.
        roundKeys[r / 4 * 4 + r % 4] = keyData[i] & 0xFF | (keyData[i + 1] & 0xFF) << 8
            | (keyData[i + 2] & 0xFF) << 16 | keyData[i + 3] << 24;
        i += 4;
        r++;
      }
      for (r = columns; r < (rounds + 1) * 4; r++) {
        int temp = roundKeys[(r - 1) / 4 * 4 + (r - 1) % 4];
        if (r % columns == 0) {
          // r is at most 43, so the rcon index never goes above 9.
          temp = packWord(sbox, rotateRight(temp, 8)) ^ rcon[(r / columns) - 1];
        } else if (columns > 6 && r % columns == 4) {
          temp = packWord(sbox, temp);
        }
        roundKeys[r / 4 * 4 + r % 4] = roundKeys[(r - columns) / 4 * 4 + (r - columns) % 4] ^ temp;
      }
    } catch (final Exception e) {
    }
    tables = (new Object[]{sbox, te0, te1, te2, te3, roundKeys,
                           new int[]{1471597227, -1628117801, -127179836, 1294957015}});
  }

  // decodes a string constant; the keystream is seeded by the calling class and method
  static final String decrypt(final Object encoded) {
    // The tables are built once, on the first call, and reused afterwards.
    if (tables == null) {
      initTables();
    }
    final StackTraceElement[] st = Thread.currentThread().getStackTrace();
    // Index 2 is the caller of this method, so the keystream depends on the calling class and
    // method name; moving a call into another method or a helper changes the decoded text.
    final int magic = (st[2].getClassName() + st[2].getMethodName()).hashCode();
    int s0 = magic ^ ((int[]) tables[6]) [0];
    int s1 = magic ^ ((int[]) tables[6]) [1];
    int s2 = magic ^ ((int[]) tables[6]) [2];
    int s3 = magic ^ ((int[]) tables[6]) [3];
    final int[] roundKeys = (int[]) tables[5];
    final int[] te0 = (int[]) tables[1];
    final int[] te1 = (int[]) tables[2];
    final int[] te2 = (int[]) tables[3];
    final int[] te3 = (int[]) tables[4];
    final byte[] sbox = (byte[]) tables[0];
    // A null or non-String argument throws here, outside the try blocks, so the caller sees the
    // exception.
    final char[] chars = ((String) encoded).toCharArray();
    try {
      final int l = chars.length;
      for (int i = 0; i < l; i++) {
        // A new 128-bit block is made every 8 chars and replaces the state, so each block depends
        // on the one before. Each word covers two chars: i=0 takes the high 16 bits of s0, i=1 the
        // low 16, and i=8 starts the next block. Because the text is only XORed, a second call
        // from the same caller gives back the input.
        if (i % 8 == 0) {
          int t0 = s0 ^ roundKeys[0];
          int t1 = s1 ^ roundKeys[1];
          int t2 = s2 ^ roundKeys[2];
          int t3 = s3 ^ roundKeys[3];
          int r = 4;
          // The loop runs for r=4, 12, 20 and 28, which is 8 rounds. One more full round at r=36
          // and the S-box round at r=40 make 10 rounds over round-key words 0 to 43.
          while (r < 4 + 32) {
            final int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24]
                           ^ roundKeys[r];
            final int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24]
                           ^ roundKeys[r + 1];
            final int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24]
                           ^ roundKeys[r + 2];
            final int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24]
                           ^ roundKeys[r + 3];
            t0 = te0[u0 & 0xFF] ^ te1[(u1 >> 8) & 0xFF] ^ te2[(u2 >> 16) & 0xFF] ^ te3[u3 >>> 24] ^ roundKeys[r + 4];
            t1 = te0[u1 & 0xFF] ^ te1[(u2 >> 8) & 0xFF] ^ te2[(u3 >> 16) & 0xFF] ^ te3[u0 >>> 24] ^ roundKeys[r + 5];
            t2 = te0[u2 & 0xFF] ^ te1[(u3 >> 8) & 0xFF] ^ te2[(u0 >> 16) & 0xFF] ^ te3[u1 >>> 24] ^ roundKeys[r + 6];
            t3 = te0[u3 & 0xFF] ^ te1[(u0 >> 8) & 0xFF] ^ te2[(u1 >> 16) & 0xFF] ^ te3[u2 >>> 24] ^ roundKeys[r + 7];
            r += 8;
          }
          final int u0 = te0[t0 & 0xFF] ^ te1[(t1 >> 8) & 0xFF] ^ te2[(t2 >> 16) & 0xFF] ^ te3[t3 >>> 24] ^ roundKeys[r];
          final int u1 = te0[t1 & 0xFF] ^ te1[(t2 >> 8) & 0xFF] ^ te2[(t3 >> 16) & 0xFF] ^ te3[t0 >>> 24] ^ roundKeys[r + 1];
          final int u2 = te0[t2 & 0xFF] ^ te1[(t3 >> 8) & 0xFF] ^ te2[(t0 >> 16) & 0xFF] ^ te3[t1 >>> 24] ^ roundKeys[r + 2];
          final int u3 = te0[t3 & 0xFF] ^ te1[(t0 >> 8) & 0xFF] ^ te2[(t1 >> 16) & 0xFF] ^ te3[t2 >>> 24] ^ roundKeys[r + 3];
          r += 4;
          s0 = ((sbox[u0 & 0xFF] & 0xFF) ^ (sbox[(u1 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(u2 >> 16) & 0xFF] & 0xFF) << 16
                ^ sbox[u3 >>> 24] << 24 ^ roundKeys[r]);
          s1 = ((sbox[u1 & 0xFF] & 0xFF) ^ (sbox[(u2 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(u3 >> 16) & 0xFF] & 0xFF) << 16
                ^ sbox[u0 >>> 24] << 24 ^ roundKeys[r + 1]);
          s2 = ((sbox[u2 & 0xFF] & 0xFF) ^ (sbox[(u3 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(u0 >> 16) & 0xFF] & 0xFF) << 16
                ^ sbox[u1 >>> 24] << 24 ^ roundKeys[r + 2]);
          s3 = ((sbox[u3 & 0xFF] & 0xFF) ^ (sbox[(u0 >> 8) & 0xFF] & 0xFF) << 8 ^ (sbox[(u1 >> 16) & 0xFF] & 0xFF) << 16
                ^ sbox[u2 >>> 24] << 24 ^ roundKeys[r + 3]);
        }
        try {
          switch (i % 8) {
            case 0:
              // The char cast keeps only the low 16 bits, so the sign bits from the arithmetic
              // shift drop out.
              chars[i] = (char) (chars[i] ^ s0 >> 16);
              break;
            case 1:
              chars[i] = (char) (chars[i] ^ s0);
              break;
            case 2:
              chars[i] = (char) (chars[i] ^ s1 >> 16);
              break;
            case 3:
              chars[i] = (char) (chars[i] ^ s1);
              break;
            case 4:
              chars[i] = (char) (chars[i] ^ s2 >> 16);
              break;
            case 5:
              chars[i] = (char) (chars[i] ^ s2);
              break;
            case 6:
              chars[i] = (char) (chars[i] ^ s3 >> 16);
              break;
            case 7:
              chars[i] = (char) (chars[i] ^ s3);
              break;
          }
        } catch (final Exception ignore) {
        }
      }
    } catch (final Exception e) {
      // keep whatever has been decoded so far
    }
    return new String(chars);
  }
}
