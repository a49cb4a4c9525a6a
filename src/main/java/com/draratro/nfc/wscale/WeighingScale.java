package com.draratro.nfc.wscale;

/**
 * A weighing scale (body composition meter) read through NFC.
 */
public interface WeighingScale {
}
