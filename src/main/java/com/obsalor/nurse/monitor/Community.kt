/*
 * Holds a community → tower → storey tree for display. The four community fields are bindable and
 * notify data binding on each set, while the tower and storey fields and the children lists are
 * plain and send no notifications. print logs the whole tree.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.obsalor.nurse.BR
import java.util.ArrayList

class Community: BaseObservable() {
    @get:Bindable
    var community_id = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.community_id)
        }
    @get:Bindable
    var community_name:String = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.community_name)
        }
    @get:Bindable
    var value = -1
        set(value) {
            field = value
            notifyPropertyChanged(BR.value)
        }
    @get:Bindable
    var label = ""
        set(value) {
            field = value
            notifyPropertyChanged(BR.label)
        }

    /**
     * Adding to or removing from this list sends no change notification.
     */
    var children: ArrayList<Tower> = arrayListOf()

    override fun toString(): String {
        var s = "community_name = $community_name"
        s += ",label = $label"
        s += ",value = $value"
        s += ",children = ${children.size}"
        return s
    }

    /**
     * Logs the community, then each tower with its index, with that tower's storeys indented below
     * it; the inner it shadows the outer one.
     */
    fun print() {
        Log.e("orgs", toString())
        (0 until children.size).forEach{
            var tower = children[it]
            Log.e("orgs", "     tower[$it] : $tower")
            (0 until tower.children.size).forEach{
                var floor = tower.children[it]
                Log.e("orgs", "        storey[$it] : $floor")
            }
        }
    }

    /**
     * Being inner, a Tower can only be created from a Community instance, as community.Tower().
     */
    inner class Tower{

        var building_id:Int = -1
        var building_number:Int = -1
        var value:Int = -1
        var label:String = "#号楼"
        var children: ArrayList<Storey> = arrayListOf()

        override fun toString(): String {
            var s = "building_number = $building_number "
            s += ",label = $label"
            s += ",value = $value "
            s += ",children = ${children.size}"
            return s
        }

        /**
         * Likewise, a Storey is created from a Tower instance, as tower.Storey().
         */
        inner class Storey{
            var floor_id:Int = -1
            var floor_num:Int = -1
            var value:Int = -1
            var label:String = "#层"

            override fun toString(): String {
                var s = "floor = $floor_num "
                s += ",label = $label"
                s += ",value = $value"
                return s
            }
        }
    }


}
