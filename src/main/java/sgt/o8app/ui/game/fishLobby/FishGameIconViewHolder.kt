/*
 * Binds one fish-lobby game entry to its icon tile, deriving every overlay, badge and animation
 * from the bound MobileGamesDetail and from per-mode state that GameListManager holds for the
 * modes 6, 4 and 22. updateItem stores the detail, starts an asynchronous Lottie icon load, then
 * runs the set* helpers in a fixed order. Most helpers re-read mGamesDetail through the derived
 * properties smallGameArea, isMaintain and isInSmallGamingMode, so a detail must be bound before
 * they run. In small-game mode two CountDownTimers take over: one shows the time left until the
 * mode's end time, the other steps the shown jackpot up to the newest pool value, caching each
 * shown value in GameListManager so the next bind starts from it.
 */
package sgt.o8app.ui.game.fishLobby

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.silencedut.diffadapter.holder.BaseDiffViewHolder
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale
import com.silencedut.diffadapter.DiffAdapter
import app.util.ScaledHelper
import sgt.o8app.R
import sgt.o8app.customUI.GameMenuDownloadView
import sgt.o8app.entity.MobileGamesDetail
import sgt.o8app.main.GameIconMapping
import sgt.o8app.ui.common.LabelAtlasText
import sgt.o8app.ui.common.ViewScaler
import sgt.o8app.ui.game.FlagChecks
import sgt.utils.website.model.GlobalModel
import sgt.utils.website.model.ModelHelper
import sgt.utils.website.updator.ModuleVersionState

/**
 * Views are looked up once in init and reused across rebinds, so every helper must set visibility
 * in both directions rather than only turning views on.
 */
open class FishGameIconViewHolder(itemView: View, adapter: DiffAdapter) : BaseDiffViewHolder<MobileGamesDetail>(itemView, adapter) {
    protected val ivFishGameCollectUp: ImageView
    protected val groupFishGamePlayer: Group
    protected val ivFishGameDownloadIcon: ImageView
    protected val ivFishGameStatus: ImageView
    protected val ivFishGameMask: ImageView
    protected val vGameMaintain: View
    protected val lottieRankEvent: LottieAnimationView
    protected val lottieFishGameIcon: LottieAnimationView
    protected val tvFishGamePlayer: TextView
    protected val groupGaming: Group
    protected val jpFishLobbyBonus: LabelAtlasText
    protected val tvGameArea: TextView
    protected val tvGameCountDown: LabelAtlasText
    /**
     * Set by updateItem; the timers read it through the holder, so they always act on whatever
     * game is bound now, not the one they started with.
     */
    protected var mGamesDetail: MobileGamesDetail? = null
    protected lateinit var downloadView: GameMenuDownloadView
    /**
     * Jackpot animation timer; cancelled on rebind to another gameId so it cannot write the old
     * pool into the new game's cache.
     */
    private var mJPTimer: CountDownTimer? = null
    /**
     * End-time countdown; replaced on each setCountDownTime call.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * Baseline state used before any detail is bound: every badge hidden, the maintenance overlay
     * shown and both atlas labels reset to 0.
     */
    protected open fun setDefaultUi() {
        ivFishGameCollectUp.visibility = View.INVISIBLE
        groupFishGamePlayer.visibility = View.INVISIBLE
        ivFishGameDownloadIcon.visibility = View.INVISIBLE
        ivFishGameStatus.visibility = View.INVISIBLE
        vGameMaintain.visibility = View.VISIBLE
        ivFishGameMask.visibility = View.INVISIBLE
        lottieRankEvent.visibility = View.INVISIBLE
        groupGaming.visibility = View.INVISIBLE
        tvGameCountDown.setAtlasWithWideChar("0",
                R.drawable.gmj_setting_icon_fight_atlas, 12, 16, '0', 12)
        jpFishLobbyBonus.setAtlasWithWideChar("0",
                R.drawable.gmj_setting_icon_desk_atlas, 12, 15, ',', 10)
    }

    /**
     * Maps the current area to its mode (6, 4 or 22; -1 when no area applies) and returns that
     * mode's end time, or null when there is none, so callers can skip the countdown.
     */
    private val smallGameEndTime: String?
        private get() {
            val area = smallGameArea
            var gameMode: Int = -1
            if (area == SmallGameArea.ADVANCE.area) {
                gameMode = 6
            } else if (area == SmallGameArea.BASIC.area) {
                gameMode = 4
            } else if (area == SmallGameArea.HUNDRED.area) {
                gameMode = 22
            } else if (area == SmallGameArea.ERROR.area) {
                gameMode = -1
            }
            val detail = GameListManager.getInstance().findGame(mGamesDetail!!.gameId, gameMode)
            val endTime = detail?.gameInfoData?.endTime
            return if (TextUtils.isEmpty(endTime)) null else endTime
        }


    /**
     * Parses the end time as yyyy/MM/dd HH:mm:ss and counts down the difference from now; a past
     * end time gives a negative duration. A parse failure is not caught here.
     */
    private fun setCountDownTime() {
        val time = smallGameEndTime ?: return

        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val parse = format.parse(time)
        val timestamp = Timestamp(parse.time).time - System.currentTimeMillis()
        // Any running countdown is stopped before the new one starts, so only one timer writes
        // tvGameCountDown.
        if (mTimer != null) {
            mTimer!!.onFinish()
            mTimer!!.cancel()
            mTimer = null
        }
        mTimer = ClockCountDownTimer(timestamp, this)
        mTimer!!.start()
    }

    private fun setPlayerCount() {
        // Hidden when no detail, under maintenance or not on the newest module version; the count
        // is shown only for a playable game.
        if (mGamesDetail == null || isMaintain || mGamesDetail!!.moduleVersionState !== ModuleVersionState.newest || TextUtils.isEmpty(mGamesDetail!!.playerSeatCount.toString())) {
            groupFishGamePlayer.visibility = View.INVISIBLE
            return
        }
        groupFishGamePlayer.visibility = View.VISIBLE
        tvFishGamePlayer.text = mGamesDetail!!.playerSeatCount.toString()
    }

    private fun setCollectUpIconVisible() {
        // The collect-up badge gives way while a small-game mode is active, since groupGaming
        // occupies the tile then.
        val visible = mGamesDetail != null && mGamesDetail!!.isCollectUp && !isInSmallGamingMode
        ivFishGameCollectUp.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setDownloadIconVisible() {
        // The download badge appears only when the module is neither newest nor updating, i.e. a
        // download is still required, and not during maintenance.
        val visible = mGamesDetail != null && mGamesDetail!!.moduleVersionState !== ModuleVersionState.newest && mGamesDetail!!.moduleVersionState !== ModuleVersionState.updating && !isMaintain
        ivFishGameDownloadIcon.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun setGameStatusIcon() {
        if (mGamesDetail == null) return

        val status: Int
        // Small-game mode wins outright; the test icon comes next and needs flag 16384, the cached
        // isMaintainIp setting and a game id that isType8Or15 rejects.
        status = if (isInSmallGamingMode) {
            R.drawable.fish_icon_hot152x48
        } else if (FlagChecks.hasFlag16384(mGamesDetail!!.gameFlag) && ModelHelper.getBoolean(GlobalModel.CacheKeys.isMaintainIp) && !GameIconMapping.isType8Or15(mGamesDetail!!.gameId)) {
            R.drawable.fish_icon_test152x48
        } else {
            // later flags take precedence over earlier ones
            var flagIcon = if (FlagChecks.hasFlag16(mGamesDetail!!.gameFlag)) R.drawable.fish_icon_new152x48 else 0
            // Example: a gameFlag with both flag 16 and flag 512 set ends as the maintain icon;
            // adding flag 32768 turns it into the vip icon. With none of the three flags, status
            // stays 0 and is still passed to setImageResource.
            if (FlagChecks.hasFlag512(mGamesDetail!!.gameFlag)) {
                flagIcon = R.drawable.fish_icon_maintain152x48
            }
            if (FlagChecks.hasFlag32768(mGamesDetail!!.gameFlag)) {
                flagIcon = R.drawable.fish_icon_vip152x48
            }
            flagIcon
        }

        // If loading the drawable throws, the badge is hidden rather than showing a stale image
        // from an earlier bind.
        try {
            ivFishGameStatus.visibility = View.VISIBLE
            ivFishGameStatus.setImageResource(status)
        } catch (e: Exception) {
            ivFishGameStatus.visibility = View.INVISIBLE
        }
    }

    private fun setRankEventAnimationPlay() {
        // The animation also plays for any game with flag 32768, even when isOld is false.
        val isOld = mGamesDetail != null && !isMaintain && (mGamesDetail!!.isRankEvent && mGamesDetail!!.moduleVersionState === ModuleVersionState.newest)
        val isNew = isOld || FlagChecks.hasFlag32768(mGamesDetail!!.gameFlag)

        // Nothing changes when the wanted state already equals what isAnimating reports, so a rebind with
        // the same state leaves the animation alone.
        if (isNew == lottieRankEvent.isAnimating) return

        // Changes are posted to the view's queue, so they take effect after the current layout
        // pass.
        lottieRankEvent.post {
            if (isNew) {
                lottieRankEvent.playAnimation()
                lottieRankEvent.visibility = View.VISIBLE
            } else {
                lottieRankEvent.pauseAnimation()
                lottieRankEvent.visibility = View.INVISIBLE
            }
        }
    }

    private fun setGameIconAnimationPlay() {
        // The icon animates in every state except updating; play is posted, while pause applies at
        // once.
        val isOld = mGamesDetail != null && mGamesDetail!!.moduleVersionState !== ModuleVersionState.updating
        val isNew = isOld

        if (isNew == lottieFishGameIcon.isAnimating) return

        if (isOld) {
            lottieFishGameIcon.post { lottieFishGameIcon.playAnimation() }
        } else {
            lottieFishGameIcon.pauseAnimation()
        }
    }

    private fun setMaintainIconVisible() {
        // The maintenance overlay is shown when no detail is bound, the module is unavailable or
        // the game is in maintenance.
        val isOld = (mGamesDetail != null) && mGamesDetail!!.moduleVersionState !== ModuleVersionState.unavailable && !isMaintain

        vGameMaintain.visibility = if (isOld) View.INVISIBLE else  View.VISIBLE
    }

    private fun setMaskHeight() {
        if (mGamesDetail == null) return

        // Outside the updating state, and outside the newest-at-99-percent state, the progress
        // view is removed and the mask follows maintenance; otherwise the mask keeps what
        // setMaskVisible chose and the progress view shows downloadProgress. updateItem calls this
        // after setMaskVisible so these choices override it.
        if (mGamesDetail!!.moduleVersionState !== ModuleVersionState.updating && !(mGamesDetail!!.moduleVersionState === ModuleVersionState.newest && mGamesDetail!!.downloadProgress == 99)) {
            if (isMaintain) {
                ivFishGameMask.visibility = View.VISIBLE
                downloadView.visibility = View.GONE
            } else {
                ivFishGameMask.visibility = View.GONE
                downloadView.visibility = View.GONE
            }
        } else {
            downloadView.visibility = View.VISIBLE
            downloadView.setProgress(mGamesDetail!!.downloadProgress)
        }
    }

    private fun setMaskVisible() {
        // Mask shown unless a detail is bound, is on the newest module and is not in maintenance.
        val visible = (mGamesDetail == null) || mGamesDetail!!.moduleVersionState !== ModuleVersionState.newest || isMaintain
        ivFishGameMask.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Compares the cached shown value with the current pool and decides between showing it at
     * once, leaving it alone, or animating upward.
     */
    private fun setJPValueTime() {
        var gameMode = -1
        val area = smallGameArea
        if (area == SmallGameArea.ADVANCE.area) {
            gameMode = 6
        } else if (area == SmallGameArea.BASIC.area) {
            gameMode = 4
        } else if (area == SmallGameArea.HUNDRED.area) {
            gameMode = 22
        } else if (area == SmallGameArea.ERROR.area) {
            gameMode = -1
        }

        // 尚未收到新訊息前取 cache 值，若都沒有則取 smallGameJpValue (此時計時器上的值仍為 0)
        val beforeValue = GameListManager.getInstance().getExtraIntValue(mGamesDetail!!.gameId, gameMode)
        val afterValue = getSmallGameJpValue()

        // A cache of 0 means nothing has been shown for this game and mode yet, and a drop means a
        // new pool; both are shown and cached directly without animation.
        if (beforeValue == 0 || afterValue < beforeValue) {
            jpFishLobbyBonus.setSignText(getSmallGameJpValue().toString())
            GameListManager.getInstance().setExtraIntValue(mGamesDetail!!.gameId, gameMode, afterValue)
            return
        }

        if (beforeValue == afterValue) {
            return
        }

        // -- 如果成功跳過以上函式表示數值有變增加中，
        val jpValue = afterValue

        if (mJPTimer != null) {
            mJPTimer!!.onFinish()
            mJPTimer!!.cancel()
        }

        // Runs for 10000 ms with a tick every 100 ms, i.e. 100 steps from beforeValue toward
        // afterValue.
        mJPTimer = JackpotCountDownTimer(10000, 100, this, gameMode, afterValue, beforeValue, jpValue)
        mJPTimer!!.start()
    }

    // Steps the shown jackpot from the cached value up to the new value
    private class JackpotCountDownTimer(
            var millisInFuture:Long,
            var countDownInterval:Long,
            var holder:FishGameIconViewHolder,
            var gameMode:Int,
            var afterValue:Int,
            var beforeValue:Int,
            var JPValue:Int
    ): CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            val cacheValue = GameListManager.getInstance().getExtraIntValue(holder.mGamesDetail!!.gameId, gameMode)
            // Step = (after - before) / (10000 / 100). Example: before 1000, after 1500 gives 5
            // per tick, so 1005, 1010, … reaching 1500. A gap under 100 gives step 0, which jumps
            // straight to afterValue.
            var calculateOverValue = (((afterValue - beforeValue) / (millisInFuture / countDownInterval)).toInt())
            var jpValue = cacheValue + calculateOverValue

            if (jpValue >= afterValue || calculateOverValue == 0) {
                jpValue = afterValue
            }

            JPValue = jpValue

            // Once a tick produces no change the target is reached, so the timer finishes early
            // instead of ticking for the rest of the 10 s.
            if (cacheValue == jpValue) {
                onFinish()
                this.cancel()
            }

            holder.jpFishLobbyBonus.setSignText(JPValue.toString())
            GameListManager.getInstance().setExtraIntValue(holder.mGamesDetail!!.gameId, gameMode, JPValue)
        }

        /**
         * Also called by hand before cancel, so the last value is shown and cached even when a
         * newer timer replaces this one.
         */
        override fun onFinish() {
            holder.jpFishLobbyBonus.setSignText(JPValue.toString())
            GameListManager.getInstance().setExtraIntValue(holder.mGamesDetail!!.gameId, gameMode, JPValue)
        }
    }

    /**
     * The strings double as the tvGameArea text and as the keys compared by the mode lookups.
     */
    enum class SmallGameArea(val area: String) {
        ADVANCE("高級區"), BASIC("初級區"), HUNDRED("體驗區"), ERROR("??區");
    }

    /**
     * Groups 6 and 4 use modes 6 then 4 in that order of preference; every other group uses only
     * mode 22. A group with no active mode gets ERROR.
     */
    private val smallGameArea: String
        private get() {
            val isAdvance = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 6)
            val isBasic = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 4)
            val isHundred = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 22)
            return if (mGamesDetail!!.groupId == 6 || mGamesDetail!!.groupId == 4) {
                if (isAdvance) {
                    SmallGameArea.ADVANCE.area
                } else if (isBasic) {
                    SmallGameArea.BASIC.area
                } else {
                    SmallGameArea.ERROR.area
                }
            } else if (isHundred) {
                SmallGameArea.HUNDRED.area
            } else {
                SmallGameArea.ERROR.area
            }
        }


    /**
     * Returns the pool only when the mode has a non-empty end time, otherwise 0; a 0 here leaves
     * the shown value where it was only if the cache is also 0.
     */
    private fun getSmallGameJpValue(): Int {
        var gameMode = -1
        val area = smallGameArea
        if (area == SmallGameArea.ADVANCE.area) {
            gameMode = 6
        } else if (area == SmallGameArea.BASIC.area) {
            gameMode = 4
        } else if (area == SmallGameArea.HUNDRED.area) {
            gameMode = 22
        } else if (area == SmallGameArea.ERROR.area) {
            gameMode = -1
        }
        val detail = GameListManager.getInstance().findGame(mGamesDetail!!.gameId, gameMode)
        val endTime = detail?.gameInfoData?.endTime
        return if (TextUtils.isEmpty(endTime)) 0 else detail!!.gameInfoData!!.challengePool
    }

    /**
     * Same group split as smallGameArea: true exactly when that property would not return ERROR.
     */
    private val isInSmallGamingMode: Boolean
        private get() {
            val isAdvance = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 6)
            val isBasic = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 4)
            val isHundred = GameListManager.getInstance().getBoolValue(mGamesDetail!!.gameId, 22)
            return if (mGamesDetail!!.groupId == 6 || mGamesDetail!!.groupId == 4) {
                isAdvance || isBasic
            } else {
                isHundred
            }
        }


    /**
     * For groups 6 and 4 the game counts as in maintenance only when both modes 6 and 4 are; a
     * mode missing from GameListManager counts as not in maintenance.
     */
    private val isMaintain: Boolean
        private get() {
            return if (mGamesDetail!!.groupId == 6 || mGamesDetail!!.groupId == 4) {
                val d0 = GameListManager.getInstance().findGame(mGamesDetail!!.gameId,
                        6)
                val m0 = d0?.isMaintain ?: false
                val d1 = GameListManager.getInstance().findGame(mGamesDetail!!.gameId,
                        4)
                val m1 = d1?.isMaintain ?: false
                m0 && m1
            } else {
                val d0 = GameListManager.getInstance().findGame(mGamesDetail!!.gameId,
                        22)
                d0?.isMaintain ?: false
            }
        }

    /**
     * The icon URL comes from the game id at this adapter position in the group's id list, not
     * from mGamesDetail.gameId, so positions must line up with that list.
     */
    protected open fun initLayoutRes(pos: Int) {
        // Captured so the async callbacks can tell if the holder was rebound to another item
        // before the load finished; stale results are then dropped.
        val boundDetail = mGamesDetail
        val result = LottieCompositionFactory.fromUrl(context,
                GameIconMapping.getDownloadUrl(
                        GameListManager.getInstance().getGameIdsByGroup(mGamesDetail!!.groupId)[pos] as Int
                ))

        result.addListener { composition: LottieComposition ->
            if (mGamesDetail === boundDetail) {
                lottieFishGameIcon.setComposition(composition)
            }
        }

        result.addFailureListener { error ->
            // on load failure, fall back to a static icon
            if (mGamesDetail === boundDetail) {
                lottieFishGameIcon.setImageResource(GameIconMapping.getIconResId1(
                        GameListManager.getInstance().getGameIdsByGroup(mGamesDetail!!.groupId)[pos]))
            }
        }
    }

    override fun getItemViewId(): Int {
        return R.layout.item_fish_lobby_game_icon
    }

    class ClockCountDownTimer internal constructor(millisInFuture: Long, holder: FishGameIconViewHolder) : CountDownTimer(millisInFuture,1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Example: 3725000 ms left gives i = 3725, so 1 hour, 2 minutes, 5 seconds, shown as
            // 01:02:05; hours are not wrapped at 24.
            val i = (millisUntilFinished / 1000).toInt()
            val sec = i % 60
            val min = i / 60 % 60
            val date = i / 3600
            val time = String.format(Locale.getDefault(), "%02d:%02d:%02d", date
                    , min
                    , sec)

            holder.tvGameCountDown.text = time
        }

        private val holder: FishGameIconViewHolder

        /**
         * Empty, so the early onFinish call in setCountDownTime only stops the old timer and
         * clears no text.
         */
        override fun onFinish() {}

        init {
            this.holder = holder
        }
    }

    init {
        ivFishGameCollectUp = itemView.findViewById(R.id.ivFishGameCollectUp)
        groupFishGamePlayer = itemView.findViewById(R.id.groupFishGamePlayer)
        ivFishGameDownloadIcon = itemView.findViewById(R.id.ivFishGameDownloadIcon)
        ivFishGameStatus = itemView.findViewById(R.id.ivFishGameStatus)
        ivFishGameMask = itemView.findViewById(R.id.ivFishGameMask)
        vGameMaintain = itemView.findViewById(R.id.vGameMaintain)
        lottieRankEvent = itemView.findViewById(R.id.lottieRankEvent)
        lottieFishGameIcon = itemView.findViewById(R.id.lottieFishGameIcon)
        tvFishGamePlayer = itemView.findViewById(R.id.tvFishGamePlayer)
        groupGaming = itemView.findViewById(R.id.groupGaming)
        jpFishLobbyBonus = itemView.findViewById(R.id.jpFishLobbyBonus)
        tvGameArea = itemView.findViewById(R.id.tvGameArea)
        tvGameCountDown = itemView.findViewById(R.id.tvGameCountDown)

        downloadView = itemView.findViewById<GameMenuDownloadView>(R.id.gameMenuItem_download)
        // Applied before the first bind so a freshly inflated tile never shows layout defaults.
        setDefaultUi()
        // Scales the whole item once, at creation.
        ViewScaler.scaleView(itemView, ScaledHelper.getMinScale())
    }

    override fun updateItem(data: MobileGamesDetail, position: Int) {
        // Timers read the bound detail's gameId, so a jackpot animation left running after the
        // holder moves to another game would write into that game's cache.
        if (mGamesDetail?.gameId != data.gameId) {
            mJPTimer?.cancel()
            mJPTimer = null
        }
        mGamesDetail = data
        initLayoutRes(position)

        if (mGamesDetail == null) {
            setDefaultUi()
        }
        else {
            setPlayerCount()
            setMaskVisible()
            setMaskHeight()
            setGameStatusIcon()
            setCollectUpIconVisible()
            setDownloadIconVisible()
            setMaintainIconVisible()
            setGameIconAnimationPlay()
            setRankEventAnimationPlay()
            // Runs last so the countdown and jackpot timers start only after the rest of the tile
            // reflects the new detail.
            setSmallGameGroup()
        }
    }

    private fun setSmallGameGroup() {
        // When the game leaves small-game mode the group is hidden, while a countdown already
        // running keeps updating its hidden text.
        if (isInSmallGamingMode) {
            groupGaming.visibility = View.VISIBLE
            tvGameArea.text = smallGameArea
            setCountDownTime()
            setJPValueTime()
        }else {
            groupGaming.visibility = View.INVISIBLE
        }
    }
}
