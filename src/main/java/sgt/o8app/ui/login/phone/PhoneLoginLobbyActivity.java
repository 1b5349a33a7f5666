/*
 * Lists the accounts returned by a successful phone verification and lets the user choose one to
 * log in with. The list arrives as the "account_list" Intent extra that PhoneVerifyActivity fills,
 * and it is fed to a LoginListAdapter. Tapping a row stores that account's token and name through
 * ModelHelper, opens PreloadActivity and finishes this screen. The hardware back key is ignored,
 * and the title-bar back handler returns to PreloadActivity without storing anything.
 */
package sgt.o8app.ui.login.phone;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.util.CommonUtils;
import app.util.ScaledHelper;

import java.util.ArrayList;
import java.util.List;

import sgt.o8app.R;
import sgt.o8app.ui.PreloadActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class PhoneLoginLobbyActivity extends BaseActivity {

    private List<LoginListParcelable> accountList = null;
    private RecyclerView recyclerView;
    private LoginListAdapter accountAdapter = null;
    /** Foreground building and initialization. */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        setupToolbar();
        initRecyclerView();
    }

    private void initRecyclerView(){
        accountList = new ArrayList<LoginListParcelable>();
        // Replaces the empty list made above with the parcelled accounts built from the
        // verification result.
        accountList = getIntent().getExtras().getParcelableArrayList("account_list");
        recyclerView = findViewById(R.id.account_recycle_view);
        // The adapter gets the smallest screen scale factor so that rows size themselves to the
        // display.
        accountAdapter = new LoginListAdapter(this, accountList, ScaledHelper.getMinScale());
        accountAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(accountAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /** Build toolbar. */
    private void setupToolbar() {
        setTitle(R.string.account_title);
        trackScreenDelayed("login_mobilesms_choose_acc_page", true);
        // Registers the exit handler but then hides the back button, so this handler runs only if
        // the button is shown again.
        setBackListener(exitClickListener);
        setBackVisible(false);
    }

    /** Ignores the hardware back key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base class never sees the back key and the
        // screen stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResumed() {
        super.onResumed();
    }
    /** Page name of this screen. */
    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    /**
     * Returns to the preload screen when the back button is tapped.
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.title_bar_back:
                    Intent intent = new Intent(PhoneLoginLobbyActivity.this, PreloadActivity.class);
                    PhoneLoginLobbyActivity.this.startActivity(intent);
                    finish();
                    break;
            }

        }
    };

    /**
     * The lambda's second argument is the single tapped LoginListParcelable, despite its list-like
     * name.
     */
    LoginListAdapter.OnItemClickListener itemClickListener = (position, accountList, holder) -> {
        // Drops taps that come too quickly, so a double tap cannot store values and start
        // PreloadActivity twice.
        if(CommonUtils.isRapidClick()){
            return;
        }

        // All four values are written before PreloadActivity starts, so they are already in place
        // when that screen runs.
        ModelHelper.setString(GlobalModel.CacheKeys.code,accountList.accountToken);
        ModelHelper.setString(GlobalModel.ProfileKeys.account, accountList.userName);
        ModelHelper.setInt(GlobalModel.ProfileKeys.loginSource, 6);
        ModelHelper.setBoolean(GlobalModel.CacheKeys.isPhoneAutoLogin,false);

        Intent intent = new Intent(PhoneLoginLobbyActivity.this, PreloadActivity.class);
        PhoneLoginLobbyActivity.this.startActivity(intent);
        finish();
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lobby_login;
    }
}
