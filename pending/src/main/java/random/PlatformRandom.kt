/*
 * Supplies the platform Random by returning the instance held in PlatformRandomStorage.
 */
package random

import java.util.Random

internal class PlatformRandom : PlatformRandomBase() {

    private val implStorage = PlatformRandomStorage()

    override fun getRandom(): Random {
        return implStorage.get()
    }

}
