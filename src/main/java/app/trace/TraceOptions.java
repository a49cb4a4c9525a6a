/*
 * Wraps one option byte for a trace, where bit 0 marks the trace as sampled. The builder sets or
 * clears that bit, while equality and hashing use the whole byte.
 */
package app.trace;

import java.util.Arrays;

public final class TraceOptions {
   public static final TraceOptions DEFAULT = fromByte((byte)0);
   private static final int IS_SAMPLED = 1;
   private final byte options;

   private TraceOptions(byte options) {
      this.options = options;
   }

   public static Builder builder() {
      return new Builder((byte)0);
   }

   public static TraceOptions fromByte(byte src) {
      return new TraceOptions(src);
   }

   private boolean hasOption(int mask) {
      return (mask & this.options) != 0;
   }

   public boolean isSampled() {
      return this.hasOption(IS_SAMPLED);
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof TraceOptions)) {
         return false;
      } else {
         TraceOptions that = (TraceOptions)obj;
         // Compares the raw byte, so two values that differ only in bits other than sampling are
         // unequal, even though toString prints the same text for both.
         return this.options == that.options;
      }
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new byte[]{this.options});
   }

   @Override
   public String toString() {
      return "TraceOptions{sampled=" + this.isSampled() + "}";
   }

   public static final class Builder {
      private byte options;

      private Builder(byte options) {
         this.options = options;
      }

      public TraceOptions build() {
         return TraceOptions.fromByte(this.options);
      }

      public Builder setIsSampled(boolean isSampled) {
         // Sets or clears only bit 0 and keeps the other bits: from 0, true gives 0 | 1 = 1; from
         // 3, false gives 3 & ~1 = 2.
         this.options = (byte)(isSampled ? this.options | IS_SAMPLED : this.options & ~IS_SAMPLED);
         return this;
      }
   }
}
