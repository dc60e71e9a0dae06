/*
 * Turns the tag that a bound layout's root carries into either a new binding object or the
 * layout's resource id, and turns a BR id back into its name. A null from getDataBinder or a 0
 * from getLayoutId means the tag is not one of this app's, which lets the merged lookup go on to
 * the base-adapters mapper that collectDependencies returns. The two tag switches list the same 18
 * tags and must stay in step, or a layout would get an id but no binding, or the reverse.
 */
package com.obsalor.nurse;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obsalor.nurse.databinding.AboutBindingImpl;
import com.obsalor.nurse.databinding.AlertLogBindingImpl;
import com.obsalor.nurse.databinding.AlertLogItemBindingImpl;
import com.obsalor.nurse.databinding.CommunityItemBindingImpl;
import com.obsalor.nurse.databinding.DailyBindingImpl;
import com.obsalor.nurse.databinding.DailyDataBindingImpl;
import com.obsalor.nurse.databinding.DetailBindingImpl;
import com.obsalor.nurse.databinding.EmptyHolderBindingImpl;
import com.obsalor.nurse.databinding.LoginBindingImpl;
import com.obsalor.nurse.databinding.LoginPwdBindingImpl;
import com.obsalor.nurse.databinding.MonitorBindingImpl;
import com.obsalor.nurse.databinding.NetworkExceptionBindingImpl;
import com.obsalor.nurse.databinding.NetworkStateBindingImpl;
import com.obsalor.nurse.databinding.OldieItemBindingImpl;
import com.obsalor.nurse.databinding.RolloverBindingImpl;
import com.obsalor.nurse.databinding.SettingBindingImpl;
import com.obsalor.nurse.databinding.StoreyItemBindingImpl;
import com.obsalor.nurse.databinding.TowerItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's binding lookup, written by hand in place of the generated one. A bound layout's root
 * carries the tag "layout/<name>_0", and that tag picks the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Picks the binding class by an exact, case-sensitive match on the root's String tag, and each
   * hit builds a new binding whose constructor clears the tags it read. A tag with another suffix,
   * such as "layout/about_1", matches no case.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // instanceof is also false for a null tag, so an untagged view needs no separate check.
    if (!(tag instanceof String)) {
      // Not the root of a bound layout (or its tag was already cleared).
      return null;
    }
    switch ((String) tag) {
      case "layout/about_0": return new AboutBindingImpl(component, view);
      case "layout/alert_log_0": return new AlertLogBindingImpl(component, view);
      case "layout/alert_log_item_0": return new AlertLogItemBindingImpl(component, view);
      case "layout/community_item_0": return new CommunityItemBindingImpl(component, view);
      case "layout/daily_0": return new DailyBindingImpl(component, view);
      case "layout/daily_data_0": return new DailyDataBindingImpl(component, view);
      case "layout/detail_0": return new DetailBindingImpl(component, view);
      case "layout/empty_holder_0": return new EmptyHolderBindingImpl(component, view);
      case "layout/login_0": return new LoginBindingImpl(component, view);
      case "layout/login_pwd_0": return new LoginPwdBindingImpl(component, view);
      case "layout/monitor_0": return new MonitorBindingImpl(component, view);
      case "layout/network_exception_0": return new NetworkExceptionBindingImpl(component, view);
      case "layout/network_state_0": return new NetworkStateBindingImpl(component, view);
      case "layout/oldie_item_0": return new OldieItemBindingImpl(component, view);
      case "layout/rollover_0": return new RolloverBindingImpl(component, view);
      case "layout/setting_0": return new SettingBindingImpl(component, view);
      case "layout/storey_item_0": return new StoreyItemBindingImpl(component, view);
      case "layout/tower_item_0": return new TowerItemBindingImpl(component, view);
    }
    // An unknown String tag ends here with null as well, the same answer as a non-String tag.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No bound layout has a <merge> root.
    return null;
  }

  /**
   * Uses the same tags as getDataBinder but answers the layout resource. 0 means no match, since
   * an Android resource id is never 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Switching on a null String throws NullPointerException, so null is answered with 0 before
    // the switch.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/about_0": return R.layout.about;
      case "layout/alert_log_0": return R.layout.alert_log;
      case "layout/alert_log_item_0": return R.layout.alert_log_item;
      case "layout/community_item_0": return R.layout.community_item;
      case "layout/daily_0": return R.layout.daily;
      case "layout/daily_data_0": return R.layout.daily_data;
      case "layout/detail_0": return R.layout.detail;
      case "layout/empty_holder_0": return R.layout.empty_holder;
      case "layout/login_0": return R.layout.login;
      case "layout/login_pwd_0": return R.layout.login_pwd;
      case "layout/monitor_0": return R.layout.monitor;
      case "layout/network_exception_0": return R.layout.network_exception;
      case "layout/network_state_0": return R.layout.network_state;
      case "layout/oldie_item_0": return R.layout.oldie_item;
      case "layout/rollover_0": return R.layout.rollover;
      case "layout/setting_0": return R.layout.setting;
      case "layout/storey_item_0": return R.layout.storey_item;
      case "layout/tower_item_0": return R.layout.tower_item;
    }
    return 0;
  }

  /**
   * SparseArray.get gives null for an id with no entry, e.g. 30, 46, 47 or any id above 65.
   */
  @Override
  public String convertBrIdToString(int id) {
    return BrNames.NAMES.get(id);
  }

  /**
   * There is a single dependency, the data-binding library's base-adapters mapper, so the list is
   * sized 1.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * BR id to name, as in BR.
   */
  private static class BrNames {
    /**
     * The nested holder class is initialized only when convertBrIdToString first touches NAMES, so
     * the table is not built until then. 63 is exactly the number of puts below: ids 0 to 65, less
     * the three gaps.
     */
    static final SparseArray<String> NAMES = new SparseArray<String>(63);
    static {
      // Each pair repeats a BR constant. A name or number that drifts from BR makes
      // convertBrIdToString report the wrong property.
      NAMES.put(0, "_all");
      NAMES.put(1, "activity");
      NAMES.put(2, "adpater");
      NAMES.put(3, "age");
      NAMES.put(4, "alertLog");
      NAMES.put(5, "app");
      NAMES.put(6, "area");
      NAMES.put(7, "area_id");
      NAMES.put(8, "breathe_rate");
      NAMES.put(9, "building");
      NAMES.put(10, "building_id");
      NAMES.put(11, "call");
      NAMES.put(12, "community");
      NAMES.put(13, "community_id");
      NAMES.put(14, "community_name");
      NAMES.put(15, "currentPage");
      NAMES.put(16, "daily");
      NAMES.put(17, "date");
      NAMES.put(18, "device");
      NAMES.put(19, "emergency");
      NAMES.put(20, "end");
      NAMES.put(21, "floor");
      NAMES.put(22, "floor_id");
      NAMES.put(23, "gender");
      NAMES.put(24, "heart_rate");
      NAMES.put(25, "label");
      NAMES.put(26, "leave_bed");
      NAMES.put(27, "login");
      NAMES.put(28, "logout");
      NAMES.put(29, "max");
      NAMES.put(31, "name");
      NAMES.put(32, "oldie");
      NAMES.put(33, "onbed");
      NAMES.put(34, "onbed_night");
      NAMES.put(35, "org");
      NAMES.put(36, "org_id");
      NAMES.put(37, "page");
      NAMES.put(38, "pageCount");
      NAMES.put(39, "phone");
      NAMES.put(40, "pwd");
      NAMES.put(41, "remark");
      NAMES.put(42, "rollOver");
      NAMES.put(43, "room");
      NAMES.put(44, "room_id");
      NAMES.put(45, "setting");
      NAMES.put(48, "stAudio");
      NAMES.put(49, "stName");
      NAMES.put(50, "stPush");
      NAMES.put(51, "stVibrate");
      NAMES.put(52, "stWorking");
      NAMES.put(53, "start");
      NAMES.put(54, "state");
      NAMES.put(55, "storey");
      NAMES.put(56, "time");
      NAMES.put(57, "total_time");
      NAMES.put(58, "tower");
      NAMES.put(59, "turnover");
      NAMES.put(60, "urgent");
      NAMES.put(61, "value");
      NAMES.put(62, "version");
      NAMES.put(63, "visible");
      NAMES.put(64, "watchArea");
      NAMES.put(65, "week");
    }
  }
}
