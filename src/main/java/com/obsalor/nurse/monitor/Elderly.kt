/*
 * Holds one resident's profile for data binding: each property setter stores the value and raises
 * its generated BR id, so bound views refresh. The nested Emergency contact is observable on its
 * own, and replacing it notifies separately from editing its fields. anim is a short-lived flag
 * that refreshAnim raises and a background timer later clears, using animCalls so that only the
 * latest call clears it.
 */
package com.obsalor.nurse.monitor

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableInt
import com.obsalor.nurse.BR
import java.util.Timer
import java.util.TimerTask

class Elderly : BaseObservable() {
    /**
     * An inner class, so each contact holds a reference to the Elderly that built it; its setters
     * notify on the contact object, not on the resident.
     */
    inner class Emergency : BaseObservable() {
        @get:Bindable
        var name: String = "" //联系人姓名
            set(value) {
                field = value
                // Shares the BR.name id with the resident's name, as BR ids are generated per
                // property name.
                notifyPropertyChanged(BR.name)
            }

        @get:Bindable
        var phone : String = ""//联系人电话
            set(value) {
                field = value
                notifyPropertyChanged(BR.phone)
            }

        @get:Bindable
        var remark : String = ""//联系人备注
            set(value) {
                field = value
                notifyPropertyChanged(BR.remark)
            }

        override fun toString(): String {
            return "${name}（电话 $phone)"
        }
    }

    /**
     * Not a Bindable property: observers register on the ObservableInt itself, and it starts at
     * -1000.
     */
    var status : ObservableInt = ObservableInt(-1000)
    /**
     * Volatile since the timer thread in refreshAnim writes it while other threads read it.
     */
    @Volatile
    var anim = false //动画
    /**
     * Counts refreshAnim calls; marked transient so JVM serialization skips it.
     */
    @Volatile @Transient
    private var animCalls = 0

    @get:Bindable
    var name: String  = "" //居民名称
        set(value) {
            field = value
            // Every setter in this class notifies even when the new value equals the old one, as
            // none compares before storing.
            notifyPropertyChanged(BR.name)
        }

    @get:Bindable
    var state: String = "state"
        set(value) {
            field = value
            notifyPropertyChanged(BR.state)
        }

    @get:Bindable
    var time: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.time)
        }

    @get:Bindable
    var gender: Int = 1
        set(value) {
            field = value
            notifyPropertyChanged(BR.gender)
        }

    @get:Bindable
    var age: String  = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.age)
        }

    @get:Bindable
    var phone: String  = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.phone)
        }

    @get:Bindable
    var watchArea : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.watchArea)
        }

    @get:Bindable
    var emergency : Emergency = Emergency()
        set(value) {
            // Assigning a new contact fires BR.emergency; editing the current contact's fields
            // fires only the contact's own ids.
            field = value
            notifyPropertyChanged(BR.emergency)
        }

    @get:Bindable
    var device : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.device)
        }

    @get:Bindable
    var org : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.org)
        }

    @get:Bindable
    var org_id : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.org_id)
        }

    @get:Bindable
    var community : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.community)
        }

    @get:Bindable
    var community_id : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.community_id)
        }

    @get:Bindable
    var area : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.area)
        }

    @get:Bindable
    var area_id : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.area_id)
        }

    @get:Bindable
    var building : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.building)
        }

    @get:Bindable
    var heart_rate : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.heart_rate)
        }

    @get:Bindable
    var breathe_rate : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.breathe_rate)
        }

    @get:Bindable
    var building_id : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.building_id)
        }

    @get:Bindable
    var floor : String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.floor)
        }

    @get:Bindable
    var floor_id : Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.floor_id)
        }

    @get:Bindable
    var room: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.room)
        }

    @get:Bindable
    var room_id: Int = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.room_id)
        }

    /**
     * Raises anim for one second. Each call starts its own Timer thread, and anim is cleared on
     * that thread, only by the timer of the latest call.
     */
    fun refreshAnim(){
        anim = true
        // The count captured here lets a timer compare itself to the latest call: calls at 0 ms
        // and 500 ms take counts 1 and 2, so the first timer at 1000 ms sees 1 ≠ 2 and leaves anim
        // up, and the second clears it at 1500 ms.
        val call = ++animCalls
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (call == animCalls) anim = false
            }
        }, 1000)
    }

    override fun toString(): String {
        // The emergency part prints through Emergency.toString, giving the contact's name and
        // phone.
        return "device = $device ,name = $name , watchArea = $watchArea,emergency.name = $emergency"
    }

    fun copy(o : Elderly){
    }
}
