/*
 * Panel that mirrors the RechargeStatusManager singleton. On inflation and on each refresh, it
 * sets the container's visibility, the icon, the badge and the click handler, the label text, a
 * countdown caption, and whether the animation or the overlay is shown. Clicks call the listener's
 * secondary action once the status is done and its primary action otherwise. The countdown
 * measures the status time against a start timestamp read from the website model. It writes an
 * hh:mm:ss caption once a second, and when it finishes it calls the timer listener only if the
 * status is rejected.
 */
package sgt.o8app.customUI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import app.binding.LottieOverlayBaseBinding;

import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import sgt.o8app.main.RechargeStatusManager;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * 優惠金資訊面板
 */
public class FortuneMoneyView extends ConstraintLayout {

    private LottieOverlayBaseBinding binding;
    /**
     * Both listeners start as null; clicks do nothing until setFortuneMoneyListener is called.
     */
    private FortuneMoneyListener listener = null;
    private CountDownTimer countDownTimer = null;
    private TimerListener timerListener = null;

    public FortuneMoneyView(@NonNull @NotNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();

    }


    /**
     * Icon點擊事件
     */
    private void onRewardClick(View v){
        if( listener != null ) {
            if( RechargeStatusManager.getInstance().isDone()  )
            {
                listener.onSecondaryAction();
            } else {
                listener.onPrimaryAction();
            }
        }
    }

    private void updateIcon()
    {
        Drawable drawable = getResources().getDrawable(RechargeStatusManager.getInstance().getIconResource());
        binding.icon.setImageDrawable(drawable);
        // The badge shows only while the status is done; the click handler reads isDone again when
        // it is clicked, not here.
        binding.badge.setVisibility(RechargeStatusManager.getInstance().isDone() ? View.VISIBLE:View.GONE);
        binding.icon.setOnClickListener(this::onRewardClick);

    }

    private void updateTitle()
    {
        String message = RechargeStatusManager.getInstance().getStateMessage();
        binding.label.setText(message);
    }

    public void stopTimer(){
        if( countDownTimer != null )
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /** 格式化為 時:分:秒，時數不含整天部分 */
    public String formatCountdown(long ms){
        String formatted = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                (int)((ms / (1000 * 60 * 60)) - (ms / (1000 * 60 * 60 * 24)) * 24),
                (int)((ms / (1000 * 60)) - ((ms / (1000 * 60 * 60)) * 60)),
                (int)((ms / 1000) - ((ms / (1000 * 60)) * 60))
        );
        return  formatted;
    }

    public void initView(){
        // The layout is inflated and attached first, because every update call after it reads
        // binding.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), 2131493230, this, true);
        updateHint();
        updateIcon();
        updateTitle();
        startCountdown();
        updateState();
    }

    /**
     * Runs the same sequence as initView; startCountdown cancels any running timer before making a
     * new one.
     */
    public void refresh(){
        updateHint();
        updateIcon();
        updateTitle();
        startCountdown();
        updateState();
    }

    /**
     * remaining = duration − (now − start). For example, a duration of 600,000 ms with a start
     * 120,000 ms ago gives 480,000. If the timestamp cannot be parsed, the result is 0, and it
     * turns negative once the elapsed time passes the duration.
     */
    public long computeRemaining(long duration ) {

        long remaining = 0;
        try {

            long startTime = Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIMESTAMP));
            remaining = duration - ( new Date().getTime() - startTime );
        }catch( Exception ex ){
            ex.printStackTrace();
        }

        return remaining;
    }


    public void updateState(){

        // INVISIBLE rather than GONE keeps both views' layout space, so the panel does not resize
        // when the state changes.
        if( RechargeStatusManager.getInstance().isPaid() ){
            binding.animation.setVisibility(View.VISIBLE);
            binding.overlay.setVisibility(View.INVISIBLE);
        }else{
            binding.animation.setVisibility(View.INVISIBLE);
            binding.overlay.setVisibility(View.VISIBLE);
        }
    }

    public void startCountdown() {
        binding.caption.setVisibility(View.INVISIBLE);
        // A state time of 0 means no countdown: the caption stays hidden and no timer is created.
        long remaining = RechargeStatusManager.getInstance().getStateTime();
        binding.caption.setVisibility(( remaining != 0 ? View.VISIBLE : View.INVISIBLE));

        if( remaining != 0 )
        {
            // The old timer is cancelled so that only one timer writes to the caption.
            if( countDownTimer != null ) countDownTimer.cancel();

            // Ticks every 1000 ms over the computed remainder; if that remainder is 0 or less,
            // CountDownTimer calls onFinish as soon as it starts.
            countDownTimer =new CountDownTimer(computeRemaining(remaining), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    //Set TimerUI
                    String timeText =  formatCountdown( millisUntilFinished  );
                    binding.caption.setText(timeText);
                }

                @Override
                public void onFinish() {

                    if( RechargeStatusManager.getInstance().isRejected() ){
                        timerListener.onCountdownFinished();
                    }

                }
            }.start();


        }
    }

    public void updateHint(){

        // The manager's value is used directly as a View visibility constant.
        int visible = RechargeStatusManager.getInstance().getVisibility();
        binding.container.setVisibility(visible);
    }


    public void setFortuneMoneyListener(FortuneMoneyListener listener)
    {
        this.listener = listener;
    }



    public void setTimerListener(TimerListener listener){
        this.timerListener = listener;
    }

    public interface  TimerListener {
        public void onCountdownFinished();
    }

    public interface FortuneMoneyListener {
        public void onPrimaryAction();
        public void onSecondaryAction();
    }
}
