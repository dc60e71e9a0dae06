/*
 * Shows monitored bedside devices as RecyclerView rows, styled by online state, call, SOS or voice
 * requests, bed occupancy and heart or breathing alerts. onBindViewHolder chooses one or more
 * styling helpers for each row. The alert helpers register the adapter as an attach listener on
 * the row's warning view. That view's tag holds the bound Device, so blinking is recomputed each
 * time the view attaches and stops when it detaches or its sensor is tapped. Taps pass the
 * device's elderly record to the status, detail or alert listener. The lookup and reorder methods
 * act on `devices`; apart from moveToBottom(Device, Int), none of them notifies RecyclerView.
 */
package com.obsalor.nurse.monitor

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import com.obsalor.nurse.R
import com.obsalor.nurse.databinding.OldieItemBinding
import java.util.ArrayList

/**
 * Also serves as the attach-state and system-UI listener for the warning views it binds, so a
 * single adapter instance is shared by every row.
 */
class DeviceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnAttachStateChangeListener,View.OnSystemUiVisibilityChangeListener{
    /**
     * Backs getItemCount and onBindViewHolder by position, so any change here must be followed by
     * a RecyclerView notification.
     */
    @JvmField var devices:ArrayList<Device> = ArrayList()
    /**
     * Receives the elderly record when a styled sensor view is tapped, via onStatusClicked; if it
     * is null, the tap only stops the blinking.
     */
    @JvmField var deviceStatusListener: DeviceStatusListener? = null
    @JvmField var detailListener:DetailListener? = null
    @JvmField var alertListener:AlertListener? = null
    @JvmField var emptyText = ObservableField<String>()
    /**
     * Its binding stays null until initBinding runs, which onCreateViewHolder does right after
     * construction.
     */
    class DeviceHolder:RecyclerView.ViewHolder{
        constructor(itemView:View):super(itemView)
        fun initBinding(){
            binding = DataBindingUtil.bind(itemView)
        }
        var binding:OldieItemBinding? = null
    }

    /**
     * Returns the first device whose id string equals the argument, or null when none matches or
     * the list is empty.
     */
    fun findOldieByDevice(device:String):Device?{
        var oldie:Device? = null
        for(tmp in this.devices){
            if(tmp.device.equals(device)){
                oldie = tmp
                break
            }
        }
        return oldie
    }

    /**
     * Returns the same index as devicePosition and olideByDevice: the first match, or -1 when
     * nothing matches, which equals RecyclerView.NO_POSITION.
     */
    fun findOldieByDeviceByIdx(device:String):Int{
        for((idx,tmp) in this.devices.withIndex()){
            if(tmp.device.equals(device)){
               return idx
            }
        }
        return -1
    }

    fun devicePosition(device:String):Int{
        for((idx,tmp) in this.devices.withIndex()){
            if(tmp.device.equals(device))return idx
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * True when any device's elderly status is 1 or 2; an empty list gives false.
     */
    fun hasWarning():Boolean = this.devices.filter { it.elderly.status.get() == 1||it.elderly.status.get() == 2}.size > 0

     /**
      * Gives the same result as devicePosition; for an empty list the loop is skipped and
      * NO_POSITION is returned.
      */
     fun olideByDevice(device:String):Int{
         var result = RecyclerView.NO_POSITION
         if(devices.size > 0){
             for(i in 0..devices.size-1){
                 if(devices.get(i).device.equals(device)){
                     result = i
                     break
                 }
                 if(i == devices.size-1){
                     result = RecyclerView.NO_POSITION
                 }
             }
         }
        return result
    }

    /**
     * Accepts only 0 until size; with three devices, idx 3 or -1 returns null.
     */
    fun olideByIdx(idx:Int):Device?{
        var result:Device?= null
        if(devices.size > 0&&idx > RecyclerView.NO_POSITION&&idx<devices.size){
            result = devices.get(idx)
        }
        return result
    }

    /**
     * Moves the matching device to index 0 unless its type is from 1 to 4. For example, type 3
     * leaves it in place, while type 0 or 5 moves it to the head. An unknown id does nothing.
     */
    fun moveToTop(device:String) {
        var target:Device? = null
        for(tmp in this.devices){
            if(tmp.device.equals(device)){
                target = tmp
                break
            }
        }
        if(target!= null){
            val status = target.type.get()
            Log.e("status", "now status = "+status)
            if(status>0&&status<5) {
                return
            }
            devices.remove(target)
            devices.add(0,target)
        }
    }

    /**
     * Expects idx to be the device's current index; an out-of-range idx makes removeAt throw
     * before anything is re-added.
     */
    @Synchronized
    fun moveToBottom(device: Device,idx:Int):Boolean {
        devices.removeAt(idx)
        notifyDataSetChanged()
        devices.add(device)
        return true
    }

    /**
     * remove drops only the first equal element; if the device is absent, it is still appended and
     * the list grows by one.
     */
    fun moveToBottom(device: Device):Boolean {
        devices.remove(device)
        devices.add(device)
        return true
    }

    /**
     * As with moveToBottom(Device), a device that is not in the list is inserted at the head, not
     * moved.
     */
    fun moveToTop(device: Device):Boolean {
        devices.remove(device)
        devices.add(0,device)
        return true
    }

    /**
     * Removes by index alone; the device argument is not consulted.
     */
    fun remove(device: Device,idx: Int){
        devices.removeAt(idx)
    }

    fun addToHead(device: Device){
        devices.add(0,device)
    }

    fun addToTail(device: Device){
        devices.add(device)
    }

    /**
     * Locks on the adapter like moveToBottom(Device, Int), but does not notify, so the caller must
     * refresh the list.
     */
    @Synchronized
    fun moveToTop(device: Device,idx:Int):Boolean {
        devices.removeAt(idx)
        devices.add(0,device)
        return true
    }

    // Blinks the warning view while its device has an active alert
    override fun onViewAttachedToWindow(v: View?) {
        if(null == v)
            return
        val tag = v.tag ?: return
        // The tag is the device stored by onBindViewHolder; a warning view that was never bound
        // has no tag and is skipped above.
        val oldie = tag as Device
        // Mirrors the alert branches of onBindViewHolder. For example, online with sos 0, sensor
        // 1, warning 0, onBed 1 and heart.status 1 blinks, while the same state with onBed 0 does
        // not.
        val isAlert = oldie.deviceStatus == 1 && (oldie.sos > 0 || (oldie.sensor== 1 && (oldie.warning == 1 || (oldie.onBed == 1 && (oldie.heart.status == 1 || oldie.breathe.status == 1)))))
        // Clearing first means a recycled view that now shows a calm device stops blinking, and an
        // alert restarts its animation from the beginning.
        v.clearAnimation()
        if(isAlert) {
            v.startAnimation(AnimationUtils.loadAnimation(v.context, R.anim.alpha))
        }
    }

    /**
     * Stops blinking off screen; the next attach recomputes it from the tag.
     */
    override fun onViewDetachedFromWindow(v: View?) {
        if(null != v)
        v.clearAnimation()
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.oldie_item,parent,false)
        val holder = DeviceHolder(view)
        holder.initBinding()
        return holder
    }

    /**
     * Shares its listener setup with onCall, onSos, onOutingBed, onHeartEx and onBreatheEx; only
     * the drawables differ.
     */
    fun onVoice(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_voice)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_voice)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.voice_sos)
        // Removing before adding keeps this adapter registered once on the view, however often the
        // row is rebound.
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        // The tap stops the blinking until the next attach, then forwards the elderly record.
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }

    fun onCall(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_call)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_call)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.call)
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }

    fun onSos(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_sos)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_sos)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.sos)
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }

    /**
     * Sets only the header icon and background; the sensor area is left to the helper called after
     * it.
     */
    fun onWarnerOnLine(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg)
    }

    /**
     * Also applies the sensor-offline images, so an offline device shows no leftover bed or
     * vital-sign styling.
     */
    fun onWarnerOffLine(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_offline)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_offline)
        onSensorOffLine(holder,device,position)
    }

    fun onSensorOffLine(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.sensor?.setBackgroundResource(R.drawable.offline)
        holder.binding?.contentBreathe?.setImageResource(R.drawable.breathe_bg_offline)
        holder.binding?.contentHeart?.setImageResource(R.drawable.heart_rate_bg_offline)
    }

    /**
     * Called when the sensor reports the out-of-bed warning, so it takes precedence over the
     * on-bed and out-of-bed styles.
     */
    fun onOutingBed(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_outofbed)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_outofbed)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.outingbed)
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }

    fun onOutOfBed(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.sensor?.setBackgroundResource(R.drawable.outofbed)
        holder.binding?.contentBreathe?.setImageResource(R.drawable.breathe_bg)
        holder.binding?.contentHeart?.setImageResource(R.drawable.heart_rate_bg)
    }

    /**
     * Pulses the heart and breathing icons only when the elderly record's anim flag is set; bind
     * clears both animations beforehand.
     */
    fun onOnBed(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.sensor?.setBackgroundResource(R.drawable.content_bg)
        holder.binding?.contentBreathe?.setImageResource(R.drawable.breathe_bg)
        holder.binding?.contentHeart?.setImageResource(R.drawable.heart_rate_bg)
        if(device.elderly.anim) {
            val context = holder.itemView.context
            val scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale)
            holder.binding?.contentHeart?.startAnimation(scaleAnimation)
            // The heart icon starts scaling at once and the breathing icon 500 ms later, both with
            // the same animation instance, unless the view was rebound in between.
            holder.binding?.contentBreathe?.postDelayed(Runnable {
                if (holder.binding?.contentHeart?.animation === scaleAnimation) holder.binding?.contentBreathe?.startAnimation(scaleAnimation)
            },500)
        }
    }

    fun onHeartEx(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_heart_ex)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_heart_ex)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.heart_ex)
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }
    fun onBreatheEx(holder: DeviceHolder, device: Device, position: Int){
        holder.binding?.warnerIcon?.setImageResource(R.drawable.warner_icon_breathe_ex)
        holder.binding?.wanner?.setBackgroundResource(R.drawable.warner_bg_breathe_ex)
        holder.binding?.sensor?.setBackgroundResource(R.drawable.breathe_ex)
        holder.binding?.warning?.removeOnAttachStateChangeListener(this)
        holder.binding?.warning?.addOnAttachStateChangeListener(this)
        holder.binding?.warning?.setOnSystemUiVisibilityChangeListener(this)
        holder.binding?.sensor?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                holder.binding?.warning?.clearAnimation()
                this@DeviceAdapter.onStatusClicked(device.elderly)
            }

        })
    }

    /**
     * Recycled holders arrive here with the previous row's drawables and listeners, so each branch
     * below overwrites what it needs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val device = devices.get(position)
        val deviceHolder = holder as DeviceHolder
        // No view holder is marked unrecyclable here, so this only reaffirms the default.
        holder.setIsRecyclable(true);
        deviceHolder.binding?.device = device
        // This tag is what onViewAttachedToWindow reads to decide on blinking, so it must be set
        // on every bind.
        deviceHolder.binding?.warning?.setTag(device)//current Oldie
        // A recycled view drops the last row's sensor tap and pulsing; the branches below set their own.
        deviceHolder.binding?.sensor?.setOnClickListener(null)
        deviceHolder.binding?.contentHeart?.clearAnimation()
        deviceHolder.binding?.contentBreathe?.clearAnimation()
        // Any value other than 1 counts as offline.
        if(device.deviceStatus == 1){//device is online
            // 0 falls through to the sensor checks; 1, 2 and 3 select the call, SOS and voice
            // styles.
            when(device.sos){
                0 -> {
                    if(device.sensor == 1){
                        if(device.warning == 1){//out of bed warning
                            onOutingBed(holder,device,position)
                        }else if(device.onBed == 1){//on bed
                            onWarnerOnLine(holder,device,position)
                            onOnBed(holder,device,position)
                            // The heart and breathing helpers each overwrite the header and sensor
                            // drawables set by the on-bed helpers; if both statuses are 1, the
                            // breathing style is applied last and is the one shown.
                            if(device.heart.status == 1){
                                onHeartEx(holder,device,position)
                            }

                            if(device.breathe.status == 1){
                                onBreatheEx(holder,device,position)
                            }
                        }else{//out of bed
                            onWarnerOnLine(holder,device,position)
                            onOutOfBed(holder,device,position)
                        }
                    }else{
                        onWarnerOnLine(holder,device,position)
                        onSensorOffLine(holder,device,position)
                    }
                }
                1 -> onCall(holder,device,position)
                2 -> onSos(holder,device,position)
                3 -> onVoice(holder,device,position)
            }
        }else{
            onWarnerOffLine(holder,device,position)
        }

        // Gender 1 gets the male icon; every other value, including 0, gets the female icon.
        val oldieIconRes = if(device.elderly.gender == 1) R.drawable.male_dw else R.drawable.female_dw
        deviceHolder.binding?.oldieIcon?.setImageResource(oldieIconRes)

        // The click closures capture this bind's device, so a rebind replaces them with the new
        // row's record.
        deviceHolder.binding?.detail?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                detailListener?.onDetailClicked(device.elderly)
            }

        })

        deviceHolder.binding?.alert?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                alertListener?.onAlertClicked(device.elderly)
            }

        })
    }

    /**
     * Only logs the visibility flags; it is registered on each alert-styled warning view.
     */
    override fun onSystemUiVisibilityChange(v: Int) {
        Log.e("OldieAdapter","visible = "+v)
    }

    /**
     * Shared by every sensor tap handler; a null listener makes the call a no-op.
     */
    fun onStatusClicked(oldie:Elderly){
        deviceStatusListener?.onOldieStatusClick(oldie)
    }

    fun getDeviceStatusListener():DeviceStatusListener?{
        return this.deviceStatusListener
    }

    fun setDeviceStatusListener(listener:DeviceStatusListener?){
        this.deviceStatusListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Reads the live list, so after setDevices the count changes at once, even before the view is
     * notified.
     */
    override fun getItemCount(): Int {
        return devices.size
    }

    fun getDevices():ArrayList<Device>{
        return devices
    }

    /**
     * Replaces the reference without copying or notifying, so later changes to the caller's list
     * show up here too.
     */
    fun setDevices(devices:ArrayList<Device>){
        this.devices = devices
    }

    fun getDetailListener():DetailListener?{
        return this.detailListener
    }

    fun setDetailListener(listenr:DetailListener?){
        this.detailListener = listenr
    }

    fun getAlertListener():AlertListener?{
        return this.alertListener
    }

    fun setAlertListener(listenr:AlertListener?){
        this.alertListener = listenr
    }

    fun getEmptyText():ObservableField<String>{
        return emptyText
    }

    fun setEmptyText(emptyText:ObservableField<String>){
        this.emptyText = emptyText
    }
}
