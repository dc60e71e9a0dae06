package com.obsalor.nurse.monitor

class HeartBreatheEx {
    var device_id : Int = -1
    var status : Int = 0
    var value : Int = 0
    var desc : String = ""
    var time : String = "00:00"

    /**
     * Copies each field of x into this object; x is left as it was.
     */
    fun copy(x: HeartBreatheEx) {
        device_id = x.device_id
        status = x.status
        value = x.value
        desc = x.desc
        time = x.time
    }
}
