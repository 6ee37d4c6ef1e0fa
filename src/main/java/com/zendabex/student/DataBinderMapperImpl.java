/*
 * Resolves layout resources to binding classes for data binding. getDataBinder maps a layout id
 * through INTERNAL_LAYOUT_ID_LOOKUP to a small local index. It checks that the root view's tag
 * names the expected layout, then builds the matching BindingImpl. getLayoutId reverses the tag
 * lookup, and convertBrIdToString turns a BR id into its name. collectDependencies adds the base
 * adapters mapper, so its ids are resolved as well.
 */
package com.zendabex.student;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zendabex.student.databinding.AboutBindingImpl;
import com.zendabex.student.databinding.FeedbackBindingImpl;
import com.zendabex.student.databinding.ItemPackBindingImpl;
import com.zendabex.student.databinding.ItemShopBindingImpl;
import com.zendabex.student.databinding.ItemWeeklyBindingImpl;
import com.zendabex.student.databinding.PackBindingImpl;
import com.zendabex.student.databinding.ShopBindingImpl;
import com.zendabex.student.databinding.WeeklyListBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, which the > 0
   * checks treat as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 2;

  private static final int LAYOUT_ACTIVITYPACK = 3;

  private static final int LAYOUT_ACTIVITYSHOP = 4;

  private static final int LAYOUT_ACTIVITYWEEKLYLIST = 5;

  private static final int LAYOUT_ITEMPACK = 6;

  private static final int LAYOUT_ITEMSHOP = 7;

  private static final int LAYOUT_ITEMWEEKLY = 8;

  /**
   * Keyed by R.layout id, with the local index as value. The initial capacity of 8 matches the
   * eight layouts put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.activity_pack, LAYOUT_ACTIVITYPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.activity_shop, LAYOUT_ACTIVITYSHOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.activity_weekly_list, LAYOUT_ACTIVITYWEEKLYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.item_pack, LAYOUT_ITEMPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.item_shop, LAYOUT_ITEMSHOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.zendabex.student.R.layout.item_weekly, LAYOUT_ITEMWEEKLY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id not in the table yields 0 and ends in return null rather than an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view names the layout variant that was inflated. Without it the
      // binding cannot be checked, so a missing tag is an error rather than null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          // Every case follows this pattern: tags take the form layout/<name>_0, and a known
          // layout id whose view carries a different tag throws IllegalArgumentException showing
          // the received tag.
          if ("layout/activity_about_0".equals(tag)) {
            return new AboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new FeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPACK: {
          if ("layout/activity_pack_0".equals(tag)) {
            return new PackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pack is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOP: {
          if ("layout/activity_shop_0".equals(tag)) {
            return new ShopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_shop is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEEKLYLIST: {
          if ("layout/activity_weekly_list_0".equals(tag)) {
            return new WeeklyListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_weekly_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPACK: {
          if ("layout/item_pack_0".equals(tag)) {
            return new ItemPackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_pack is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSHOP: {
          if ("layout/item_shop_0".equals(tag)) {
            return new ItemShopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_shop is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWEEKLY: {
          if ("layout/item_weekly_0".equals(tag)) {
            return new ItemWeeklyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_weekly is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The multi-root overload returns null for a null or empty array before it reads views[0].
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is read and checked here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value an unknown tag gets.
    if (tag == null) {
      return 0;
    }
    // The HashMap gives null for an unknown tag, which is turned into 0 before unboxing.
    // "layout/item_shop_0" gives R.layout.item_shop, and "layout/other_0" gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id with no entry, such as 5, returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is listed so that layouts and ids it owns are also resolved.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class is initialised on first access, so the BR name table is built only when
   * convertBrIdToString first runs.
   */
  private static class InnerBrLookup {
    /**
     * Entries mirror the BR constants one for one, gap at 5 included.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "list");
      sKeys.put(2, "title");
      sKeys.put(3, "selected");
      sKeys.put(4, "item");
      sKeys.put(6, "price");
      sKeys.put(7, "text");
      sKeys.put(8, "imageUrl");
    }
  }

  /**
   * Also a lazy holder. It maps each tag to its R.layout id, the reverse direction of
   * INTERNAL_LAYOUT_ID_LOOKUP, for getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_about_0", com.zendabex.student.R.layout.activity_about);
      sKeys.put("layout/activity_feedback_0", com.zendabex.student.R.layout.activity_feedback);
      sKeys.put("layout/activity_pack_0", com.zendabex.student.R.layout.activity_pack);
      sKeys.put("layout/activity_shop_0", com.zendabex.student.R.layout.activity_shop);
      sKeys.put("layout/activity_weekly_list_0", com.zendabex.student.R.layout.activity_weekly_list);
      sKeys.put("layout/item_pack_0", com.zendabex.student.R.layout.item_pack);
      sKeys.put("layout/item_shop_0", com.zendabex.student.R.layout.item_shop);
      sKeys.put("layout/item_weekly_0", com.zendabex.student.R.layout.item_weekly);
    }
  }
}
