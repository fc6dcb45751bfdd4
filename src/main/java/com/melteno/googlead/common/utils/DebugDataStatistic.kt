/*
 * Collects ad-loading debug statistics while a debug session runs and reports them as one text
 * dump at fixed points in time. start checks the debugger setting, keeps a weak reference to the
 * activity, sets isStart and schedules a once-per-second TimerTask that counts seconds in times
 * and calls dealData when times equals fifthM, oneHour or twoHour. Until start has set isStart,
 * every add and update method returns without recording anything. dealData groups the six cache
 * lists by platform through the create*PlatformMap helpers, appends counters, ratios and request
 * lists, logs the text and hands it to showReportDialog.
 */
package com.melteno.googlead.common.utils

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import android.widget.Toast

import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DataTransferStation

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

object DebugDataStatistic {
    /**
     * Set by start, which creates a new Timer and task on each call that passes the settings
     * check.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * A weak reference does not keep the Activity alive; when it has been cleared,
     * showReportDialog skips the dialog and the report is only logged.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Set to true only by start; every recorder method checks it first, so calls made before start
     * are dropped, not queued.
     */
    private var isStart = false

    /**
     * Seconds counted by the timer task since its first run; addFsAllFillList and addRvAllFillList
     * store its current value as the moment of a full fill.
     */
    var times = 0
    /**
     * Values in seconds, compared with times: 3600 is one hour and 7200 is two hours.
     */
    private const val oneHour = 3600
    private const val twoHour = 7200

    /**
     * 15 * 60 = 900 seconds by default; the task lowers it to 300 when the debug setting
     * isDebugUseOneMinute is true, and nothing here raises it again.
     */
    var fifthM = 15 * 60

    /**
     * fsAllShowTimes grows through addFsAllFillTimes and fsCanShowTimes through addFsCanShowTimes;
     * the report prints them as "can / all", and the rv pair works the same way.
     */
    private var fsAllShowTimes = 0
    private var fsCanShowTimes = 0
    private var rvAllShowTimes = 0
    private var rvCanShowTimes = 0

    /**
     * Start counts are the denominators of both the cache-success ratio and the timeout ratio in
     * the report.
     */
    private var maxFsStartTimes = 0
    private var maxRvStartTimes = 0
    private var admobFsStartTimes = 0
    private var admobRvStartTimes = 0
    private var facebookFsStartTimes = 0
    private var facebookRvStartTimes = 0

    /**
     * Numerators of the "缓存比例" lines, counted against the matching start counts.
     */
    private var maxFsCacheSuccess = 0
    private var maxRvCacheSuccess = 0
    private var admobFsCacheSuccess = 0
    private var admobRvCacheSuccess = 0
    private var facebookFsCacheSuccess = 0
    private var facebookRvCacheSuccess = 0

    /**
     * Numerators of the "timeout比例" lines, counted against the matching start counts.
     */
    private var maxFsTimeoutTimes = 0
    private var maxRvTimeoutTimes = 0
    private var admobFsTimeoutTimes = 0
    private var admobRvTimeoutTimes = 0
    private var facebookFsTimeoutTimes = 0
    private var facebookRvTimeoutTimes = 0

    /**
     * Pattern with second precision, used for cache-list timestamps and request times in the
     * report.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Each entry pairs the AdCacheData reference with the time it was added; no method here
     * removes entries, so every report covers everything since start.
     */
    private val maxFsCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }
    private val maxRvCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }
    private val admobFsCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }
    private val admobRvCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }
    private val facebookFsCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }
    private val facebookRvCacheList by lazy { ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>() }

    /**
     * Request records: add appends one, update replaces the first equal one, and dealData prints
     * each one's time and isSuccess.
     */
    private var maxFsStartList = ArrayList<DebugStartData>()
    private var maxRvStartList = ArrayList<DebugStartData>()
    private var admobFsStartList = ArrayList<DebugStartData>()
    private var admobRvStartList = ArrayList<DebugStartData>()
    private var facebookFsStartList = ArrayList<DebugStartData>()
    private var facebookRvStartList = ArrayList<DebugStartData>()

    /**
     * 记录缓存列表全部填满时的时间点（秒）
     */
    private val fsAllFillList by lazy { ArrayList<String>() }
    /**
     * Same as fsAllFillList, for rv, filled by addRvAllFillList.
     */
    private val rvAllFillList by lazy { ArrayList<String>() }

    /**
     * 启动数据统计，每秒计时，在第fifthM秒、1小时、2小时时输出数据
     */
    fun start(activity: Activity) {
        // Returning here leaves isStart false, so every recorder keeps ignoring input and no timer
        // is created.
        if (!DataTransferStation.settings.isDebuggerEnabled) return
        Toast.makeText(activity, "数据统计已开启", Toast.LENGTH_SHORT).show()
        activityRef = WeakReference(activity)
        isStart = true
        // Timer runs the task on its own background thread, so dealData is called off the main
        // thread from here.
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // Checked on every tick, so turning the setting on mid-run moves the first report
                // to 300 seconds, provided times has not yet passed 300.
                if (DataTransferStation.debugSettings.optBoolean("isDebugUseOneMinute", false)) {
                    fifthM = 5 * 60
                }
                // fifthM is a var, so its current value is compared on each run. With defaults,
                // reports fire at times 900, 3600 and 7200; after 7200 the task keeps counting but
                // no branch matches again.
                when (times) {
                    fifthM -> {
                        dealData()
                    }
                    oneHour -> {
                        dealData()
                    }
                    twoHour -> {
                        dealData()
                    }
                }
                // Incremented after the check, so the first run sees 0 and the run that sees 900
                // comes about 900 seconds after start.
                times++
            }
        }
        timerTask = task
        // Delay 0 and period 1000 ms with fixed-delay scheduling, so times tracks elapsed seconds
        // only roughly.
        timer?.schedule(task, 0, 1000L)
    }

    /**
     * maxFsCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createMaxFsPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // mutableMapOf keeps insertion order, so platforms appear in order of first occurrence and
        // each group keeps list order. Example: entries with platforms A, B, A give {A: [1st,
        // 3rd], B: [2nd]}; an empty list gives an empty map.
        val maxDebugFsCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        // Called only from the synchronized dealData, and addMaxFsCacheList is synchronized on the
        // same object, so the list cannot grow during this loop.
        maxFsCacheList.forEach { pair ->
            if (maxDebugFsCacheMap[pair.first.platform] == null) {
                // The first pair for a platform creates its list; both branches then append, so
                // each pair lands in exactly one group.
                maxDebugFsCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                maxDebugFsCacheMap[pair.first.platform]!!.add(pair)
            } else {
                maxDebugFsCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return maxDebugFsCacheMap
    }

    /**
     * maxRvCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createMaxRvPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // Same grouping as createMaxFsPlatformMap, applied to maxRvCacheList.
        val maxDebugRvCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        maxRvCacheList.forEach { pair ->
            if (maxDebugRvCacheMap[pair.first.platform] == null) {
                maxDebugRvCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                maxDebugRvCacheMap[pair.first.platform]!!.add(pair)
            } else {
                maxDebugRvCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return maxDebugRvCacheMap
    }

    /**
     * admobFsCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createAdmobFsPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // Same grouping as createMaxFsPlatformMap, applied to admobFsCacheList.
        val admobDebugFsCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        admobFsCacheList.forEach { pair ->
            if (admobDebugFsCacheMap[pair.first.platform] == null) {
                admobDebugFsCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                admobDebugFsCacheMap[pair.first.platform]!!.add(pair)
            } else {
                admobDebugFsCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return admobDebugFsCacheMap
    }

    /**
     * admobRvCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createAdmobRvPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // Same grouping as createMaxFsPlatformMap, applied to admobRvCacheList.
        val admobDebugRvCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        admobRvCacheList.forEach { pair ->
            if (admobDebugRvCacheMap[pair.first.platform] == null) {
                admobDebugRvCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                admobDebugRvCacheMap[pair.first.platform]!!.add(pair)
            } else {
                admobDebugRvCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return admobDebugRvCacheMap
    }

    /**
     * facebookFsCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createFacebookFsPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // Same grouping as createMaxFsPlatformMap, applied to facebookFsCacheList.
        val facebookDebugFsCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        facebookFsCacheList.forEach { pair ->
            if (facebookDebugFsCacheMap[pair.first.platform] == null) {
                facebookDebugFsCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                facebookDebugFsCacheMap[pair.first.platform]!!.add(pair)
            } else {
                facebookDebugFsCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return facebookDebugFsCacheMap
    }

    /**
     * facebookRvCacheList数据根据平台分组并存入新的列表(MAP)
     */
    private fun createFacebookRvPlatformMap(): MutableMap<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>> {
        // Same grouping as createMaxFsPlatformMap, applied to facebookRvCacheList.
        val facebookDebugRvCacheMap =
            mutableMapOf<DGAdPlatform, ArrayList<Pair<BaseStrategy.AdCacheData<*>, String>>>()
        facebookRvCacheList.forEach { pair ->
            if (facebookDebugRvCacheMap[pair.first.platform] == null) {
                facebookDebugRvCacheMap[pair.first.platform] =
                    arrayListOf<Pair<BaseStrategy.AdCacheData<*>, String>>()
                facebookDebugRvCacheMap[pair.first.platform]!!.add(pair)
            } else {
                facebookDebugRvCacheMap[pair.first.platform]!!.add(pair)
            }
        }
        return facebookDebugRvCacheMap
    }

    /**
     * 重点数据处理
     */
    @Synchronized
    fun dealData() {
        // Builds one text report covering six sections (fs and rv for each of Max, Admob and
        // Facebook). It logs the report and then hands it to showReportDialog.
        val sb = StringBuilder()
        val maxDebugFsCacheMap = createMaxFsPlatformMap()

        // The sum of group sizes equals the list size. Example: groups of 2 and 1 give "Max fs 总数:
        // 3".
        var size = 0
        maxDebugFsCacheMap.forEach {
            size += it.value.size
        }
        sb.append("Max fs 总数: $size\n")

        maxDebugFsCacheMap.forEach {
            sb.append("Max fs - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                // The Pair holds the AdCacheData reference, so isUsed and the prices show their
                // values at report time, not at add time.
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        // A blank line separates each of the six sections; the same pattern repeats for rv and for
        // the Admob and Facebook sections.
        sb.append("\n")

        val maxDebugRvCacheMap = createMaxRvPlatformMap()
        var rvSize = 0
        maxDebugRvCacheMap.forEach { rvSize += it.value.size }
        sb.append("Max Rv 总数: $rvSize\n")

        maxDebugRvCacheMap.forEach {
            sb.append("Max rv - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        sb.append("\n")

        val admobDebugFsCacheMap = createAdmobFsPlatformMap()
        var admobFsSize = 0
        admobDebugFsCacheMap.forEach { admobFsSize += it.value.size }
        sb.append("Admob fs 总数: $admobFsSize\n")

        admobDebugFsCacheMap.forEach {
            sb.append("Admob fs - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        sb.append("\n")

        val admobDebugRvCacheMap = createAdmobRvPlatformMap()
        var admobRvSize = 0
        admobDebugRvCacheMap.forEach { admobRvSize += it.value.size }
        sb.append("Admob rv 总数: $admobRvSize\n")

        admobDebugRvCacheMap.forEach {
            sb.append("Admob rv - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        sb.append("\n")

        val facebookDebugFsCacheMap = createFacebookFsPlatformMap()
        var facebookFsSize = 0
        facebookDebugFsCacheMap.forEach { facebookFsSize += it.value.size }
        sb.append("Facebook fs 总数: $facebookFsSize\n")

        facebookDebugFsCacheMap.forEach {
            sb.append("Facebook fs - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        sb.append("\n")

        val facebookDebugRvCacheMap = createFacebookRvPlatformMap()
        var facebookRvSize = 0
        facebookDebugRvCacheMap.forEach { facebookRvSize += it.value.size }
        sb.append("Facebook rv 总数: $facebookRvSize\n")

        facebookDebugRvCacheMap.forEach {
            sb.append("Facebook rv - ${it.key} 渠道")
            sb.append("\n")
            sb.append("数量:${it.value.size}")
            sb.append("\n")
            it.value.forEach { pair ->
                sb.append("缓存价格:${formatFloat(pair.first.realPrice)} ")
                sb.append("展示价格:${formatFloat(pair.first.sortPrice)} ")
                sb.append("是否已被展示:${pair.first.isUsed} ")
                sb.append("等级:${pair.first.grade.name} ")
                sb.append("时间:${pair.second} ")
                sb.append("\n")
            }
        }
        sb.append("\n\n")

        // Ratios are printed as raw "a / b" text and never divided, so a zero denominator just
        // shows as, e.g., "0 / 0". Example: 3 can and 5 all give "3 / 5".
        sb.append("fs整体可填充率:${"$fsCanShowTimes / $fsAllShowTimes"}\n")
        sb.append("rv整体填充率:${"$rvCanShowTimes / $rvAllShowTimes"}\n")
        sb.append("\n\n")

        sb.append("Max fs 启动次数:$maxFsStartTimes\n")
        sb.append("Admob fs 启动次数:$admobFsStartTimes\n")
        sb.append("Facebook fs 启动次数:$facebookFsStartTimes\n")
        sb.append("Max rv 启动次数:$maxRvStartTimes\n")
        sb.append("Admob rv 启动次数:$admobRvStartTimes\n")
        sb.append("Facebook rv 启动次数:$facebookRvStartTimes\n")
        // Each ratio pairs a success counter with the start counter of the same platform and ad
        // type, e.g. maxFsCacheSuccess 4 and maxFsStartTimes 6 give "4 / 6".
        sb.append("Max fs 缓存比例:${"$maxFsCacheSuccess / $maxFsStartTimes"}\n")
        sb.append("Max rv 缓存比例:${"$maxRvCacheSuccess / $maxRvStartTimes"}\n")
        sb.append("Admob fs 缓存比例:${"$admobFsCacheSuccess / $admobFsStartTimes"}\n")
        sb.append("Admob rv 缓存比例:${"$admobRvCacheSuccess / $admobRvStartTimes"}\n")
        sb.append("Facebook fs 缓存比例:${"$facebookFsCacheSuccess / $facebookFsStartTimes"}\n")
        sb.append("Facebook rv 缓存比例:${"$facebookRvCacheSuccess / $facebookRvStartTimes"}\n")
        sb.append("\n\n")

        sb.append("Max fs timeout比例:${"$maxFsTimeoutTimes / $maxFsStartTimes"}\n")
        sb.append("Max rv timeout比例:${"$maxRvTimeoutTimes / $maxRvStartTimes"}\n")
        sb.append("Admob fs timeout比例:${"$admobFsTimeoutTimes / $admobFsStartTimes"}\n")
        sb.append("Admob rv timeout比例:${"$admobRvTimeoutTimes / $admobRvStartTimes"}\n")
        sb.append("Facebook fs timeout比例:${"$facebookFsTimeoutTimes / $facebookFsStartTimes"}\n")
        sb.append("Facebook rv timeout比例:${"$facebookRvTimeoutTimes / $facebookRvStartTimes"}\n")

        // Each value is a times reading in seconds followed by " , ", including the last. Example:
        // [120, 400] gives "120 , 400 , "; an empty list leaves only the label.
        sb.append("\nfs缓存全部填满时长:")
        fsAllFillList.forEach {
            sb.append("$it , ")
        }
        sb.append("\nrv缓存全部填满时长:")
        rvAllFillList.forEach {
            sb.append("$it , ")
        }

        // it.time is passed to Date as milliseconds since the epoch; entries replaced by the
        // update methods show their latest isSuccess.
        sb.append("\n\nMax fs 请求:\n")
        maxFsStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }
        sb.append("Max rv 请求:\n")
        maxRvStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }
        sb.append("Admob fs 请求:\n")
        admobFsStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }
        sb.append("Admob rv 请求:\n")
        admobRvStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }
        sb.append("Facebook fs 请求:\n")
        facebookFsStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }
        sb.append("Facebook rv 请求:\n")
        facebookRvStartList.forEach {
            sb.append("时间 ${format.format(Date(it.time))} - 是否成功加入缓存组${it.isSuccess}\n")
        }

        // The same string goes to the log and to the dialog, so the log still holds the report
        // when no activity is available.
        Log.d("DGAd-DebugDataStatistic", sb.toString())
        showReportDialog(sb.toString())
    }

    /**
     * 格式化double到三位小数
     */
    private fun formatFloat(d: Double): String {
        // String.format uses the default locale, so the decimal separator can differ by device.
        // Example: 1.23456 becomes "1.235".
        return String.format("%.3f", d)
    }

    private fun showReportDialog(report: String) {
        // Resolves the activity before posting; a cleared reference ends the call here.
        val activity = this.activityRef?.get() ?: return
        // dealData can run on the Timer thread, so the dialog code is handed to
        // DGAdHandler.postInMain rather than run directly here.
        DGAdHandler.postInMain {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("数据统计")
            builder.setMessage(report)
            builder.setCancelable(true)
            // Checked when the posted block runs, so an activity that finished in the meantime
            // gets no dialog.
            if (!activity.isFinishing && !activity.isDestroyed) builder.show()
        }
    }

    //fs是否能填充加1
    fun addFsCanShowTimes() {
        // Like every counter method below, it returns without counting until start has set
        // isStart.
        if (!isStart) return
        fsCanShowTimes++
    }

    //rv是否能填充加1
    fun addRvCanShowTimes() {
        if (!isStart) return
        rvCanShowTimes++
    }

    //fs填充次数加1
    fun addFsAllFillTimes() {
        if (!isStart) return
        // Feeds the denominator of the fs "can / all" line.
        fsAllShowTimes++
    }

    //rv填充次数加1
    fun addRvAllFillTimes() {
        if (!isStart) return
        // Feeds the denominator of the rv "can / all" line.
        rvAllShowTimes++
    }

    //Max fs启动次数加1
    fun addMaxFsStartTimes() {
        if (!isStart) return
        // This count is the denominator of both the Max fs cache ratio and the Max fs timeout
        // ratio.
        maxFsStartTimes++
    }

    //Max rv启动次数加1
    fun addMaxRvStartTimes() {
        if (!isStart) return
        maxRvStartTimes++
    }

    //Admob fs启动次数加1
    fun addAdmobFsStartTimes() {
        if (!isStart) return
        admobFsStartTimes++
    }

    //Admob rv启动次数加1
    fun addAdmobRvStartTimes() {
        if (!isStart) return
        admobRvStartTimes++
    }

    //Facebook fs启动次数加1
    fun addFacebookFsStartTimes() {
        if (!isStart) return
        facebookFsStartTimes++
    }

    //Facebook rv启动次数加1
    fun addFacebookRvStartTimes() {
        if (!isStart) return
        facebookRvStartTimes++
    }

    //Max fs启动缓存后成功次数加1
    fun addMaxFsCacheSuccess() {
        if (!isStart) return
        // Numerator of "Max fs 缓存比例", read against maxFsStartTimes.
        maxFsCacheSuccess++
    }

    //Max Rv启动缓存后成功次数加1
    fun addMaxRvCacheSuccess() {
        if (!isStart) return
        maxRvCacheSuccess++
    }

    //Admob Fs启动缓存后成功次数加1
    fun addAdmobFsCacheSuccess() {
        if (!isStart) return
        admobFsCacheSuccess++
    }

    //Admob Rv启动缓存后成功次数加1
    fun addAdmobRvCacheSuccess() {
        if (!isStart) return
        admobRvCacheSuccess++
    }

    //Facebook Fs启动缓存后成功次数加1
    fun addFacebookFsCacheSuccess() {
        if (!isStart) return
        facebookFsCacheSuccess++
    }

    //Facebook Rv启动缓存后成功次数加1
    fun addFacebookRvCacheSuccess() {
        if (!isStart) return
        facebookRvCacheSuccess++
    }

    //Max Fs超时次数加1
    fun addMaxFsTimeout() {
        if (!isStart) return
        // Numerator of "Max fs timeout比例", read against maxFsStartTimes.
        maxFsTimeoutTimes++
    }

    //Max Rv超时次数加1
    fun addMaxRvTimeout() {
        if (!isStart) return
        maxRvTimeoutTimes++
    }

    //Admob Fs超时次数加1
    fun addAdmobFsTimeout() {
        if (!isStart) return
        admobFsTimeoutTimes++
    }

    //Admob Rv超时次数加1
    fun addAdmobRvTimeout() {
        if (!isStart) return
        admobRvTimeoutTimes++
    }

    //Facebook Fs超时次数加1
    fun addFacebookFsTimeout() {
        if (!isStart) return
        facebookFsTimeoutTimes++
    }

    //Facebook Rv超时次数加1
    fun addFacebookRvTimeout() {
        if (!isStart) return
        facebookRvTimeoutTimes++
    }

    //fs全部填充完成增加时间节点
    @Synchronized
    fun addFsAllFillList() {
        if (!isStart) return
        // Stores the current seconds count; two calls within the same second store the same value
        // twice, and both are kept.
        fsAllFillList.add(times.toString())
    }

    //rv全部填充完成增加时间节点
    @Synchronized
    fun addRvAllFillList() {
        if (!isStart) return
        rvAllFillList.add(times.toString())
    }

    //Max fs缓存列表增加
    @Synchronized
    fun addMaxFsCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        // The time is taken now and formatted to seconds; the AdCacheData itself is kept by
        // reference.
        maxFsCacheList.add(Pair(adCacheData, format.format(date)))
    }

    //Max Rv缓存列表增加
    @Synchronized
    fun addMaxRvCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        maxRvCacheList.add(Pair(adCacheData, format.format(date)))
    }

    //Admob Fs缓存列表增加
    @Synchronized
    fun addAdmobFsCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        admobFsCacheList.add(Pair(adCacheData, format.format(date)))
    }

    //Admob Rv缓存列表增加
    @Synchronized
    fun addAdmobRvCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        admobRvCacheList.add(Pair(adCacheData, format.format(date)))
    }

    //Facebook Fs缓存列表增加
    @Synchronized
    fun addFacebookFsCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        facebookFsCacheList.add(Pair(adCacheData, format.format(date)))
    }

    //Facebook Rv缓存列表增加
    @Synchronized
    fun addFacebookRvCacheList(adCacheData: BaseStrategy.AdCacheData<*>) {
        if (!isStart) return
        val date = Date(System.currentTimeMillis())
        facebookRvCacheList.add(Pair(adCacheData, format.format(date)))
    }

    @Synchronized
    fun addMaxFsStartList(data: DebugStartData) {
        if (!isStart) return
        // Appends without checking for duplicates; an equal entry added twice appears twice, and
        // update only replaces the first.
        maxFsStartList.add(data)
    }

    @Synchronized
    fun updateMaxFsStartList(data: DebugStartData) {
        if (!isStart) return
        // indexOf matches the first element that equals data by equals. If there is no match it
        // returns -1, and the set below is skipped.
        val index = maxFsStartList.indexOf(data)
        // Replacing in place keeps the list order; which element counts as equal depends on
        // DebugStartData's equals.
        if (index >= 0) maxFsStartList[index] = data
    }

    @Synchronized
    fun addMaxRvStartList(data: DebugStartData) {
        if (!isStart) return
        maxRvStartList.add(data)
    }

    @Synchronized
    fun updateMaxRvStartList(data: DebugStartData) {
        if (!isStart) return
        val index = maxRvStartList.indexOf(data)
        // Same replace-first-equal rule as updateMaxFsStartList, applied to maxRvStartList.
        if (index >= 0) maxRvStartList[index] = data
    }

    @Synchronized
    fun addAdmobFsStartList(data: DebugStartData) {
        if (!isStart) return
        admobFsStartList.add(data)
    }

    @Synchronized
    fun updateAdmobFsStartList(data: DebugStartData) {
        if (!isStart) return
        val index = admobFsStartList.indexOf(data)
        // Same replace-first-equal rule as updateMaxFsStartList, applied to admobFsStartList.
        if (index >= 0) admobFsStartList[index] = data
    }

    @Synchronized
    fun addAdmobRvStartList(data: DebugStartData) {
        if (!isStart) return
        admobRvStartList.add(data)
    }

    @Synchronized
    fun updateAdmobRvStartList(data: DebugStartData) {
        if (!isStart) return
        val index = admobRvStartList.indexOf(data)
        // Same replace-first-equal rule as updateMaxFsStartList, applied to admobRvStartList.
        if (index >= 0) admobRvStartList[index] = data
    }

    @Synchronized
    fun addFacebookFsStartList(data: DebugStartData) {
        if (!isStart) return
        facebookFsStartList.add(data)
    }

    @Synchronized
    fun updateFacebookFsStartList(data: DebugStartData) {
        if (!isStart) return
        val index = facebookFsStartList.indexOf(data)
        // Same replace-first-equal rule as updateMaxFsStartList, applied to facebookFsStartList.
        if (index >= 0) facebookFsStartList[index] = data
    }

    @Synchronized
    fun addFacebookRvStartList(data: DebugStartData) {
        if (!isStart) return
        facebookRvStartList.add(data)
    }

    @Synchronized
    fun updateFacebookRvStartList(data: DebugStartData) {
        if (!isStart) return
        val index = facebookRvStartList.indexOf(data)
        // Same replace-first-equal rule as updateMaxFsStartList, applied to facebookRvStartList.
        if (index >= 0) facebookRvStartList[index] = data
    }
}
