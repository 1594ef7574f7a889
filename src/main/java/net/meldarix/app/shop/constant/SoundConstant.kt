/*
 * Groups integer codes in a companion object: four event codes from 1 to 4, then a contiguous run
 * from 0xa to 0x1e of digit, unit and label codes, with no value repeated.
 */
package net.meldarix.app.shop.constant

class SoundConstant {
    companion object{
        const val NEW_ORDER_NUM = 1
        const val NEW_EXCEPT_NUM = 2
        const val NEW_URGE_NUM = 3
        const val NEW_CANCEL_NUM = 4
        const val UNIT_SHI = 0x14
        const val UNIT_WAN = 0x17
        const val UNIT_YI = 0x18
        const val UNIT_BAI = 0x15
        const val UNIT_QIAN = 0x16
        const val WX = 0x19
        const val ALI = 0x1a
        const val VIP = 0x1b
        const val QUICK = 0x1c
        const val YUAN = 0x1d
        const val POINT = 0x1e
        /**
         * Digit codes follow NUM_n = 0xa + n, so NUM_7 = 0x11.
         */
        const val NUM_0 = 0xa
        const val NUM_1 = 0xb
        const val NUM_2 = 0xc
        const val NUM_3 = 0xd
        const val NUM_4 = 0xe
        const val NUM_5 = 0xf
        const val NUM_6 = 0x10
        const val NUM_7 = 0x11
        const val NUM_8 = 0x12
        const val NUM_9 = 0x13
    }


}
