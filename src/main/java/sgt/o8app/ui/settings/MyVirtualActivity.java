/*
 * Lists the member's virtual treasure cards and filters them by game and by expiry state.
 * onInitialize shows progress and requests the visual prize list. On success that request fills
 * the static virtualItems and registers treasureObserver with WebsiteFacade, and
 * onReleaseResources removes that observer. onResumed requests the member's cards. That callback
 * keeps type-1 cards in allTreasures, loads the gift item rules if they are not loaded yet, and
 * then calls refreshTreasureList. refreshTreasureList copies the cards that pass gameFilter and
 * deadlineFilter into shownTreasures, the list the adapter shows. The game and deadline rows open
 * picker activities with request codes 0 and 1, and their results update the filters and refresh
 * the list.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppLogger;
import app.util.ScaledHelper;

import app.base.BaseActivity;

import app.webapi.CardListApi.CardItem;
import app.webapi.CardListApi.CardListResult;
import app.webapi.GameTypeParser.GameInfo;
import app.webapi.ItemParser.Item;
import app.webapi.ItemTypeListParser.ItemType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.GameNameListManager;
import sgt.o8app.main.GiftItemRuleManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.ui.common.ActivityDialog;
import sgt.o8app.ui.common.ViewScaler;
import sgt.utils.website.WebsiteFacade;
import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.observer.VirtualTreasureObserver;
import sgt.utils.website.request.GetGameListforRecordRequest;
import sgt.utils.website.request.GetItemListRequest;
import sgt.utils.website.request.MemberVTList2Request;
import sgt.utils.website.request.VisualPrizeListRequest;

public class MyVirtualActivity extends BaseActivity {
	private RelativeLayout gameNameRow = null;
	private TextView gameNameText = null;
	private RelativeLayout deadlineRow = null;
	private TextView deadlineText = null;
	private ListView treasureList = null;
	private TextView emptyText = null;
	
	/**
	 * gameFilter 0 means all games; any other value is compared with CardItem.gameId.
	 * deadlineFilter 2 means no expiry filter, while 0 and 1 are compared with CardItem.isDeadLine
	 * and match the expired and not-expired texts in updateDeadlineText.
	 */
	private int gameFilter = 0;
	private int deadlineFilter = 2;
	/**
	 * allTreasures holds every type-1 card from the last successful response. shownTreasures is
	 * the same list object that TreasureAdapter reads, so it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<CardItem> allTreasures = new ArrayList<CardItem>();
	private List<CardItem> shownTreasures = new ArrayList<CardItem>();
	private TreasureAdapter treasureAdapter = null;
	
	private ActivityDialog loadingDialog = null;
	
	private VirtualTreasureObserver treasureObserver = null;
	/**
	 * Static list, filled by virtualItemCallback and read by onExpirationInfo to look up each item
	 * type's name and category.
	 */
	public static List<VirtualItem> virtualItems = new ArrayList<VirtualItem>();
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_c6_g1;
	}

	@Override
	protected String getPageName() {
		return this.getClass().getName();
	}

	@Override
	protected void onInitialize() {
		// This progress is dismissed by the card, item-rule or game-list callbacks, not by the
		// prize-list callback.
		showProgress(getString(R.string.General_Dialog_Message_001));
		VisualPrizeListRequest getVisualPrizeReq = new VisualPrizeListRequest(virtualItemCallback);
	    getVisualPrizeReq.send();

		setupActionBar();
		initViews();
	}

	@Override
	protected void onResumed() {
		MemberVTList2Request getVirtualReq = new MemberVTList2Request(treasureCardCallback);
		getVirtualReq.send();
	}

	@Override
	protected void onReleaseResources() {
		super.onReleaseResources();
		WebsiteFacade facade = WebsiteFacade.getInstance();
		// WebsiteFacade.getInstance may return null here, so the removal is skipped then; a
		// RemoteException is only printed.
		if (facade!=null) {
			try {
				facade.removeObserver(treasureObserver);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initViews() {
		gameNameRow = (RelativeLayout)findViewById(R.id.c6_g1_gamename_row);
        gameNameText = (TextView)findViewById(R.id.c6_g1_gamename_text);
        deadlineRow = (RelativeLayout)findViewById(R.id.c6_g1_deadline_row);
        deadlineText = (TextView)findViewById(R.id.c6_g1_deadline_text);
        treasureList = (ListView)findViewById(R.id.c6_c5_list);
        emptyText = (TextView)findViewById(R.id.c6_c5_empty_text);
        emptyText.setText(R.string.c6_g1_empty);
        
        gameNameRow.setOnClickListener(clickListener);
        deadlineRow.setOnClickListener(clickListener);
	}
	
    private void setupActionBar() {
        setTitle(R.string.option_message);
        setBackListener(clickListener);
        setRightVisible(false);
    }
	
    /**
     * Back finishes the page. The game row opens GameNameActivity with request code 0 once game
     * names are cached; otherwise it first fetches them, and gameNameCallback opens the picker.
     * The deadline row opens DeadlineActivity with request code 1.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             final int id = v.getId();
             switch (id) {
             case 2131298277:
             case R.id.title_bar_back: // the title bar of app.base.BaseActivity
                 MyVirtualActivity.this.finish();
                 break;
             case R.id.c6_g1_gamename_row:
                 if (GameNameListManager.isGameNamesLoaded()) {
                	 Intent intent = new Intent(MyVirtualActivity.this, GameNameActivity .class);
            		 intent.putExtra("Source", 1);
            		 intent.putExtra("GameAreaType", 0);
            		 startActivityForResult(intent, 0);
                 } else {
                	 showProgress(getString(R.string.General_Dialog_Message_001));
                     GetGameListforRecordRequest request = new GetGameListforRecordRequest(gameNameCallback);
                     request.setParameter(0);
                     request.send();
                 }
                 break;
             case R.id.c6_g1_deadline_row:
            	 Intent deadline = new Intent(MyVirtualActivity.this, DeadlineActivity .class);
        		 startActivityForResult(deadline, 1);
                 break;
             }
        }
   };
   
   /**
    * Only onCancel acts. It dismisses the dialog and clears loadingDialog so that
    * hideLoadingDialog will not touch it again.
    */
   private ActivityDialog.ActionListener dialogCallback = new ActivityDialog.ActionListener() {
	@Override
	public void onCancel() {
		loadingDialog.dismiss();
		loadingDialog = null;
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onTabSelected(int index) {
	}

	@Override
	public void onAction() {
	}
   };
   
   /**
    * Dismisses the dialog only when one exists and is showing. The reference is cleared only in
    * that case.
    */
   private void hideLoadingDialog()
   {
		if(loadingDialog != null)
		{
			if(loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}   
   }
   
     
   /**
    * Clears virtualItems before refilling it, so repeated responses do not add duplicates. The
    * observer is registered only after the items are known, so onExpirationInfo can match item
    * types against them.
    */
   private VisualPrizeListRequest.VisualPrizeListListener virtualItemCallback = new VisualPrizeListRequest.VisualPrizeListListener() {
	@Override
	public void onError(String message) {
		AppLogger.error("receive get visual prize response error:\n" + message);
	}
	
	@Override
	public void onSuccess(List<ItemType> items) {
		//虛擬禮物
		virtualItems.clear();
		for (int i=0; i < items.size(); i++) {
			VirtualItem vi = new VirtualItem();
			vi.category = items.get(i).directions; //類別 = directions
			vi.amount = items.get(i).gameId; //單集份數 = gameId
			vi.quantity = items.get(i).groupId; //群組集數 = groupId
			vi.itemType = items.get(i).itemType; //虛擬禮物代碼 = itemType
			vi.itemName = items.get(i).itemTypeName; //禮物代碼 = itemTypeName
			vi.description = items.get(i).requirement; //說明 = requirement
			virtualItems.add(vi);
		}
		
		// A new observer is created on every success; onReleaseResources removes whichever
		// observer this field holds.
		treasureObserver = new VirtualTreasureObserver(treasureCallback);
		WebsiteFacade facade = WebsiteFacade.getInstance();
		if (facade!=null) {
			try {
				facade.addObserver(treasureObserver);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
};   

private VirtualTreasureObserver.TreasureListener treasureCallback = new VirtualTreasureObserver.TreasureListener() {
	@Override
	public void onItemInfo(ArrayList<VirtualTreasure.ItemInfo> list) {
	}
	@Override
	public void onTypeAndTitleInfo(ArrayList<VirtualTreasure.ItemTypeInfo> array,
			ArrayList<VirtualTreasure.TitleInfo> hash) {
	}
	@Override
	public void onExpirationInfo(ArrayList<VirtualTreasure.ItemInfo> list) {
		//有效期限
		if (list!= null && list.size() > 0) {
			List<TreasureEntry> treasureLists = new ArrayList<TreasureEntry>();
	 		TreasureEntry treasureitem;
			DateFormat format = new SimpleDateFormat("yyyy/MM/dd"); // Setting date format
			for (int i = 0; i < list.size(); i++) {
				treasureitem = new TreasureEntry();
				// The URL is the prefix returned by getValue(2) followed by a path ending in the
				// item type, for example ItemType7.png for type 7.
				treasureitem.imageUrl = String.format(WebsiteFacade.getInstance().getValue(2) + "/Html/UploadFiles/VTSGift/ItemType%d.png", list.get(i).ItemType);
				treasureitem.expiry = format.format(new Date(list.get(i).ExpirationDate)); 
				treasureitem.count = list.get(i).Count;
					for (int j =0; j < virtualItems.size(); j++) {
						if(list.get(i).ItemType==virtualItems.get(j).itemType) {
							treasureitem.itemName = virtualItems.get(j).itemName;
							treasureitem.category = virtualItems.get(j).category;
							break;
						}
					}
				treasureLists.add(treasureitem);
			}  
			showTreasures(R.string.c6_g1_virt_hint, treasureLists);
		}
	}
};

     
     /**
      * Hides the loading dialog if it is showing.
      */
     private void showTreasures(int titleRes, List<TreasureEntry> items)
     {
 		hideLoadingDialog();
     }

    private GetGameListforRecordRequest.GameRecordListener gameNameCallback = new GetGameListforRecordRequest.GameRecordListener() {
        @Override
        public void onError(String response) {
            AppLogger.error("receive get game name list response Error:\n" + response);
            dismissProgress();
            Toast.makeText(MyVirtualActivity.this, R.string.General_Dialog_Message_008, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onResult(List<GameInfo> games) {
            List<GameInfo> filtered = new ArrayList<GameInfo>();
            GameInfo all = new GameInfo();
            all.gameId = 0;
            all.gameName = getString(2131755526);
            all.gameTypeId = 0;
            filtered.add(all);
            filtered.addAll(games);
            GameNameListManager.create();
            GameNameListManager.setGameNames(filtered);
            dismissProgress();
       	 	Intent intent = new Intent(MyVirtualActivity.this, GameNameActivity .class);
    		intent.putExtra("Source", 1);
    		intent.putExtra("GameAreaType", 0);
    		startActivityForResult(intent, 0);
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Returns early when isWebsiteInitNeeded reports true, leaving the filters unchanged.
    	if (isWebsiteInitNeeded()) return;
    	if (resultCode == Activity.RESULT_OK) {
    		switch (requestCode) {
    		case 0:
    			String name = intent.getStringExtra("GameName");
    			// A null or empty name leaves gameFilter as it was. The localized "all" text maps
    			// to 0, and any other name is resolved to an id through GameNameListManager.
    			if (name != null && name.length() > 0) {
    				gameNameText.setText(name);
    				if (name.equals(getString(R.string.General_Text_All))) {
    					gameFilter = 0;
    				} else {
    					gameFilter = GameNameListManager.getIdByName(name);
    				}
    			}
    			break;
    		case 1:
    			// A missing Deadline extra yields 0, the expired filter.
    			deadlineFilter = intent.getIntExtra("Deadline", 0);
    			updateDeadlineText(deadlineFilter);
    			break;
    		}
            // Runs for any OK result, including request codes other than 0 and 1.
            refreshTreasureList();
    	}
    }
    
    private void updateDeadlineText(int type) {
    	// Values other than 0, 1 and 2 leave the current text unchanged.
    	switch (type) {
    	case 0:
    		deadlineText.setText(R.string.General_Text_Expired); //已過期
    		break;
    	case 1:
    		deadlineText.setText(R.string.General_Text_noExpired); //未過期
    		break;
    	case 2:
    		deadlineText.setText(2131755811);
    		break;
    	}
    }
    
    /**
     * Picks one of four branches based on which filters are active. For example, gameFilter 5 with
     * deadlineFilter 1 keeps only cards with gameId 5 and isDeadLine 1. The adapter is created on
     * the first call and bound to shownTreasures.
     */
    private void refreshTreasureList() {
    	shownTreasures.clear();
    	if (gameFilter == 0 && deadlineFilter == 2) {
    		shownTreasures.addAll(allTreasures);
    	} else
    	if (gameFilter == 0) {
    		for (CardItem item : allTreasures) {
    			if (item.isDeadLine == deadlineFilter)
    				shownTreasures.add(item);
    		}
    	} else
    	if (deadlineFilter == 2) {
    		for (CardItem item : allTreasures) {
    			if (item.gameId == gameFilter)
    				shownTreasures.add(item);
    		}
    	} else {
    		for (CardItem item : allTreasures) {
    			if (item.gameId == gameFilter && item.isDeadLine == deadlineFilter)
    				shownTreasures.add(item);
    		}
    	}
    	if (treasureAdapter == null) {
    		treasureAdapter = new TreasureAdapter(this, shownTreasures);
    		treasureList.setAdapter(treasureAdapter);
    	}
    	
    	// notifyDataSetChanged runs only when there is something to show; an empty result hides
    	// the list and shows the empty text.
    	if (shownTreasures.size() > 0) {
    		treasureAdapter.notifyDataSetChanged();
    		emptyText.setVisibility(View.GONE);
            treasureList.setVisibility(View.VISIBLE);
    	} else {
    		emptyText.setVisibility(View.VISIBLE);
            treasureList.setVisibility(View.GONE);
    	}
    }
    
    private MemberVTList2Request.MemberVTList2Listener treasureCardCallback = new MemberVTList2Request.MemberVTList2Listener() {
        @Override
        public void onError(String error) {
        	AppLogger.error("receive get treasure card response Error:\n" + error);
            dismissProgress();
            treasureList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            AppLogger.debugAndSend("receive get treasure card response Error(MyVirtualActivity)", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode: 4resultMessage: onError -> " + error);
        }
        @Override
        public void onSuccess(CardListResult result) {
            // resultCode 1 is success. Only cards of type 1 are kept. If the gift item rules are
            // not loaded yet, they are requested, and itemListCallback then dismisses progress and
            // refreshes the list.
            if (result.resultCode == 1) {
                allTreasures.clear();
                shownTreasures.clear();
                for (CardItem item : result.cards) {
                	if (item.type == 1)
                		allTreasures.add(item);
                }
                if (GiftItemRuleManager.isRulesLoaded()) {
                    dismissProgress();
                	refreshTreasureList();
                } else {
	                GetItemListRequest request = new GetItemListRequest(itemListCallback);
	                request.send();
	            }
            } else {
                dismissProgress();
             treasureList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                String message = "";
             	switch(result.resultCode) {
             	case 0:	 // 查詢失敗
             		message = "查詢失敗，發生錯誤";
             		break;
             	default:	 // 查詢成功，但是沒有資料
             		message = "查詢成功，但是沒有資料";
             		break;
             	}
             	AppLogger.debugAndSend("receive get treasure card response Error(MyVirtualActivity)", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) + "resultCode: " + result.resultCode + "resultMessage: " + message);
            }
        }
    };
    
    private GetItemListRequest.GetItemListListener itemListCallback = new GetItemListRequest.GetItemListListener() {
        @Override
        public void onError(String message) {
            AppLogger.error("receive get ItemList rule response Error:\n" + message);
            dismissProgress();
            treasureList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        @Override
        public void onSuccess(List<Item> items) {
            dismissProgress();
            // Stores the rules in GiftItemRuleManager, so later card responses take the branch
            // that refreshes the list immediately.
            GiftItemRuleManager.create(items);
            refreshTreasureList();
        }
    };
    
    private class TreasureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CardItem> items;

        public TreasureAdapter(Context context, List<CardItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }
 
        @Override
        public int getCount() {
            return items.size();
        }
 
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        /**
         * Returning false for every position makes rows neither clickable nor selectable.
         */
        @Override
        public boolean isEnabled(int position) {
             return false;
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	CardItem item = items.get(position);
            TreasureHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.entry_c6_g1_item, parent, false);
                holder = new TreasureHolder((TextView)convertView.findViewById(R.id.c6_g1_item_title), 
                		(TextView)convertView.findViewById(R.id.c6_g1_item_expiry), 
                		(TextView)convertView.findViewById(R.id.c6_g1_item_name), 
                		(TextView)convertView.findViewById(R.id.c6_g1_item_help),
                		(ImageView)convertView.findViewById(R.id.c6_g1_item_image), 
                		(ImageView)convertView.findViewById(R.id.c6_g1_item_frame), 
                		(ImageView)convertView.findViewById(R.id.c6_g1_item_arrow));
                convertView.setTag(holder);
                ViewScaler.scaleView(convertView, ScaledHelper.getMinScale());
            } else {
                holder = (TreasureHolder)convertView.getTag();
            }
 
            // The image view's tag and the tag passed to ImageLoader are the same URL.
            holder.iconImage.setTag(item.imageUrl);
    		ImageLoader.loadImageWithTag(item.imageUrl, holder.iconImage, AppConfig.ListDimens.dimen1, AppConfig.ListDimens.dimen2, AppConfig.ListDimens.dimen3, 0, item.imageUrl);
 
            holder.nameText.setText(item.cardName);
            holder.descText.setText(Html.fromHtml(item.description));
            
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            // The title shows the card count. The status shows the expired text when isDeadLine is
            // 0, and otherwise the card's expireDate.
            holder.titleText.setText(Integer.toString(item.count));
            if (item.isDeadLine == 0) {
                holder.statusText.setText(R.string.General_Text_Expired);
            } else {
                holder.statusText.setText(item.expireDate);
            }
            // The frame is always hidden and the badge view, built from the item_arrow view,
            // always shown.
            holder.frameImage.setVisibility(View.INVISIBLE);
 
            return convertView;
        }
        
        private class TreasureHolder {
            private TextView titleText;
            private TextView statusText;
            private TextView nameText;
            private TextView descText;
            private ImageView iconImage;
            private ImageView frameImage;
            private ImageView badgeImage;

            /**
             * The getView call passes item_title, item_expiry, item_name, item_help, item_image,
             * item_frame and item_arrow in this parameter order.
             */
            public TreasureHolder(TextView titleText, TextView statusText, TextView nameText, TextView descText, ImageView iconImage, ImageView frameImage, ImageView badgeImage) {
                this.titleText = titleText;
                this.statusText = statusText;
                this.nameText = nameText;
                this.descText = descText;
                this.iconImage = iconImage;
                this.frameImage = frameImage;
                this.badgeImage = badgeImage;
            }
        }      
        
    }
    
	/**
	 * One virtual prize type from the prize-list response, keyed by itemType.
	 */
	class VirtualItem {
		public String category; //類別
		public int amount; //單集份數
		public int quantity; //群組集數
		public int itemType; //虛擬禮物代碼
		public String itemName; //禮物代碼
		public String description; //説明
	}
     
    /**
     * One expiry row built in onExpirationInfo from an observer ItemInfo and the matching
     * VirtualItem.
     */
    public static class TreasureEntry {
         public String imageUrl;
         public String itemName;
         public String category;
         public int count;
         public String expiry;
     }
}
