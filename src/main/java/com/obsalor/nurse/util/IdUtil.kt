/*
 * Issues increasing integer ids under a lock: the first call returns 10001.
 */
package com.obsalor.nurse.util

class IdUtil{
    companion object {
        @JvmStatic
        var lastId : Int = 10000

        @Synchronized
        public fun nextId() : Int {
            lastId++
            return lastId
        }
    }
}
