package com.obsalor.nurse.monitor

class HeartBreatheEx {
    var device_id : Int = -1
    var status : Int = 0
    var value : Int = 0
    var desc : String = ""
    var time : String = "00:00"

    /**
     * Swaps rather than copies: each field is exchanged, so x ends up holding this object's
     * previous values.
     */
    fun copy(x: HeartBreatheEx) {
        var tmp = device_id
        device_id = x.device_id
        x.device_id = tmp

        tmp = status
        status = x.status
        x.status = tmp

        tmp = value
        value = x.value
        x.value = tmp

        var str = desc
        desc = x.desc
        x.desc = str

        str = time
        time = x.time
        x.time = str
    }
}
