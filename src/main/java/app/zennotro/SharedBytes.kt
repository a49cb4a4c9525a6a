/*
 * Holds one nullable byte array that the whole process shares.
 */
package app.zennotro

class SharedBytes {
    companion object {
        var bytes: ByteArray? = null
    }
}
