/*
 * Shows a VIP card record screen. onInitialize first sets the header title and back listener, then
 * initViews shows the "year" intent extra and looks up twelve card image views in order.
 */
package sgt.o8app.ui.member;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;
import sgt.o8app.R;

public class VipRecordActivity extends BaseActivity {
    private TextView yearText;
    private int cardIds[];
    /**
     * Fixed at twelve, matching the twelve ids and the loop bound in initViews.
     */
    private ImageView cardViews[]=new ImageView[12];

    private View.OnClickListener backClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id=v.getId();
            // Only the title bar back button finishes the screen.
            if(id==R.id.title_bar_back){
                finish();

            }
        }
    };
    private void initViews(){
        yearText=findViewById(R.id.yearText);
        yearText.setText(getIntent().getStringExtra("year"));
        cardIds=new int[]{
                R.id.card1,R.id.card2,R.id.card3,R.id.card4,R.id.card5,R.id.card6,
                R.id.card7,R.id.card8,R.id.card9,R.id.card10,R.id.card11,R.id.card12
        };
        // Looks up card1 to card12 in order, so cardViews[0] holds card1.
        for(int i=0;i<12;i++){
            cardViews[i]=findViewById(cardIds[i]);
        }
    }

    private void configureHeader(){
        setTitle("卡別紀錄");
        setBackListener(backClickListener);
        setBackVisible(false);
    }

    @Override
    protected void onInitialize(){
        configureHeader();
        initViews();
    }

    @Override
    protected String getPageName(){
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_viprecord;
    }
}
