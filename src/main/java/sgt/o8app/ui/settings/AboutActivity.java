/*
 * Builds an About page that shows the app version paired with a two-digit level taken from website
 * data. It also shows the device name, Android version, total RAM, and total and free storage,
 * each followed by an HTML warning when below a fixed minimum. onInitData runs initToolbar and
 * then initLayout, which fills every text view once; nothing refreshes them later. One click
 * listener serves both the underlined user-rule link, which opens a WebViewActivity, and the
 * toolbar action button, which closes the page without a transition animation.
 */
package sgt.o8app.ui.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.SettingsPageActivity;
import listener.SafeClickListener;
import sgt.o8app.R;
import sgt.o8app.main.ConfigFacade;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.utils.website.WebsiteFacade;
import app.util.CommonUtils;
import app.util.DeviceInfo;

public class AboutActivity extends SettingsPageActivity
{
    private ImageView logoView = null;
    private TextView versionText = null;
    private TextView accountText = null;
    private TextView systemText = null;
    private TextView storageText = null;
    private TextView cacheText = null;
    private TextView dataText = null;

    private RelativeLayout headerLayout = null;
    private TextView userRuleLink = null;

    /**
     * Finds the views and then fills them. Only NameNotFoundException from the package lookup is
     * caught, and when it is thrown the version line keeps the text from the layout.
     */
    private void initLayout()
    {
        logoView = (ImageView) this.findViewById(R.id.imv_About_Logo);
        versionText = (TextView) this.findViewById(R.id.txv_About_Version);
        accountText = (TextView) this.findViewById(R.id.txv_About_Account);
        systemText = (TextView) this.findViewById(R.id.txv_About_System);
        storageText = (TextView) this.findViewById(R.id.txv_About_Storage);
        cacheText = (TextView) this.findViewById(R.id.txv_About_Cache);
        dataText = (TextView) this.findViewById(R.id.txv_About_DataStorage);

        try
        {
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            // Last two digits of the website version's first segment.
            String websiteVer = WebsiteFacade.getInstance().getValue(1).split("\\.")[0];
            // Example: a first segment of "2019" yields "19", so a versionName of "1.2.3" is
            // passed to the format string as "1.2.3/19".
            String simulatorLevel = websiteVer.substring(websiteVer.length() - 2);

            versionText.setText(this.getResources().getString(R.string.str_About_Version_Format, version + "/" + simulatorLevel));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        accountText.setText(getString(R.string.str_About_Account_Format, DeviceInfo.getInstance().getMobileName()));
        systemText.setText(getString(R.string.str_About_System_Format, DeviceInfo.getInstance().getAndroidVersion()));
        // Byte counts pass through Formatter.formatFileSize, which renders them in readable units.
        // storageText shows total RAM, cacheText shows total ROM and dataText shows free ROM.
        storageText.setText(getString(R.string.str_About_Storage_Format, Formatter.formatFileSize(this, DeviceInfo.getInstance().getTotalRam())));
        cacheText.setText(getString(R.string.str_About_Cache_Format, Formatter.formatFileSize(this, DeviceInfo.getInstance().getTotalRom())));
        dataText.setText(getString(R.string.str_About_DataStorage_Format, Formatter.formatFileSize(this, DeviceInfo.getInstance().getAvailableRom())));

        // API level 24 is Android 7.0, so older systems get an extra HTML notice after the version
        // text.
        if(Build.VERSION.SDK_INT < 24)
            systemText.append(Html.fromHtml(getString(R.string.str_UnsupportedAndroid7)));

        // The l suffixes keep the product in long arithmetic, because 3 * 1024^3 is 3,221,225,472
        // and would overflow a 32-bit int.
        if(DeviceInfo.getInstance().getTotalRam() < 3l * 1024l *1024l *1024l) //less than 3G
            storageText.append(Html.fromHtml(getString(R.string.str_UnsupportedDevice3G)));

        if(DeviceInfo.getInstance().getTotalRom() < 16l * 1024l *1024l *1024l) //less than 16G
            cacheText.append(Html.fromHtml(getString(R.string.str_UnsupportedDevice16G)));

        // 500 * 1024 * 1024 is 524,288,000 bytes of free storage.
        if(DeviceInfo.getInstance().getAvailableRom() < 500l * 1024l *1024l) //less than 500M
            dataText.append(Html.fromHtml(getString(R.string.str_UnsupportedDevice500M)));

        userRuleLink = (TextView) this.findViewById(R.id.txv_About_UserRule);
        userRuleLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //給定底線
        userRuleLink.getPaint().setAntiAlias(true); //抗鋸齒
        userRuleLink.setOnClickListener(clickListener);
    }

    private void initToolbar()
    {
        this.showTitle(R.string.title_About);
        this.setActionListener(clickListener);
    }

    /**
     * Shared by the user-rule link and the toolbar action button, and dispatched on the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new SafeClickListener()
    {
        @Override
        public void onSafeClick(View view)
        {
            if(CommonUtils.isRapidClick())
                return;

            int id = view.getId();
            switch(id)
            {
                case R.id.txv_About_UserRule:
                    // Reads the rule page address from config under static_url_user_rule, with a
                    // fixed address passed as the second argument. WebViewActivity receives the
                    // title and url as extras.
                    String url = ConfigFacade.getString("static_url_user_rule", "https://static.gamesite.example/mobile/Views/CSCenter/GP/userRule.html");
                    Intent intent1 = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent1.putExtra("title", getString(R.string.str_MoreSettingsRule));
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                    break;
                case R.id.button_action:
                    AboutActivity.this.finish();
                    // Passing 0 for both animations makes the close immediate, with no exit
                    // transition.
                    AboutActivity.this.overridePendingTransition(0, 0);
                    break;
            }
        }
    };

    /**
     * Opens GameVersionCheckActivity when the long-pressed view is the logo. Returning false
     * reports the event as not consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            int id = v.getId();
            switch(id)
            {
                case R.id.imv_About_Logo:
                    Intent i = new Intent(AboutActivity.this, GameVersionCheckActivity.class);
                    startActivity(i);
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onInitData()
    {
        // The title and action listener are set before the views are filled.
        initToolbar();
        initLayout();
    }

    @Override
    protected void onResumed()
    {
        // Runs each time the page resumes and passes this page's key string.
        this.showMessageNow("main_app_Information_page");
    }

    @Override
    protected String getActivityName()
    {
        return this.getClass().getName();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.content_about;
    }

}
