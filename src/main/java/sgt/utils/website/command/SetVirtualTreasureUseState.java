/*
 * Moves a quantity of one virtual treasure between the stored inventory and its active state, then
 * starts the treasure service. One of the two setters must be called before execute. execute
 * rebuilds the inventory from the stored JSON string, consumes or restocks the item depending on
 * useMode, writes the JSON back, and sends the start message.
 */
package sgt.utils.website.command;

import android.os.RemoteException;

import app.game.service.TreasureService;

import sgt.utils.website.fdsapi.VirtualTreasure;
import sgt.utils.website.model.DataEntry;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/** 修改虛寶的啟用態。*/
public final class SetVirtualTreasureUseState extends NativeCommand {
    /**
     * Package-private, and super(true) means any complete() goes to native code.
     */
    SetVirtualTreasureUseState() {
        super(true);
    }

    public void execute() {
        
        // Locking on the inventory class stops the read, change and write-back from interleaving
        // with other code that holds the same lock.
        synchronized (VirtualTreasure.ItemInventory.class) {
            DataEntry e = GlobalModel.VirtualTreasureKeys.treasureInfos;
            VirtualTreasure.ItemInventory inv = new VirtualTreasure.ItemInventory(ModelHelper.getString(e));
            if (useMode) {
                inv.consumeItem(treasureId, quantity, 1);
            } else {
                inv.restockItem(treasureId, quantity, 1);
            }
    
            ModelHelper.setString(e, inv.toJsonString());
        }

        try {
            // Sent only after the updated inventory has been stored.
            TreasureService.TreasureMessenger.sendStartMessage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 從背包取出要用的，啟用要用的物件。
     */
    public void setUseParameter(String treasureId,
                        int quantity) {
        // Without a setter call, useMode is false and treasureId is null when execute runs.
        this.useMode = true;
        this.treasureId = treasureId;
        this.quantity = quantity;
    }
    
    /**
     * 從啟用狀態取出，放回背包。
     */
    public void setCancelUseParameter(String treasureId,
                        int quantity) {
        this.useMode = false;
        this.treasureId = treasureId;
        this.quantity = quantity;
    }

    
    
    @Override
    protected void parserAndTellListener() {
        
    }
    
    /**
     * This command cannot be terminated; calling this always throws.
     */
    public void terminate() {
        throw new UnsupportedOperationException();
    }

    private boolean useMode;
    private String treasureId;
    private int quantity;
}
