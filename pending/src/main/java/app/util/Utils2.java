package app.util;

import java.util.Objects;

import function.Converter;

final public class Utils2 {
    static final Converter<Object, Object> IDENTITY=new Identity();



   /**
    * Returns -1, 0 or 1 by comparing, not by subtracting, so extreme values cannot overflow.
    */
   public static int compareInts(int l, int r) {
       return l<r ?-1 : (l>r ? 1 : 0);
    }

    /**
     * @param l One long.
     * @param r Another long.
     * @return compareTo result using < and >.
     */
    public static int compareLongs(long l, long r) {
        return l<r ?-1 : (l>r ? 1 : 0);
    }

    public static <T> T requireNotNull(T v, String text) {
        return Objects.requireNonNull(v, text);
    }



    static final class Identity implements Converter<Object, Object>{}
}
