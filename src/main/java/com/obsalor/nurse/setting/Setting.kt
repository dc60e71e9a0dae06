/*
 * Holds user settings as an observable model for data binding. Each setter stores the value and
 * calls notifyPropertyChanged with its generated BR id, so any bound views refresh. The switches
 * start as true and the name as an empty string.
 */
package com.obsalor.nurse.setting

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.obsalor.nurse.BR

class Setting:BaseObservable {
    @get:Bindable
    var stName: String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.stName)
        }

    @get:Bindable
    var stAudio: Boolean = true
        set(value) {
            field = value
            notifyPropertyChanged(BR.stAudio)
        }

    @get:Bindable
    var stVibrate: Boolean = true
        set(value) {
            field = value
            notifyPropertyChanged(BR.stVibrate)
        }

    @get:Bindable
    var stPush: Boolean = true
        set(value) {
            field = value
            notifyPropertyChanged(BR.stPush)
        }

    @get:Bindable
    var stWorking: Boolean = true
        set(value) {
            field = value
            notifyPropertyChanged(BR.stWorking)
        }


    constructor() : super() {}

    // Re-assigns the current values so observers get notified
    fun default() {
        // Assigning a property to itself still runs its custom setter, and that setter is what
        // fires the notification.
        stAudio = stAudio
        stVibrate = stVibrate
        stPush = stPush
        stWorking = stWorking
    }

}
