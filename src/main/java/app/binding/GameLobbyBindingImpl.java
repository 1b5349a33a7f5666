/*
 * Binds LobbyViewModel LiveData and MobileGameDetailView callbacks to the lobby layout. Setters
 * and LiveData change notifications set bits in mDirtyFlags and request a rebind. executeBindings
 * then takes those bits under the lock and does three things: it re-registers an observer for each
 * affected LiveData, reads the values, and writes them into the views. Five ClickHandler listeners
 * carry a numeric id back to onClick, which forwards the click to the callbacks object. Bits 0x1
 * to 0x80 follow localFieldId 0 to 7 (title, subtitle, label, visibleFlag, centerSurfaceText,
 * loseAnimationVisible, leftSurfaceText, topSurfaceText). Bit 0x100 marks callbacks, 0x200 marks
 * the view model, and 0x400 marks a full rebind.
 */
package app.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import adapters.LottieBindingAdapter;
import callback.ClickHandler;
import gamemenu.MobileGameDetailView;
import sgt.o8app.customUI.JpSurfaceView;
import sgt.o8app.ui.game.fishLobby.LobbyViewModel;

public class GameLobbyBindingImpl extends GameLobbyBinding implements ClickHandler.ClickCallback {

    /**
     * Sixteen entries passed to mapBindings. Their values fill slots 15 to 30 of the 31-slot
     * bindings array, and slots 0 to 14 are the views this class writes to.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(2131297078, 15);
        sViewsWithIds.put(2131297081, 16);
        sViewsWithIds.put(2131297082, 17);
        sViewsWithIds.put(2131297356, 18);
        sViewsWithIds.put(2131297281, 19);
        sViewsWithIds.put(2131298496, 20);
        sViewsWithIds.put(2131298486, 21);
        sViewsWithIds.put(2131298487, 22);
        sViewsWithIds.put(2131298484, 23);
        sViewsWithIds.put(2131297214, 24);
        sViewsWithIds.put(2131297220, 25);
        sViewsWithIds.put(2131298050, 26);
        sViewsWithIds.put(2131298477, 27);
        sViewsWithIds.put(2131298052, 28);
        sViewsWithIds.put(2131297287, 29);
        sViewsWithIds.put(2131298031, 30);
    }
    /**
     * Pending-work bits as described above. The -1 start value is replaced by 0x400 when the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    /**
     * Root layout from slot 0. It is only stored here and its tag is cleared.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Group from slot 11. It is hidden or shown according to whether subtitle is empty.
     */
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView11;
    /**
     * Text view from slot 3. It shows the view model's title.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Each listener is a ClickHandler built with its own id (1 to 5). That id picks the case in
     * onClick, so a number here must match a case there.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;

    public GameLobbyBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 31 slots, indexes 0 to 30, matching the highest value (30) used in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }
    private GameLobbyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 8 gives observer ids 0 to 7, which are the ids passed to
        // updateLiveDataRegistration in executeBindings and switched on in onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (android.view.View) bindings[17]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (com.airbnb.lottie.LottieAnimationView) bindings[29]
            , (com.airbnb.lottie.LottieAnimationView) bindings[5]
            , (com.airbnb.lottie.LottieAnimationView) bindings[6]
            , (com.airbnb.lottie.LottieAnimationView) bindings[18]
            , (com.airbnb.lottie.LottieAnimationView) bindings[30]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (androidx.recyclerview.widget.RecyclerView) bindings[28]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[4]
            , (sgt.o8app.customUI.JpSurfaceView) bindings[8]
            , (android.view.View) bindings[23]
            , (sgt.o8app.customUI.JpSurfaceView) bindings[7]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            , (sgt.o8app.customUI.JpSurfaceView) bindings[9]
            , (sgt.o8app.customUI.JpSurfaceView) bindings[10]
            , (android.view.View) bindings[20]
            );
        // Clears the tag on each of the fifteen views in slots 0 to 14 that this class binds.
        this.actionButton.setTag(null);
        this.avatarImage.setTag(null);
        this.backImage.setTag(null);
        this.loseAnimation.setTag(null);
        this.waitAnimation.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (androidx.constraintlayout.widget.Group) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.countText.setTag(null);
        this.overlayView.setTag(null);
        this.tableView.setTag(null);
        this.leftSurface.setTag(null);
        this.rightSurface.setTag(null);
        this.centerSurface.setTag(null);
        this.topSurface.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ClickHandler(this, 2);
        mCallback5 = new ClickHandler(this, 5);
        mCallback1 = new ClickHandler(this, 1);
        mCallback4 = new ClickHandler(this, 4);
        mCallback3 = new ClickHandler(this, 3);
        // The first rebind has only 0x400 set. That bit is part of every mask in executeBindings,
        // so every view gets written and every listener attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment instead of OR is enough, because 0x400 alone selects every
                // branch in executeBindings.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change bit is still waiting for executeBindings to clear it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case matches the observer id used for that LiveData in executeBindings. An unknown
        // id returns false and nothing is marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeLobbyViewModelTitle((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeLobbyViewModelSubtitle((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeLobbyViewModelLabel((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeLobbyViewModelVisibleFlag((MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeLobbyViewModelCenterSurfaceText((MutableLiveData<String>) object, fieldId);
            case 5 :
                return onChangeLobbyViewModelLoseAnimationVisible((MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeLobbyViewModelLeftSurfaceText((MutableLiveData<String>) object, fieldId);
            case 7 :
                return onChangeLobbyViewModelTopSurfaceText((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLobbyViewModelTitle(MutableLiveData<String> LobbyViewModelTitle
, int fieldId) {
        // Only fieldId 0 sets the bit and reports a change. Any other fieldId returns false. The
        // same rule holds in the seven handlers below.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelSubtitle(MutableLiveData<String> LobbyViewModelSubtitle
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelLabel(MutableLiveData<String> LobbyViewModelLabel
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelVisibleFlag(MutableLiveData<Boolean> LobbyViewModelVisibleFlag
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelCenterSurfaceText(MutableLiveData<String> LobbyViewModelCenterSurfaceText
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelLoseAnimationVisible(MutableLiveData<Boolean> LobbyViewModelLoseAnimationVisible
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelLeftSurfaceText(MutableLiveData<String> LobbyViewModelLeftSurfaceText
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLobbyViewModelTopSurfaceText(MutableLiveData<String> LobbyViewModelTopSurfaceText
, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setCallbacks(MobileGameDetailView Callbacks) {
        this.callbacks = Callbacks;
        // Bit 0x100 is in none of the masks in executeBindings, so this rebind writes no views.
        // The new listener takes effect because onClick reads this.callbacks on each click.
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setLobbyViewModel(LobbyViewModel LobbyViewModel) {
        this.lobbyViewModel = LobbyViewModel;
        // Bit 0x200 is in every LiveData mask (0x601 through 0x680), so a new model re-reads and
        // re-observes all eight LiveData fields.
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns false for every id. Values reach this binding only through setCallbacks and
        // setLobbyViewModel.
        return false;
    }

    @Override
    public final void onClick(int callbackId, android.view.View callbackArg_0) {
        // Cases 1 to 4 each call one no-argument method on callbacks, and do nothing when
        // callbacks is null.
        switch(callbackId) {
            case 1: {
                // localize variables for thread safety
                MobileGameDetailView callbacks = this.callbacks;
                boolean callbacksJavaLangObjectNull = (callbacks) != (null);
                if (callbacksJavaLangObjectNull) {
                    callbacks.onOverlayClick();
                }
                break;
            }
            case 2: {
                MobileGameDetailView callbacks = this.callbacks;
                boolean callbacksJavaLangObjectNull = (callbacks) != (null);
                if (callbacksJavaLangObjectNull) {
                    callbacks.onActionClick();
                }
                break;
            }
            case 3: {
                MobileGameDetailView callbacks = this.callbacks;
                boolean callbacksJavaLangObjectNull = (callbacks) != (null);
                if (callbacksJavaLangObjectNull) {
                    callbacks.onTableClick();
                }
                break;
            }
            case 4: {
                MobileGameDetailView callbacks = this.callbacks;
                boolean callbacksJavaLangObjectNull = (callbacks) != (null);
                if (callbacksJavaLangObjectNull) {
                    callbacks.onBackClick();
                }
                break;
            }
            case 5: {
                // Case 5 needs both the callbacks and the view model to be non-null, and selection
                // must be non-null as well. Its current value is passed through as it stands, and
                // that value may itself be null.
                LobbyViewModel lobbyViewModel = this.lobbyViewModel;
                MobileGameDetailView callbacks = this.callbacks;
                boolean callbacksJavaLangObjectNull = (callbacks) != (null);
                boolean lobbyViewModelJavaLangObjectNull = (lobbyViewModel) != (null);
                if (callbacksJavaLangObjectNull && lobbyViewModelJavaLangObjectNull) {
                    LiveData<String> lobbyViewModelSelection = lobbyViewModel.selection;
                    if ((lobbyViewModelSelection) != (null)) {
                        callbacks.onAvatarClick(lobbyViewModelSelection.getValue());
                    }
                }
                break;
            }
        }
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and zeroes them under the lock in one step. A change that arrives while
        // binding is in progress sets fresh bits and leads to another pass, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        LobbyViewModel lobbyViewModel = this.lobbyViewModel;
        String lobbyViewModelTitleValue = null;
        String lobbyViewModelSubtitleValue = null;
        int lobbyViewModelSubtitleVisibility = 0;
        String lobbyViewModelLabelValue = null;
        boolean lobbyViewModelVisibleFlagValue = false;
        int lobbyViewModelVisibleFlagVisibility = 0;
        String lobbyViewModelCenterSurfaceTextValue = null;
        boolean lobbyViewModelLoseAnimationVisibleValue = false;
        int lobbyViewModelLoseAnimationVisibility = 0;
        String lobbyViewModelLeftSurfaceTextValue = null;
        String lobbyViewModelTopSurfaceTextValue = null;

        // 0x6ff is the eight LiveData bits plus 0x200 and 0x400, leaving out only 0x100. A rebind
        // caused by setCallbacks alone skips all value reading.
        if ((dirtyFlags & 0x6ffL) != 0) {
            // 0x601 is 0x400, 0x200 and the title bit 0x1 combined. Each block below uses the same
            // pattern with its own LiveData bit.
            if ((dirtyFlags & 0x601L) != 0) {
                LiveData<String> lobbyViewModelTitle = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelTitle = lobbyViewModel.title;
                }
                // Points observer id 0 at the current title LiveData. When the model is null, null
                // is passed, so the previous model's LiveData no longer drives this binding.
                updateLiveDataRegistration(0, lobbyViewModelTitle);
                if (lobbyViewModelTitle != null) {
                    lobbyViewModelTitleValue = lobbyViewModelTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {
                LiveData<String> lobbyViewModelSubtitle = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelSubtitle = lobbyViewModel.subtitle;
                }
                updateLiveDataRegistration(1, lobbyViewModelSubtitle);
                if (lobbyViewModelSubtitle != null) {
                    lobbyViewModelSubtitleValue = lobbyViewModelSubtitle.getValue();
                }

                // TextUtils.isEmpty treats both null and the empty string as empty. A null model
                // or a null subtitle value therefore hides the group.
                boolean androidTextTextUtilsIsEmptyLobbyViewModelSubtitleValue = TextUtils.isEmpty(lobbyViewModelSubtitleValue);
                if((dirtyFlags & 0x602L) != 0) {
                    if(androidTextTextUtilsIsEmptyLobbyViewModelSubtitleValue) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                // Example: subtitle "5" gives VISIBLE, while "" or null gives INVISIBLE. INVISIBLE
                // still keeps the group's layout space, unlike GONE.
                lobbyViewModelSubtitleVisibility = androidTextTextUtilsIsEmptyLobbyViewModelSubtitleValue ? View.INVISIBLE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                LiveData<String> lobbyViewModelLabel = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelLabel = lobbyViewModel.label;
                }
                updateLiveDataRegistration(2, lobbyViewModelLabel);
                if (lobbyViewModelLabel != null) {
                    lobbyViewModelLabelValue = lobbyViewModelLabel.getValue();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {
                LiveData<Boolean> lobbyViewModelVisibleFlag = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelVisibleFlag = lobbyViewModel.visibleFlag;
                }
                updateLiveDataRegistration(3, lobbyViewModelVisibleFlag);
                // safeUnbox turns a missing LiveData or a null value into false. The wait
                // animation is then INVISIBLE and not playing.
                lobbyViewModelVisibleFlagValue = ViewDataBinding.safeUnbox(
                        lobbyViewModelVisibleFlag != null ? lobbyViewModelVisibleFlag.getValue() : null);
                if((dirtyFlags & 0x608L) != 0) {
                    if(lobbyViewModelVisibleFlagValue) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                lobbyViewModelVisibleFlagVisibility = lobbyViewModelVisibleFlagValue ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                LiveData<String> lobbyViewModelCenterSurfaceText = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelCenterSurfaceText = lobbyViewModel.centerSurfaceText;
                }
                updateLiveDataRegistration(4, lobbyViewModelCenterSurfaceText);
                if (lobbyViewModelCenterSurfaceText != null) {
                    lobbyViewModelCenterSurfaceTextValue = lobbyViewModelCenterSurfaceText.getValue();
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {
                LiveData<Boolean> lobbyViewModelLoseAnimationVisible = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelLoseAnimationVisible = lobbyViewModel.loseAnimationVisible;
                }
                updateLiveDataRegistration(5, lobbyViewModelLoseAnimationVisible);
                // The same null-to-false rule as visibleFlag. Visibility and playing state for the
                // lose animation always come from this one boolean.
                lobbyViewModelLoseAnimationVisibleValue = ViewDataBinding.safeUnbox(
                        lobbyViewModelLoseAnimationVisible != null ? lobbyViewModelLoseAnimationVisible.getValue() : null);
                if((dirtyFlags & 0x620L) != 0) {
                    if(lobbyViewModelLoseAnimationVisibleValue) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                lobbyViewModelLoseAnimationVisibility = lobbyViewModelLoseAnimationVisibleValue ? View.VISIBLE : View.INVISIBLE;
            }
            if ((dirtyFlags & 0x640L) != 0) {
                LiveData<String> lobbyViewModelLeftSurfaceText = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelLeftSurfaceText = lobbyViewModel.leftSurfaceText;
                }
                updateLiveDataRegistration(6, lobbyViewModelLeftSurfaceText);
                if (lobbyViewModelLeftSurfaceText != null) {
                    lobbyViewModelLeftSurfaceTextValue = lobbyViewModelLeftSurfaceText.getValue();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {
                LiveData<String> lobbyViewModelTopSurfaceText = null;
                if (lobbyViewModel != null) {
                    lobbyViewModelTopSurfaceText = lobbyViewModel.topSurfaceText;
                }
                updateLiveDataRegistration(7, lobbyViewModelTopSurfaceText);
                if (lobbyViewModelTopSurfaceText != null) {
                    lobbyViewModelTopSurfaceTextValue = lobbyViewModelTopSurfaceText.getValue();
                }
            }
        }
        // Only a full rebind (0x400) attaches listeners and sets the draw masks. Because the
        // ClickHandler objects read their fields when clicked, attaching them once is enough.
        if ((dirtyFlags & 0x400L) != 0) {
            this.actionButton.setOnClickListener(mCallback2);
            this.avatarImage.setOnClickListener(mCallback5);
            this.backImage.setOnClickListener(mCallback4);
            this.overlayView.setOnClickListener(mCallback1);
            this.tableView.setOnClickListener(mCallback3);

            JpSurfaceView.applyDrawMask(this.leftSurface, false);

            JpSurfaceView.applyDrawMask(this.rightSurface, false);

            JpSurfaceView.applyDrawMask(this.centerSurface, false);

            JpSurfaceView.applyDrawMask(this.topSurface, false);
        }
        // Each view write below uses the same mask as the block that computed its value. A value
        // is written only on a pass that just read it, so the default nulls and zeros never reach
        // a view unless the source was actually re-read.
        if ((dirtyFlags & 0x620L) != 0) {
            this.loseAnimation.setVisibility(lobbyViewModelLoseAnimationVisibility);
            LottieBindingAdapter.setPlaying(this.loseAnimation, lobbyViewModelLoseAnimationVisibleValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            this.waitAnimation.setVisibility(lobbyViewModelVisibleFlagVisibility);
            LottieBindingAdapter.setPlaying(this.waitAnimation, lobbyViewModelVisibleFlagValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            // Subtitle drives two views: the group's visibility and the countText text.
            this.mboundView11.setVisibility(lobbyViewModelSubtitleVisibility);
            TextViewBindingAdapter.setText(this.countText, lobbyViewModelSubtitleValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, lobbyViewModelTitleValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            // The left surface shows leftSurfaceText.
            JpSurfaceView.applyDrawString(this.leftSurface, lobbyViewModelLeftSurfaceTextValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            // The right surface shows the view model's label, not a surface-specific text field.
            JpSurfaceView.applyDrawString(this.rightSurface, lobbyViewModelLabelValue);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            JpSurfaceView.applyDrawString(this.centerSurface, lobbyViewModelCenterSurfaceTextValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            JpSurfaceView.applyDrawString(this.topSurface, lobbyViewModelTopSurfaceTextValue);
        }
    }
}
