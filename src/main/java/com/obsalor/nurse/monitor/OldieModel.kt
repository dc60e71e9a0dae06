/*
 * Keeps every elderly entry in allOldies and a filtered subset in oldies. Each getOldies variant
 * rebuilds oldies from allOldies, and the device lookups search only oldies, so allOldies must be
 * filled and a filter run before any lookup.
 */
package com.obsalor.nurse.monitor

import android.util.Log

class OldieModel {
    var oldies: ArrayList<Elderly> = ArrayList()
    var allOldies: ArrayList<Elderly> = ArrayList()

    fun getOldies(watchArea: Int, role: Int = 0) {
        oldies.clear()
        allOldies.forEach {
            if (it.watchArea == watchArea) {
                oldies.add(it)
            }
        }
        Log.e("init", "oldies.sz = ${oldies.size}")
    }

    fun getOldies(roomNumber: String, role: Int = 0) {
        if (role == 0) {
            // With role 0 the room number is ignored and oldies becomes a new list with every
            // entry, so code still holding the previous oldies list sees stale data.
            oldies = ArrayList(allOldies)
            return
        }
        oldies.clear()
        allOldies.forEach {
            // roomNumber is parsed again for each entry; a non-numeric value throws
            // NumberFormatException.
            if (it.room_id == Integer.parseInt(roomNumber)) {
                oldies.add(it)
            }
        }
        Log.e("init", "oldies.sz = ${oldies.size}")
    }

    fun getOldiesByWatchArea(watchArea: Int, role: Int = 0) {
        oldies.clear()
        allOldies.forEach {
            // 999 selects every elderly whose watch area is not 1001
            if (watchArea == 999) {
                if (it.watchArea != 1001) {
                    oldies.add(it)
                }
            } else if (it.watchArea == watchArea) {
                oldies.add(it)
            }
        }
        Log.e("init", "oldies.sz = ${oldies.size}")
    }

    /**
     * Only the first entry with a matching device is updated, in place; returns false when the
     * device is not in the filtered list.
     */
    fun refreshOldieStatus(device: String, status: Int): Boolean {
        oldies.forEachIndexed { index, oldie ->
            if (oldie.device == device) {
                Log.e("status", "set status = $status")
                oldie.status.set(status)
                return true
            }
        }
        return false
    }

    fun containsDevice(device: String): Boolean {
        oldies.forEach {
            if (it.device == device) {
                return true
            }
        }
        return false
    }

    fun getOldieByDevice(device: String): Elderly? {
        oldies.forEach {
            if (it.device == device) {
                return it
            }
        }
        return null
    }
}
