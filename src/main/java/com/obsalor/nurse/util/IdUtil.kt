package com.obsalor.nurse.util

class IdUtil{
    companion object {
        @JvmStatic
        var __id : Int = 10000

        @Synchronized
        public fun nextId() : Int {
            __id++
            return __id
        }
    }
}
