package random

import platform.PlatformRandomFactory
import java.io.Serializable

public abstract class RandomBase() {
    /** Returns the next random value as an [Int]. */
    public abstract fun nextBits(): Int

    /**
     * Default instance that delegates to the platform random.
     */
    public companion object Default : RandomBase(), Serializable {

        /**
         * Created once when Default initializes; every nextBits call on Default forwards to this
         * instance.
         */
        private val platformRandom: RandomBase = PlatformRandomFactory.create()

        override fun nextBits(): Int {
            return platformRandom.nextBits()
        }

    }
}
