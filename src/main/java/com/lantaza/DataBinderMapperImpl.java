/*
 * Resolves data-binding layout ids and tags for seven layouts. getDataBinder turns a layout id
 * into a local constant, checks the root view's tag and builds the matching binding class, while
 * getLayoutId and convertBrIdToString do reverse lookups through two lazily built tables. Unknown
 * layouts and ids give null or 0, so the mappers from collectDependencies can answer instead. The
 * layout ids, the tag strings in the switch and the InnerLayoutIdLookup keys must stay in step.
 */
package com.lantaza;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lantaza.databinding.FragmentHomeBindingImpl;
import com.lantaza.databinding.HomeBottomMenuBindingImpl;
import com.lantaza.databinding.HomeRoomDeviceFragmentBindingImpl;
import com.lantaza.databinding.HomeSceneListItemBindingImpl;
import com.lantaza.databinding.HomeTopMenuBindingImpl;
import com.lantaza.databinding.RoomDeviceItemBindingImpl;
import com.lantaza.databinding.RoomDeviceItemStatusPowerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these seven.
   */
  private static final int LAYOUT_FRAGMENTHOME = 1;

  private static final int LAYOUT_HOMEBOTTOMMENU = 2;

  private static final int LAYOUT_HOMEROOMDEVICEFRAGMENT = 3;

  private static final int LAYOUT_HOMESCENELISTITEM = 4;

  private static final int LAYOUT_HOMETOPMENU = 5;

  private static final int LAYOUT_ROOMDEVICEITEM = 6;

  private static final int LAYOUT_ROOMDEVICEITEMSTATUSPOWER = 7;

  /**
   * Keyed by R.layout id; the static block fills all seven entries when the class is initialised.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_bottom_menu, LAYOUT_HOMEBOTTOMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_room_device_fragment, LAYOUT_HOMEROOMDEVICEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_scene_list_item, LAYOUT_HOMESCENELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_top_menu, LAYOUT_HOMETOPMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.room_device_item, LAYOUT_ROOMDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.room_device_item_status_power, LAYOUT_ROOMDEVICEITEMSTATUSPOWER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.home_top_menu maps to 5, while a layout id not in the table maps to 0,
    // skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The layout id has already matched, so a null root tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTHOME: {
          // Only this exact tag string is accepted; any other tag for a known layout throws
          // IllegalArgumentException naming the received tag.
          if("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEBOTTOMMENU: {
          if("layout/home_bottom_menu_0".equals(tag)) {
            return new HomeBottomMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_bottom_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEROOMDEVICEFRAGMENT: {
          if("layout/home_room_device_fragment_0".equals(tag)) {
            return new HomeRoomDeviceFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_room_device_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMESCENELISTITEM: {
          if("layout/home_scene_list_item_0".equals(tag)) {
            return new HomeSceneListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_scene_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMETOPMENU: {
          if("layout/home_top_menu_0".equals(tag)) {
            return new HomeTopMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_top_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ROOMDEVICEITEM: {
          if("layout/room_device_item_0".equals(tag)) {
            return new RoomDeviceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for room_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ROOMDEVICEITEMSTATUSPOWER: {
          if("layout/room_device_item_status_power_0".equals(tag)) {
            return new RoomDeviceItemStatusPowerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for room_device_item_status_power is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root overload: null or empty input returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and for a known layout with a tag this still returns
      // null, so none of the seven layouts gets a binding through this overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the switch above, from tag to layout id: "layout/room_device_item_0" gives
    // R.layout.room_device_item, and a null or unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in the table; for example, 2 gives "scene" and 7
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These mappers answer for layouts and variable ids outside this table, which this mapper
    // answers with null or 0.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dravavia.utils.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class, so the table is built on first use rather than when the outer class
   * loads; ids 0 to 4 mirror BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "device");
      sKeys.put(2, "scene");
      sKeys.put(3, "selectModel");
      sKeys.put(4, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Same holder pattern; the keys must equal the tag strings tested in getDataBinder.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/fragment_home_0", com.lantaza.R.layout.fragment_home);
      sKeys.put("layout/home_bottom_menu_0", com.lantaza.R.layout.home_bottom_menu);
      sKeys.put("layout/home_room_device_fragment_0", com.lantaza.R.layout.home_room_device_fragment);
      sKeys.put("layout/home_scene_list_item_0", com.lantaza.R.layout.home_scene_list_item);
      sKeys.put("layout/home_top_menu_0", com.lantaza.R.layout.home_top_menu);
      sKeys.put("layout/room_device_item_0", com.lantaza.R.layout.room_device_item);
      sKeys.put("layout/room_device_item_status_power_0", com.lantaza.R.layout.room_device_item_status_power);
    }
  }
}
