/*
 * Maps layout resources to the binding classes that wrap their inflated views, for the data
 * binding library. A layout id is first turned into a local index from 1 to 23 by
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that index, checks that the root
 * view's tag is the exact string recorded for that layout, and constructs the matching binding.
 * getLayoutId works the other way, from tag string to layout id, through InnerLayoutIdLookup, and
 * convertBrIdToString names variable ids through InnerBrLookup. The index constants, the two
 * tables and the switch must list the same layouts with the same tag strings, and
 * collectDependencies adds the mappers of two libraries.
 */
package com.pelvitix.laozi;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.ItemBindingImpl;
import app.binding.DetailButtonBinding;
import app.binding.WebPageBinding;
import app.binding.NineIconsDetailBinding;
import app.binding.ThreeRowDetailBinding;
import app.binding.FormDetailBinding;
import app.binding.ProgressGuidelineBinding;
import app.binding.ConstraintImageTextBinding;
import app.binding.MotionRecyclerBinding;
import app.binding.MultiViewBinding;
import app.binding.ResizeTextBinding;
import app.binding.ImageConstraintBinding;
import app.binding.AutoPollBinding;
import app.binding.ButtonFrameBinding;
import app.binding.RecyclerTextBinding;
import app.binding.GameItemBinding;
import app.binding.LottieOverlayBinding;
import app.binding.IconTextBinding;
import app.binding.ButtonBarBinding;
import app.binding.ImagePairBinding;
import app.binding.GameMenuDownloadBinding;
import app.binding.GameLobbyBindingImpl;
import app.binding.GuidelineIconsDetailBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a key it lacks, so the check
   * localizedLayoutId > 0 in getDataBinder means the layout is one of those listed here; each
   * constant appears once as a value in the static block and once as a case label.
   */
  private static final int LAYOUT_ACTIVITYFISHKINGLOBBY = 1;

  private static final int LAYOUT_ACTIVITYREELGAMEWEBVIEW = 2;

  private static final int LAYOUT_ACTIVITYTEACHING = 3;

  private static final int LAYOUT_DIALOGAPPSUBREGISTER = 4;

  private static final int LAYOUT_DIALOGDISCONNECT = 5;

  private static final int LAYOUT_DIALOGFORTUNEMONEY = 6;

  private static final int LAYOUT_DIALOGICON = 7;

  private static final int LAYOUT_DIALOGIMAGE = 8;

  private static final int LAYOUT_DIALOGLIMITGIFTPACK = 9;

  private static final int LAYOUT_DIALOGLOADINGPROGRESS = 10;

  private static final int LAYOUT_DIALOGNEWCOMMON = 11;

  private static final int LAYOUT_GAMEACTIVITYSWIPELAYOUT = 12;

  private static final int LAYOUT_ITEMFISHLOBBYGAMEICON = 13;

  private static final int LAYOUT_ITEMFISHLOBBYRANK = 14;

  private static final int LAYOUT_ITEMTREASURECARD = 15;

  private static final int LAYOUT_LAYOUTGAMELOADINGBULLETIN = 16;

  private static final int LAYOUT_LAYOUTGAMELOADINGBULLETINLANDSPACE = 17;

  private static final int LAYOUT_LAYOUTGAMEMENUDOWNLOAD = 18;

  private static final int LAYOUT_LAYOUTOPACTIVITY = 19;

  private static final int LAYOUT_NEWSTOREVALUEMEMBERCARDINFO = 20;

  private static final int LAYOUT_OPACTIVITYBARLAYOUT = 21;

  private static final int LAYOUT_OPSERIALNUMBERADLAYOUT = 22;

  private static final int LAYOUT_PURCHASEITEMFORTUNEMONEY = 23;

  /**
   * Keys are R.layout ids and values are the indices above; the initial capacity of 23 equals the
   * number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // A layout missing from this block makes get return 0, so getDataBinder returns null for it
    // even when its view carries a valid tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_fish_king_lobby, LAYOUT_ACTIVITYFISHKINGLOBBY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reel_game_webview, LAYOUT_ACTIVITYREELGAMEWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_teaching, LAYOUT_ACTIVITYTEACHING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_app_sub_register, LAYOUT_DIALOGAPPSUBREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_disconnect, LAYOUT_DIALOGDISCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fortune_money, LAYOUT_DIALOGFORTUNEMONEY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_icon, LAYOUT_DIALOGICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_image, LAYOUT_DIALOGIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_limit_gift_pack, LAYOUT_DIALOGLIMITGIFTPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loading_progress, LAYOUT_DIALOGLOADINGPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_new_common, LAYOUT_DIALOGNEWCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.game_activity_swipe_layout, LAYOUT_GAMEACTIVITYSWIPELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fish_lobby_game_icon, LAYOUT_ITEMFISHLOBBYGAMEICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fish_lobby_rank, LAYOUT_ITEMFISHLOBBYRANK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_treasure_card, LAYOUT_ITEMTREASURECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_game_loading_bulletin, LAYOUT_LAYOUTGAMELOADINGBULLETIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_game_loading_bulletin_landspace, LAYOUT_LAYOUTGAMELOADINGBULLETINLANDSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_game_menu_download, LAYOUT_LAYOUTGAMEMENUDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_op_activity, LAYOUT_LAYOUTOPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_store_value_member_card_info, LAYOUT_NEWSTOREVALUEMEMBERCARDINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.op_activity_bar_layout, LAYOUT_OPACTIVITYBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.op_serial_number_ad_layout, LAYOUT_OPSERIALNUMBERADLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.purchase_item_fortune_money, LAYOUT_PURCHASEITEMFORTUNEMONEY);
  }

  /**
   * Example: R.layout.dialog_icon resolves to 7, the view's tag must equal "layout/dialog_icon_0",
   * and the result is a new ImageConstraintBinding built over that view. A layout id not in the
   * table returns null without the tag being read. A listed id with a null tag throws
   * RuntimeException, and one with any other tag throws IllegalArgumentException naming the
   * received value.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: R.layout.purchase_item_fortune_money maps to 23, the highest index, while an id
    // from any layout not in the table maps to 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be listed, so views of other layouts that
      // carry no tag are never rejected here.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFISHKINGLOBBY: {
          // The string pairs the resource folder with the layout name and a _0 suffix, and it must
          // equal the matching key of InnerLayoutIdLookup character for character; calling equals
          // on the literal means a tag that is not a String simply fails the match.
          if("layout/activity_fish_king_lobby_0".equals(tag)) {
            return new GameLobbyBindingImpl(bindingComponent, view);
          }
          // A listed layout with the wrong tag is treated as an error rather than a null result,
          // which keeps a view from being bound by a class built for a different layout.
          throw new IllegalArgumentException("The tag for activity_fish_king_lobby is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREELGAMEWEBVIEW: {
          // Layouts such as this one are matched against a layout-xhdpi/ prefix, so a root view
          // whose tag names another folder for the same layout reaches the throw below.
          if("layout-xhdpi/activity_reel_game_webview_0".equals(tag)) {
            return new WebPageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_reel_game_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEACHING: {
          if("layout/activity_teaching_0".equals(tag)) {
            return new GuidelineIconsDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_teaching is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPSUBREGISTER: {
          if("layout/dialog_app_sub_register_0".equals(tag)) {
            return new FormDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_app_sub_register is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGDISCONNECT: {
          if("layout/dialog_disconnect_0".equals(tag)) {
            return new ConstraintImageTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_disconnect is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFORTUNEMONEY: {
          if("layout/dialog_fortune_money_0".equals(tag)) {
            return new MultiViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_fortune_money is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGICON: {
          if("layout/dialog_icon_0".equals(tag)) {
            return new ImageConstraintBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGIMAGE: {
          if("layout/dialog_image_0".equals(tag)) {
            return new ButtonFrameBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_image is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLIMITGIFTPACK: {
          if("layout-xhdpi/dialog_limit_gift_pack_0".equals(tag)) {
            return new GameItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_limit_gift_pack is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOADINGPROGRESS: {
          if("layout/dialog_loading_progress_0".equals(tag)) {
            return new IconTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_loading_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGNEWCOMMON: {
          if("layout/dialog_new_common_0".equals(tag)) {
            return new ButtonBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_new_common is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMEACTIVITYSWIPELAYOUT: {
          if("layout-xhdpi/game_activity_swipe_layout_0".equals(tag)) {
            return new ImagePairBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for game_activity_swipe_layout is invalid. Received: " + tag);
        }
        // Constant names and binding class names do not line up by name, so the pairing must be
        // read from each case body: item_fish_lobby_game_icon yields GameMenuDownloadBinding,
        // while layout_game_menu_download yields ProgressGuidelineBinding.
        case  LAYOUT_ITEMFISHLOBBYGAMEICON: {
          if("layout/item_fish_lobby_game_icon_0".equals(tag)) {
            return new GameMenuDownloadBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_fish_lobby_game_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFISHLOBBYRANK: {
          if("layout/item_fish_lobby_rank_0".equals(tag)) {
            return new ItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_fish_lobby_rank is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTREASURECARD: {
          if("layout/item_treasure_card_0".equals(tag)) {
            return new DetailButtonBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_treasure_card is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGAMELOADINGBULLETIN: {
          if("layout/layout_game_loading_bulletin_0".equals(tag)) {
            return new NineIconsDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_game_loading_bulletin is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGAMELOADINGBULLETINLANDSPACE: {
          if("layout/layout_game_loading_bulletin_landspace_0".equals(tag)) {
            return new ThreeRowDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_game_loading_bulletin_landspace is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGAMEMENUDOWNLOAD: {
          if("layout/layout_game_menu_download_0".equals(tag)) {
            return new ProgressGuidelineBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_game_menu_download is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTOPACTIVITY: {
          if("layout/layout_op_activity_0".equals(tag)) {
            return new MotionRecyclerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_op_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWSTOREVALUEMEMBERCARDINFO: {
          if("layout-xhdpi/new_store_value_member_card_info_0".equals(tag)) {
            return new ResizeTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_store_value_member_card_info is invalid. Received: " + tag);
        }
        case  LAYOUT_OPACTIVITYBARLAYOUT: {
          if("layout-xhdpi/op_activity_bar_layout_0".equals(tag)) {
            return new AutoPollBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for op_activity_bar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_OPSERIALNUMBERADLAYOUT: {
          if("layout-xhdpi/op_serial_number_ad_layout_0".equals(tag)) {
            return new RecyclerTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for op_serial_number_ad_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PURCHASEITEMFORTUNEMONEY: {
          if("layout/purchase_item_fortune_money_0".equals(tag)) {
            return new LottieOverlayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for purchase_item_fortune_money is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, because every listed case
    // either returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose root is several views. It rejects a null or empty array and a first
   * view without a tag, but no index has a case here, so it never returns a binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Returning before the lookup means views[0] below is read only from a non-empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the check in getDataBinder: "layout/dialog_icon_0" gives R.layout.dialog_icon,
   * while a null tag or one not in the map gives 0, the same not-found value that the index table
   * uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The ternary keeps a missing key from unboxing null.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for an id from 0 to 3, so 2 gives "viewModel"; any other id gives
   * null from the SparseArray.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Each call builds new instances of the two library mappers, and the list capacity of 2 matches
   * the number added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.linecorp.linesdk.DataBinderMapperImpl());
    return result;
  }

  /**
   * The ids that the bindings pass to notifyPropertyChanged, with their variable names.
   */
  private static class InnerBrLookup {
    /**
     * Id 0, "_all", is the data binding library's id for a change to every property; ids 1 to 3
     * are the variable names this mapper knows.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "callbacks");
      sKeys.put(2, "viewModel");
      sKeys.put(3, "lobbyViewModel");
    }
  }

  /**
   * The root tag of each mapped layout, for DataBindingUtil.bind on a view of unknown layout.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys must be identical to the tag literals in getDataBinder, including the layout or
     * layout-xhdpi folder, or getLayoutId and getDataBinder will disagree about a view; its 23
     * entries mirror INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      sKeys.put("layout/activity_fish_king_lobby_0", R.layout.activity_fish_king_lobby);
      sKeys.put("layout-xhdpi/activity_reel_game_webview_0", R.layout.activity_reel_game_webview);
      sKeys.put("layout/activity_teaching_0", R.layout.activity_teaching);
      sKeys.put("layout/dialog_app_sub_register_0", R.layout.dialog_app_sub_register);
      sKeys.put("layout/dialog_disconnect_0", R.layout.dialog_disconnect);
      sKeys.put("layout/dialog_fortune_money_0", R.layout.dialog_fortune_money);
      sKeys.put("layout/dialog_icon_0", R.layout.dialog_icon);
      sKeys.put("layout/dialog_image_0", R.layout.dialog_image);
      sKeys.put("layout-xhdpi/dialog_limit_gift_pack_0", R.layout.dialog_limit_gift_pack);
      sKeys.put("layout/dialog_loading_progress_0", R.layout.dialog_loading_progress);
      sKeys.put("layout/dialog_new_common_0", R.layout.dialog_new_common);
      sKeys.put("layout-xhdpi/game_activity_swipe_layout_0", R.layout.game_activity_swipe_layout);
      sKeys.put("layout/item_fish_lobby_game_icon_0", R.layout.item_fish_lobby_game_icon);
      sKeys.put("layout/item_fish_lobby_rank_0", R.layout.item_fish_lobby_rank);
      sKeys.put("layout/item_treasure_card_0", R.layout.item_treasure_card);
      sKeys.put("layout/layout_game_loading_bulletin_0", R.layout.layout_game_loading_bulletin);
      sKeys.put("layout/layout_game_loading_bulletin_landspace_0", R.layout.layout_game_loading_bulletin_landspace);
      sKeys.put("layout/layout_game_menu_download_0", R.layout.layout_game_menu_download);
      sKeys.put("layout/layout_op_activity_0", R.layout.layout_op_activity);
      sKeys.put("layout-xhdpi/new_store_value_member_card_info_0", R.layout.new_store_value_member_card_info);
      sKeys.put("layout-xhdpi/op_activity_bar_layout_0", R.layout.op_activity_bar_layout);
      sKeys.put("layout-xhdpi/op_serial_number_ad_layout_0", R.layout.op_serial_number_ad_layout);
      sKeys.put("layout/purchase_item_fortune_money_0", R.layout.purchase_item_fortune_money);
    }
  }
}
